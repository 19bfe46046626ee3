package services;

import handlers.DefaultHandler;

import java.util.Vector;

/**
 * The handlers registered for the SDK's services.
 */
public class ServiceRegistry {

  public static Vector<DefaultHandler> handlers = new Vector<DefaultHandler>();

  public static void register(DefaultHandler handler) {
    if (!handlers.contains(handler)) handlers.addElement(handler);
  }
}
