/* Stand-in for the log server that the logger's uploader posts to (none can be had here): a small
   HTTP server on localhost that keeps every JSON record it receives. */
package logcollector;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LogCollector implements AutoCloseable {
    public final List<String> records = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    public LogCollector(Consumer<String> onRecord) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                records.add(body);
                if (onRecord != null) onRecord.accept(body);
                return new MockResponse().setResponseCode(204);
            }
        });
        server.start();
    }

    /** The URL to give the logger's upload config. */
    public String url() {
        return server.url("/logs").toString();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
