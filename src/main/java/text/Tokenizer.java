package text;

import java.util.StringTokenizer;

/**
 * Splits text at any of the delimiter characters, skipping empty tokens; nextToken gives null
 * once the text is used up.
 */
public class Tokenizer {

  public StringTokenizer tokens;

  public Tokenizer(String text, String delimiters) {
    tokens = new StringTokenizer(text, delimiters);
  }

  public String nextToken() {
    return tokens.hasMoreTokens() ? tokens.nextToken() : null;
  }
}
