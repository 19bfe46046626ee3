package handlers;

/**
 * The handler the SDK's services fall back to.
 */
public class DefaultHandler {
}
