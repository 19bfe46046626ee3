package startup;

import android.content.Context;

/**
 * Keeps the application context for the SDK.
 */
public class AppInit {

  public static Context appContext;

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }
}
