/*
 * Encodes a PIN held as a char array into bytes of a chosen charset, without building a String.
 */
package encoding;

import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Turns PIN characters into bytes of a charset without going through a String.
 */
public class ByteEncoder {

  public Charset charset;

  public ByteEncoder(Charset charset) {
    this.charset = charset;
  }

  public static ByteEncoder forCharset(String name) throws UnsupportedEncodingException {
    // Checking first makes an unsupported name surface as the checked
    // UnsupportedEncodingException.
    if (!Charset.isSupported(name)) throw new UnsupportedEncodingException(name);
    return new ByteEncoder(Charset.forName(name));
  }

  public byte[] encode(char[] chars) {
    ByteBuffer buffer = charset.encode(CharBuffer.wrap(chars));
    // The encoder's backing array can be longer than its content, so only position to limit is
    // copied; "12" in UTF-8 gives two bytes.
    return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
  }
}
