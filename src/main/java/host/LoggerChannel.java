/*
 * Dispatches logger calls from Dart by method name. Each branch parses call.arguments with its
 * bridge.params parser and copies the attribute maps and argument lists into new Java collections.
 * It then calls the matching static GalteroLogger method. Dart gets back the result's bridge form,
 * a plain value, or null. Unknown names get notImplemented. Any exception, whether from parsing or
 * from the logger itself, comes back as INVALID_ARGUMENTS with the exception's message.
 */
package host;

import android.app.Activity;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bridge.params.BridgeContext;
import bridge.params.ErrorContext;
import bridge.params.LogEvent;
import bridge.params.LogMessage;
import bridge.params.SimpleContext;
import bridge.params.TaskAttributes;
import bridge.params.TrackedEvent;
import bridge.params.UploadConfig;
import bridge.params.UserIdentity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The logger channel: each call's arguments are parsed by its bridge.params class and handed to
 * GalteroLogger; a parse error goes back to Dart as a channel error.
 */
public class LoggerChannel implements MethodChannel.MethodCallHandler {
    /**
     * Used only by setUploadConfig, which builds the logger instance again with this activity.
     */
    private final Activity activity;

    public LoggerChannel(Activity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Given to the logger as the caller label, for example "dart newSpan" for a newSpan call.
        String caller = "dart " + call.method;
        try {
            switch (call.method) {
                case "newTask": {
                    // Unlike the other branches, newTask casts the raw arguments to a map before
                    // parsing. A non-map argument throws ClassCastException and comes back as
                    // INVALID_ARGUMENTS.
                    TaskAttributes task = TaskAttributes.TaskAttributesParser.parse((Map<String, Object>) call.arguments);
                    // Only the task's attributes are copied into a HashMap. The answer is the new
                    // context in bridge form, which Dart passes back in later calls.
                    result.success(GalteroLogger.newTask(task.getTaskId(), new HashMap<>(task.getAttributes()), caller).toBridge());
                    break;
                }
                case "newSpan": {
                    TrackedEvent event = TrackedEvent.TrackedEventParser.parse(call.arguments);
                    // Dart's own SEQ_ID and CODE_METHOD_CALLER attributes, when given, win.
                    GalteroLoggerContext span = GalteroLogger.newSpan(event.getContext(), event.getEventName(),
                            new HashMap<>(event.getAttributes()), caller, 0);
                    result.success(span.toBridge());
                    break;
                }
                case "setSpanName": {
                    TrackedEvent event = TrackedEvent.TrackedEventParser.parse(call.arguments);
                    GalteroLogger.setSpanName(event.getContext(), event.getEventName());
                    result.success(null);
                    break;
                }
                case "spanSuccess":
                    GalteroLogger.spanSuccess(BridgeContext.BridgeContextParser.parse(call.arguments).getContext());
                    result.success(null);
                    break;
                case "spanFailure": {
                    ErrorContext failure = ErrorContext.ErrorContextParser.parse(call.arguments);
                    GalteroLogger.spanFailure(failure.getContext(), failure.getError());
                    result.success(null);
                    break;
                }
                case "newSpanEvent": {
                    LogEvent event = LogEvent.LogEventParser.parse(call.arguments);
                    GalteroLogger.newSpanEvent(event.getContext(), event.getName(), new HashMap<>(event.getAttributes()), caller);
                    result.success(null);
                    break;
                }
                case "log": {
                    LogMessage message = LogMessage.LogMessageParser.parse(call.arguments);
                    // A missing args list stays null and is not replaced by an empty list.
                    List<Object> args = message.getArgs() == null ? null : new ArrayList<>(message.getArgs());
                    GalteroLogger.log(message.getContext(), message.getFormat(), args, message.getLevel(),
                            message.getError(), message.getCodeMethodCaller());
                    result.success(null);
                    break;
                }
                case "setUser":
                    // Answers with whatever setInfo returns for the parsed user id.
                    result.success(GalteroLogger.setInfo(UserIdentity.UserIdentityParser.parse(call.arguments).getUserId()));
                    break;
                case "setUploadConfig": {
                    UploadConfig config = UploadConfig.UploadConfigParser.parse(call.arguments);
                    // Calls createInstance again, now with an uploader built from the protocol and
                    // URL that Dart sent.
                    GalteroLogger.createInstance(activity, new GalteroLoggerUploader(config.getUploadProtocol(), config.getUploadUrl()));
                    result.success(null);
                    break;
                }
                case "getTraceId":
                    // getTraceId and getSeqId answer with the logger's value for the given
                    // context, while dumpAll only runs the logger and answers null.
                    result.success(GalteroLogger.getTraceId(SimpleContext.SimpleContextParser.parse(call.arguments).getContext()));
                    break;
                case "getSeqId":
                    result.success(GalteroLogger.getSeqId(SimpleContext.SimpleContextParser.parse(call.arguments).getContext()));
                    break;
                case "dumpAll":
                    GalteroLogger.dumpAll();
                    result.success(null);
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            // Every failure shares this one code and carries no details, so Dart cannot tell a bad
            // argument from a logger error except by the message.
            result.error("INVALID_ARGUMENTS", e.getMessage(), null);
        }
    }
}
