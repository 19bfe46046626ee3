package json;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes a list of logger records as one JSON array.
 */
public class JsonExporter {
	private final Gson gson = new Gson();

	public void writeJson(OutputStream outputStream, List<?> items) throws IOException {
		Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
		gson.toJson(items, writer);
		// Flushed but not closed: the stream stays open and remains the caller's to close.
		writer.flush();
	}
}
