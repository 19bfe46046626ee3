package text;

/**
 * Text helpers for log lines.
 */
public class Strings {

  /**
   * The parts of a record id, split at the separator, joined again by ", " (null gives "").
   */
  public static String join(String text, String separator) {
    return text == null ? "" : String.join(", ", text.split(separator));
  }
}
