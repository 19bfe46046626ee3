package provider;

import g3.b_2;
import g3.d_2;

/**
 * Each get() builds a new Service through createOtherService; only the provider itself is a
 * singleton.
 */
public final class SecondServiceProvider implements b_2<Service> {

  @Override
  public Service get() {
    return provideOtherService();
  }

  public static SecondServiceProvider getInstance() {
    return InstanceHolder.getInstance();
  }

  public static Service provideOtherService() {
    return d_2.d(
        ServiceFactory.createOtherService()
    );
  }

  public static final class InstanceHolder {
    public static final SecondServiceProvider INSTANCE = new SecondServiceProvider();

    public static SecondServiceProvider getInstance() {
      return INSTANCE;
    }
  }
}
