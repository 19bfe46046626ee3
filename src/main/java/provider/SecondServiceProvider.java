/*
 * Dagger factory whose get calls ServiceFactory.createOtherService each time.
 * checkNotNullFromProvides makes a null result throw an exception rather than being injected.
 * InstanceHolder keeps the single factory instance.
 */
package provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecondServiceProvider implements Factory<Service> {

  @Override
  public Service get() {
    return provideOtherService();
  }

  public static SecondServiceProvider getInstance() {
    return InstanceHolder.getInstance();
  }

  public static Service provideOtherService() {
    return Preconditions.checkNotNullFromProvides(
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
