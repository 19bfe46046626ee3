/*
 * Drives HostActivity's logger channel through ScriptPlayer, as the Dart side would. Each test
 * checks the channel's replies and the JSON files that dumpAll writes to the activity's files
 * directory. A reply comes back as a transcript line such as "reply <json>" or "error <code>
 * <message>", so helpers drop the first six characters before parsing. Each test starts from a
 * fresh activity, built by playing an empty script. Further tests cover uploads to a local
 * LogCollector, ordering between a log and a span recorded on another thread, ErrorResponse
 * round-tripping and the blank platform view.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerLevel;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerUploader;
import com.almevik.galtero_bridge.galtero_logger.LogEntry;
import com.almevik.galtero_bridge.galtero_logger.SpanRecord;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.lantalio.BlankFragment;
import app.lantalio.FragmentPlatformView;
import app.lantalio.PlatformViewRegistry;
import galtero.logging.ErrorResponse;
import logcollector.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class LoggerChannelTest {
    /**
     * Each test has its own player, so it gets its own activity, engine and transcript.
     */
    private final ScriptPlayer dart = new ScriptPlayer();

    @Before
    public void start() throws Exception {
        // An empty script still builds HostActivity, hooks up the Dart side and installs the
        // machine and beacons. It then waits about 300 ms before returning.
        dart.play(Collections.emptyList());
    }

    /**
     * Returns the trimmed transcript line for this call on the logger channel, or "no answer" if
     * none came while the main looper ran.
     */
    private String call(String method, String json) {
        return dart.call(HostActivity.LOGGER_CHANNEL, method, json);
    }

    /**
     * Cuts "reply " (six characters) and returns the spanId of the object that newTask answers
     * with. An error reply makes the parse or the field lookup throw.
     */
    private String newTask() {
        return JsonParser.parseString(call("newTask", "{\"taskId\": \"t\", \"attributes\": {}}").substring(6))
                .getAsJsonObject().get("spanId").getAsString();
    }

    /**
     * The attributes argument must already be JSON text, such as {"SEQ_ID": 4}. It is spliced into
     * the arguments without quotes.
     */
    private String newSpan(String parent, String attributes) {
        String reply = call("newSpan", "{\"context\": {\"spanId\": \"" + parent + "\"}, \"eventName\": \"s\", \"attributes\": " + attributes + "}");
        return JsonParser.parseString(reply.substring(6)).getAsJsonObject().get("spanId").getAsString();
    }

    /**
     * Leaves the outer object open on purpose. Callers append more fields or just the closing
     * brace, e.g. ctx(s) + "}".
     */
    private static String ctx(String spanId) {
        return "{\"context\": {\"spanId\": \"" + spanId + "\"}";
    }

    /**
     * Dumps first, so the file reflects every call made so far. The file must then parse as a JSON
     * array.
     */
    private JsonArray dumped(String file) throws Exception {
        call("dumpAll", "{}");
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dart.activity.getFilesDir(), file).toPath()))).getAsJsonArray();
    }

    /**
     * Returns the first record whose field equals the string. Records without the field are
     * skipped, and finding no match fails the test.
     */
    private static JsonObject find(JsonArray records, String key, String value) {
        for (JsonElement record : records)
            if (record.getAsJsonObject().has(key) && record.getAsJsonObject().get(key).getAsString().equals(value))
                return record.getAsJsonObject();
        throw new AssertionError("no record with " + key + "=" + value);
    }

    /**
     * Plays the example script end to end. No call may go unimplemented, the collector must
     * receive uploads, the machine must end with product 17 selected and with exactly one relayed
     * message.
     */
    @Test
    public void startPlaysTheSampleScript() throws Exception {
        ScriptPlayer player = new ScriptPlayer();
        player.play(Files.readAllLines(new File("example/sample.calls").toPath()));
        assertFalse(String.join("\n", player.transcript).contains("not implemented"));
        assertTrue(player.transcript.stream().anyMatch(l -> l.startsWith("collector got")));
        assertEquals(17, player.machine.selectedProduct);
        assertEquals(1, player.machine.relayed.size());
        // The wallet session: enrolled, paid 250 of the 1000 recharged from the e-purse, no wallet error.
        String wallet = String.join("\n", player.transcript);
        assertFalse(wallet, wallet.contains("error NEXI_"));
        assertTrue(wallet, wallet.contains("\"amount\":750"));
    }

    @Test
    public void taskSpanAndRename() throws Exception {
        String task = newTask();
        String span = newSpan(task, "{\"SEQ_ID\": 4}");
        // The trace id of a child span is the spanId of the task at its root.
        assertEquals("reply \"" + task + "\"", call("getTraceId", ctx(span) + "}"));
        // getSeqId reads back the SEQ_ID attribute given when the span was created.
        assertEquals("reply 4", call("getSeqId", ctx(span) + "}"));
        call("setSpanName", ctx(span) + ", \"eventName\": \"renamed\", \"attributes\": {}}");

        JsonObject record = find(dumped("spans.json"), "spanId", span);
        assertEquals(task, record.get("parentId").getAsString());
        assertEquals("renamed", record.get("name").getAsString());
        // Spans created through the channel carry "dart newSpan" as their CODE_METHOD_CALLER
        // attribute.
        assertEquals("dart newSpan", record.getAsJsonObject("attributes").get("CODE_METHOD_CALLER").getAsString());
    }

    @Test
    public void spanSuccessAndFailure() throws Exception {
        String task = newTask();
        String span = newSpan(task, "{}");
        call("spanSuccess", ctx(task) + "}");
        // The cause needs a traceId. After this call the span is USER_FAILURE, keeps the cause's
        // status and has an end time, while the task ended with success is OK.
        call("spanFailure", ctx(span) + ", \"cause\": {\"traceId\": \"" + task + "\", \"status\": \"E1\", \"message\": \"broke\"}}");

        JsonArray spans = dumped("spans.json");
        assertEquals("OK", find(spans, "spanId", task).get("state").getAsString());
        JsonObject failed = find(spans, "spanId", span);
        assertEquals("USER_FAILURE", failed.get("state").getAsString());
        assertEquals("E1", failed.getAsJsonObject("cause").get("status").getAsString());
        assertTrue(failed.has("end"));
    }

    @Test
    public void spanEventLogLevelsAndUser() throws Exception {
        String task = newTask();
        call("newSpanEvent", ctx(task) + ", \"name\": \"tapped\", \"attributes\": {\"x\": 1}}");
        // Each level logs the format "f-LEVEL %s" with args [7]. The stored msg is "c: f-LEVEL
        // %s": the caller is prefixed, the format is left unexpanded and the args are stored
        // separately.
        for (String level : new String[]{"TRACE", "DEBUG", "INFO", "ERROR"})
            call("log", ctx(task) + ", \"level\": \"" + level + "\", \"format\": \"f-" + level + " %s\", \"args\": [7], \"codeMethodCaller\": \"c\"}");
        // setUser answers true when the user id changes and false when the same id is set again.
        assertEquals("reply true", call("setUser", "{\"userId\": \"u-" + task + "\"}"));
        assertEquals("reply false", call("setUser", "{\"userId\": \"u-" + task + "\"}"));

        assertEquals("tapped", find(dumped("span_events.json"), "spanId", task).get("name").getAsString());
        JsonArray logs = dumped("logs.json");
        for (String level : new String[]{"TRACE", "DEBUG", "INFO", "ERROR"}) {
            JsonObject log = find(logs, "msg", "c: f-" + level + " %s");
            assertEquals(level, log.get("level").getAsString());
            assertEquals(7, log.getAsJsonArray("args").get(0).getAsInt());
        }
    }

    @Test
    public void uploadConfigSendsEveryRecordToTheCollector() throws Exception {
        // The collector is given no callback, so it only gathers records. Uploads go out in the
        // background, so the test polls for up to five seconds until at least two records arrive
        // (the task span and the log).
        try (LogCollector collector = new LogCollector(null)) {
            call("setUploadConfig", "{\"uploadProtocol\": \"http\", \"uploadUrl\": \"" + collector.url() + "\"}");
            String task = newTask();
            call("log", ctx(task) + ", \"level\": \"INFO\", \"format\": \"hello\", \"codeMethodCaller\": \"c\"}");
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (collector.records.size() < 2 && System.nanoTime() < end) Thread.sleep(20);
            String all = String.join("\n", collector.records);
            assertTrue(all, all.contains("\"type\":\"SPAN\"") && all.contains("\"kind\":\"TASK\""));
            assertTrue(all, all.contains("\"type\":\"LOG\"") && all.contains("c: hello"));
        }
    }

    @Test
    public void aSpanMadeOnAnotherThreadWaitsForTheLogBeingRecorded() throws Exception {
        GalteroLoggerContext task = new GalteroLoggerContext(newTask());
        Thread[] other = new Thread[1];
        boolean[] overlapped = new boolean[1];
        // The uploader's markLog starts a thread that creates a span on the same task, then spins
        // until that thread is BLOCKED or TERMINATED. TERMINATED means the span went in while the
        // log was still being recorded.
        GalteroLogger.createInstance(dart.activity, new GalteroLoggerUploader("http", "localhost") {
            @Override
            public void markLog(LogEntry entry, String deviceId, String userId) {
                other[0] = new Thread(() -> GalteroLogger.newSpan(task, "s", null, "c", 0));
                other[0].start();
                while (other[0].getState() != Thread.State.BLOCKED && other[0].getState() != Thread.State.TERMINATED) Thread.yield();
                overlapped[0] = other[0].getState() == Thread.State.TERMINATED;
            }

            @Override
            public void markSpan(SpanRecord record, String deviceId, String userId) { }
        });
        try {
            GalteroLogger.log(task, "m", null, GalteroLoggerLevel.INFO, null, Thread.currentThread().getStackTrace());
        } finally {
            // Reinstalls the logger with a null uploader, even if log throws.
            GalteroLogger.createInstance(dart.activity, null);
        }
        // Joins the span thread before asserting, so the thread is done before the test checks the
        // flag.
        other[0].join();
        assertFalse("the span was added while the log was being recorded", overlapped[0]);
    }

    @Test
    public void dumpAllWritesEveryJsonFile() throws Exception {
        newTask();
        call("dumpAll", "{}");
        // Each of the four dump files must parse as a JSON array.
        for (String file : new String[]{"logs.json", "spans.json", "span_events.json", "spans_and_logs.json"})
            assertTrue(file, JsonParser.parseString(new String(Files.readAllBytes(new File(dart.activity.getFilesDir(), file).toPath()))).isJsonArray());
        assertEquals(2, dumped("spans_and_logs.json").size());
    }

    @Test
    public void badArgumentsComeBackAsChannelErrors() {
        String task = newTask();
        // A missing taskId, an empty call with no context, an unknown level name (which triggers
        // Enum.valueOf's "No enum constant" message) and a cause holding only a status each come
        // back as INVALID_ARGUMENTS channel errors.
        assertEquals("error INVALID_ARGUMENTS TaskID is not valid", call("newTask", "{\"attributes\": {}}"));
        assertEquals("error INVALID_ARGUMENTS Context is empty", call("spanSuccess", "{}"));
        assertTrue(call("log", ctx(task) + ", \"level\": \"LOUD\", \"codeMethodCaller\": \"c\"}").startsWith("error INVALID_ARGUMENTS No enum constant"));
        assertEquals("error INVALID_ARGUMENTS Could not create galteroError from cause",
                call("spanFailure", ctx(task) + ", \"cause\": {\"status\": \"E\"}}"));
    }

    @Test
    public void errorResponseMapKeepsItsData() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("traceId", "1");
        map.put("status", "S");
        map.put("message", "m");
        map.put("data", Collections.singletonMap("amount", 5));
        // Parsing the map and calling toMap must give back an equal map, including the nested data
        // map.
        assertEquals(map, ErrorResponse.FACTORY.parse(map).toMap());
    }

    @Test
    public void blankViewComesAndGoesWithItsFragment() {
        // Creating the blank view replies with its id. The view's container id then finds the
        // BlankFragment that was added into it.
        assertEquals("reply 42", dart.call("flutter/platform_views", "create", "{\"id\": 42, \"viewType\": \"" + HostActivity.BLANK_VIEW + "\", \"params\": {}}"));
        FragmentPlatformView view = (FragmentPlatformView) PlatformViewRegistry.getInstance().getView(42);
        BlankFragment fragment = (BlankFragment) dart.activity.getSupportFragmentManager().findFragmentById(view.view.getId());
        assertTrue(fragment.isAdded());
        assertTrue(fragment.getView().getParent() == view.view);

        // Disposing replies null, removes the view from the registry and detaches the fragment.
        assertEquals("reply null", dart.call("flutter/platform_views", "dispose", "{\"id\": 42}"));
        assertNull(PlatformViewRegistry.getInstance().getView(42));
        assertFalse(fragment.isAdded());
    }
}
