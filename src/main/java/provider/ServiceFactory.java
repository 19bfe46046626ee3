package provider;

/**
 * Creates the services the providers give; neither returns null.
 */
public final class ServiceFactory {

    public static Service createService() {
        return new Service();
    }

    public static Service createOtherService() {
        return new Service();
    }
}
