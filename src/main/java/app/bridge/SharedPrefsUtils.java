/*
 * Finds, deletes and reads one shared-preferences XML file under the app's data directory.
 * getSharedPrefsFile builds the path from the data directory, the shared_prefs folder and a fixed
 * file name. The other two methods work on that file directly rather than through the
 * SharedPreferences API.
 */
package app.bridge;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SharedPrefsUtils {

    private static final String PREF_FILE_NAME = "YAP_GENERAL_PREFERENCES.xml";
    private static final String PREF_FOLDER_NAME = "shared_prefs";

    public static boolean deleteSharedPrefs(Context context) {
        File file = getSharedPrefsFile(context);
        // A missing file counts as a failed delete and returns false; otherwise the result of
        // File.delete is returned.
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static File getSharedPrefsFile(Context context) {
        return new File(new File(context.getApplicationInfo().dataDir, PREF_FOLDER_NAME), PREF_FILE_NAME);
    }

    /**
     * Streams the XML and returns the text of the first string element whose name attribute equals
     * the fixed user-id key. It returns null when the file has no such entry.
     */
    public static String readUserId(Context context) {
        String userId = null;
        try (InputStream in = Files.newInputStream(Paths.get(getSharedPrefsFile(context).getPath()))) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("string") && parser.getAttributeValue(null, "name").equals("spk18-user-id")) {
                            return parser.nextText();
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return userId;
    }

}
