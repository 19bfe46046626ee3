/*
 * Checks the preferences file that holds a user id: reading it, deleting it, and how both behave
 * when the file is absent. The file is written by hand in the platform's XML preferences format,
 * with other entries beside the one that is read.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilsTest {
    @Test
    public void legacyUserIdIsReadThenDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(SharedPrefsUtils.readUserId(context));
        // With no file yet, the read gives null and the delete reports false.
        assertFalse(SharedPrefsUtils.deleteSharedPrefs(context));

        File file = SharedPrefsUtils.getSharedPrefsFile(context);
        // Files.write does not create directories, so the parent folder is made first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <boolean name=\"seen\" value=\"true\" />\n    <string name=\"token\">t</string>\n"
                + "    <string name=\"spk18-user-id\">user-42</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
        // Only the entry named "spk18-user-id" is returned; the boolean and "token" entries beside
        // it are ignored.
        assertEquals("user-42", SharedPrefsUtils.readUserId(context));
        assertTrue(SharedPrefsUtils.deleteSharedPrefs(context));
        assertFalse(file.exists());
        assertNull(SharedPrefsUtils.readUserId(context));
    }
}
