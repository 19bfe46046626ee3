package logging;

/**
 * The SDK's one logger; its sink is set by the client that starts the SDK.
 */
public class Logger {

  /**
   * Static, so one sink serves the whole process until setSink replaces it.
   */
  public static LogSink sink = new LogSink("Authenticator");

  public static void setSink(LogSink logSink) {
    sink = logSink;
  }

  public static void write(String message) {
    sink.write(message);
  }
}
