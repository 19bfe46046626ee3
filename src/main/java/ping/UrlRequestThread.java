/*
 * On its own thread, appends each map entry as a query parameter to a fixed ping URL and hands the
 * finished string to PingSender.send.
 */
package ping;

import android.net.Uri;

import java.util.Map;

public final class UrlRequestThread extends Thread {
    public final Map<String, String> params;

    public UrlRequestThread(TimeoutListener timeoutListener, Map<String, String> map) {
        this.params = map;
    }

    @Override
    public final void run() {
        Uri.Builder buildUpon = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
        for (String str : this.params.keySet()) {
            buildUpon.appendQueryParameter(str, this.params.get(str));
        }
        PingSender.send(buildUpon.build().toString());
    }
}
