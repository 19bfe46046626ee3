/*
 * Dagger factory whose get calls ServiceFactory.createService each time. checkNotNullFromProvides
 * makes a null result throw an exception instead of being injected. InstanceHolder keeps the
 * single factory instance.
 */
package provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirstServiceProvider implements Factory<Service> {

  @Override
  public Service get() {
    return provideService();
  }

  public static FirstServiceProvider getInstance() {
    return InstanceHolder.getInstance();
  }

  public static Service provideService() {
    return Preconditions.checkNotNullFromProvides(
        ServiceFactory.createService()
    );
  }

  public static final class InstanceHolder {
    public static final FirstServiceProvider INSTANCE = new FirstServiceProvider();

    public static FirstServiceProvider getInstance() {
      return INSTANCE;
    }
  }
}
