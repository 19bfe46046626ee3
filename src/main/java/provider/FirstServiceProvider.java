package provider;

import g3.b_2;
import g3.d_2;

/**
 * Each get() builds a new Service through ServiceFactory; only the provider itself is a singleton.
 */
public final class FirstServiceProvider implements b_2<Service> {

  @Override
  public Service get() {
    return provideService();
  }

  public static FirstServiceProvider getInstance() {
    return InstanceHolder.getInstance();
  }

  public static Service provideService() {
    return d_2.d(
        ServiceFactory.createService()
    );
  }

  /**
   * The singleton is created when this holder class is first loaded.
   */
  public static final class InstanceHolder {
    public static final FirstServiceProvider INSTANCE = new FirstServiceProvider();

    public static FirstServiceProvider getInstance() {
      return INSTANCE;
    }
  }
}
