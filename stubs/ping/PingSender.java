package ping;

import android.util.Log;

/**
 * Stand-in for the ad service's ping sender (Google Play services ads identifier), which is not
 * rebuilt: it sends nothing outside and only logs the URL it was given.
 */
public final class PingSender {

    public static void send(String url) {
        Log.i("PingSender", url);
    }
}
