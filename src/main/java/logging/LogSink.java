package logging;

import android.util.Log;

/**
 * Where Logger writes: the Android log under one tag.
 */
public class LogSink {

  public String tag;

  public LogSink(String tag) {
    this.tag = tag;
  }

  public void write(String message) {
    // Every message goes out at debug level.
    Log.d(tag, message);
  }
}
