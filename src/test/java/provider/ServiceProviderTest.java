/*
 * Checks that each provider class hands out one shared instance, while its get calls return a new
 * service object each time.
 */
package provider;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ServiceProviderTest {

    @Test
    public void providersGiveANewServiceEachCall() {
        FirstServiceProvider first = FirstServiceProvider.getInstance();
        assertSame(first, FirstServiceProvider.getInstance());
        assertNotNull(first.get());
        assertNotSame(first.get(), first.get());

        SecondServiceProvider second = SecondServiceProvider.getInstance();
        assertSame(second, SecondServiceProvider.getInstance());
        assertNotNull(second.get());
        // The second provider's service differs from the one provideOtherService returns.
        assertNotSame(second.get(), SecondServiceProvider.provideOtherService());
    }
}
