package json;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Writes records as JSON. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public class JsonExporter {
    public void writeJson(OutputStream out, List<?> items) throws Exception {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        new Gson().toJson(items, writer);
        writer.flush();
    }
}
