/*
 * Keeps one process-wide logger that records tasks, spans, span events and log entries in memory,
 * and forwards each new or changed record to an optional uploader. newTask creates a root span,
 * and newSpan hangs a child span under the span named by a context; each returns a context that
 * carries the new span id. Logs, events, renames and end states find their span by scanning the
 * span list for that id. createInstance must run before any logging, because _log ends the process
 * when no activity is set, and dumpAll uses the activity to write JSON files. When no span
 * matches, newSpan, newSpanEvent, setSpanName, spanFailure, spanSuccess and getTraceId end the
 * process, _log records placeholder ids, and getSeqId returns 0.
 */
package com.almevik.galtero_bridge.galtero_logger;

import json.JsonExporter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import galtero.logging.ErrorResponse;

import bridge.params.SpanAttribute;

public class GalteroLogger {
	/**
	 * Created eagerly when the class loads; the private constructor leaves this the only instance.
	 */
	private final static GalteroLogger instance = new GalteroLogger();

	/**
	 * Milliseconds at construction, stamped on every span, event and unmatched log of this process
	 * run.
	 */
	private final long executionId;

	private Activity activity;
	/**
	 * Set through setInfo and passed into each span at creation, so a later change does not alter
	 * spans that already exist.
	 */
	private String userId;
	private String deviceId;

	/**
	 * Advanced only through createSpanId, which is only called from the synchronized newSpan and
	 * newTask, so ids are unique for the process.
	 */
	private int spanIdCounter = 0;
	/**
	 * Spans are only ever appended, so every lookup by id is a linear scan over all spans of the
	 * run.
	 */
	private @NonNull final List<Span> spans;

	private @NonNull final List<SpanEvent> spanEvents;
	private @NonNull final List<LogEntry> logs;

	private @NonNull final DateFormat logDateFormat;
	private GalteroLoggerUploader uploader = null;

	private GalteroLogger() {
		this.executionId = System.currentTimeMillis();
		this.userId = null;
		this.spanIdCounter = 0;

		this.spans = new ArrayList<>();
		this.spanEvents = new ArrayList<>();

		this.logs = new ArrayList<>();
		// Read only inside _log, which holds the instance lock, because SimpleDateFormat is not
		// thread-safe.
		this.logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZZZZZ");
	}

	private synchronized void _log(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@Nullable List<Object> args,

		@NonNull GalteroLoggerLevel level,
		@Nullable ErrorResponse error,
		@NonNull String codeMethodCaller
	) {
		// Requires createInstance to have run first; without an activity the process is killed
		// before anything is recorded.
		if (this.activity == null)
			forceAppCrash("ACTIVITY IS NULL");

		String now = logDateFormat.format(new Date());

		// A null args list prints as "null"; a list prints through its toString.
		System.out.println(String.format("%s %s %s %s %s\n", now, level.toString(), codeMethodCaller, msg, args));
		// The stored message carries the call site, for example "com/x/Foo.java 42 in Foo:run:
		// saved".
		msg = String.format("%s: %s", codeMethodCaller, msg);

		for (Span span : spans) {
			if (span.getSpanId().equals(ctx.getSpanId())) {
				// Execution, user and task ids come from the matched span, so the user is the one
				// current when the span was created.
				LogEntry entry = new LogEntry(
					span.getExecutionId(),
					span.getUserId(),
					span.getTaskId(),
					span.getSpanId(),
					new Date(),
					level.toString(),
					msg,
					args,
					error
				);

				instance.logs.add(entry);

				if (instance.uploader != null)
					instance.uploader.markLog(entry, this.deviceId, span.getUserId());

				// Returning here keeps the fallback entry below from being added as well.
				return;
			}
		}

		// no span matches the context: log without task and span
		LogEntry entry = new LogEntry(
			instance.executionId,
			instance.userId,
			"MISSING TASK ID",
			"MISSING SPAN ID",
			new Date(),
			level.toString(),
			msg,
			args,
			error
		);

		// Unmatched entries take the logger's current user id and placeholder task and span ids.
		instance.logs.add(entry);
		if (instance.uploader != null)
			instance.uploader.markLog(entry, this.deviceId, this.userId);
	}

	@SuppressLint("HardwareIds")
	public static void createInstance(Activity activity, GalteroLoggerUploader uploader) {
		instance.activity = activity;
		instance.deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		instance.uploader = uploader;
	}

	/**
	 * Pre-increments, so the first id handed out is "1", then "2", and so on.
	 */
	private String createSpanId() {
		this.spanIdCounter += 1;
		return String.valueOf(this.spanIdCounter);
	}

	public synchronized static void dumpAll() {
		System.out.println("====== DUMP ALL ======");

		GalteroLogger instance = GalteroLogger.instance;

		List<GalteroLoggerUploadable> all = new ArrayList<>();
		all.addAll(instance.logs);
		all.addAll(instance.spans);
		all.addAll(instance.spanEvents);

		// Merges logs, spans and span events into one list ordered by timestamp for the console
		// listing.
		all.sort(new Comparator<GalteroLoggerUploadable>() {
			@Override
			public int compare(GalteroLoggerUploadable o1, GalteroLoggerUploadable o2) {
				return o1.getTs().compareTo(o2.getTs());
			}
		});

		for (GalteroLoggerUploadable el : all)
			System.out.println("--- " + el.toString());

		try {
			JsonExporter exporter = new JsonExporter();

			System.out.println("JSON LOGS");
			// MODE_PRIVATE replaces any earlier logs.json in the app's private storage; each file
			// has its own try, so one failed write does not stop the others.
			try (final FileOutputStream outputStream = instance.activity.openFileOutput("logs.json", Context.MODE_PRIVATE)) {
				exporter.writeJson(outputStream, instance.logs);
			} catch (Exception e) {
				System.err.println(e);
			}

			System.out.println("JSON SPANS");
			try (final FileOutputStream outputStream = instance.activity.openFileOutput("spans.json", Context.MODE_PRIVATE)) {
				exporter.writeJson(outputStream, instance.spans);
			} catch (Exception e) {
				System.err.println(e);
			}

			System.out.println("JSON SPAN EVENTS");
			try (final FileOutputStream outputStream = instance.activity.openFileOutput("span_events.json", Context.MODE_PRIVATE)) {
				exporter.writeJson(outputStream, instance.spanEvents);
			} catch (Exception e) {
				System.err.println(e);
			}

			System.out.println("SPANS + LOGS");
			try (final FileOutputStream outputStream = instance.activity.openFileOutput("spans_and_logs.json", Context.MODE_PRIVATE)) {
				// Writes a list holding two lists, logs first and spans second, rather than one
				// flattened list.
				exporter.writeJson(
					outputStream,
					new ArrayList(Arrays.asList(instance.logs, instance.spans))
				);
			} catch (Exception e) {
				System.err.println(e);
			}
		} catch (Exception e) {
			// Reached only when creating the exporter itself throws, since each file write catches
			// its own exceptions.
			System.err.println(e.getMessage());
		}
	}

	/**
	 * An empty reason prints nothing before the process is killed; reason must not be null,
	 * because isEmpty is called on it.
	 */
	public static void forceAppCrash(String reason) {
		if (!reason.isEmpty())
			System.out.println(reason);

		// hard force the exit of the app's own process
		Process.killProcess(Process.myPid());
	}

	private synchronized static @NonNull String getCodeMethodCaller(StackTraceElement el) {
		if (el == null)
			return "STACK_TRACE_EMPTY";

		String classPath = getFilePath(el.getClassName());
		String fileName = el.getFileName();
		if (fileName != null)
			fileName = fileName.replace(".java", "");
		else
			fileName = "FILENAME_EMPTY";

		return String.format("%s %s in %s:%s", classPath, el.getLineNumber(), fileName, el.getMethodName());
	}

	/**
	 * Turns every dot into a slash and appends ".java", so "com.x.Foo$Bar" becomes
	 * "com/x/Foo$Bar.java".
	 */
	private static String getFilePath(String className) {
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < className.length(); ++i) {
			if (className.charAt(i) == '.') {
				path.append('/');
			} else {
				path.append(className.charAt(i));
			}
		}
		return path.toString() + ".java";
	}

	/**
	 * Follows parent ids up to the span with no parent. With task "1", child "2" under "1" and
	 * grandchild "3" under "2", the input "3" goes to "2", then to "1", and returns "1".
	 */
	private synchronized static @NonNull String getRootSpanId(@NonNull String spanId) {
		GalteroLogger instance = GalteroLogger.instance;

		for (Span span : instance.spans) {
			if (span.getSpanId().equals(spanId)) {
				if (span.getParentId() == null)
					return span.getSpanId();

				return getRootSpanId(span.getParentId());
			}
		}

		// A broken parent chain, or an id that matches no span, ends the process.
		forceAppCrash("MISSING PARENT ID, ABORT");
		return "";
	}

	/**
	 * Returns the SEQ_ID attribute that newSpan stores. The value must be an Integer for the cast
	 * to work, and the result is 0 when the span has no such attribute.
	 */
	public synchronized static int getSeqId(@NonNull GalteroLoggerContext ctx) {
		GalteroLogger instance = GalteroLogger.instance;

		for (Span span : instance.spans) {
			if (!span.getSpanId().equals(ctx.getSpanId()))
				continue;

			Map<String, Object> attributes = span.getAttributes();
			if (attributes != null) {
				Object seqObj = attributes.get(SpanAttribute.SEQ_ID.name());
				if (seqObj != null)
					return (int) seqObj;
			}

			// Stops at the first span with a matching id, whether or not it has the attribute.
			break;
		}

		return 0;
	}

	/**
	 * The trace id is the id of the root task span that the context's span descends from.
	 */
	public synchronized static @NonNull String getTraceId(@NonNull GalteroLoggerContext ctx) {
		return getRootSpanId(ctx.getSpanId());
	}

	/**
	 * Every level helper ends here with an explicit call-site string.
	 */
	public synchronized static void log(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@Nullable List<Object> args,
		@NonNull GalteroLoggerLevel level,
		@Nullable ErrorResponse error,
		@NonNull String codeMethodCaller
	) {
		instance._log(ctx, msg, args, level, error, codeMethodCaller);
	}

	public synchronized static void logDebug(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@NonNull List<Object> args,
		@NonNull String codeMethodCaller
	) {
		log(ctx, msg, args, GalteroLoggerLevel.DEBUG, null, codeMethodCaller);
	}

	public synchronized static void logError(
		@NonNull GalteroLoggerContext ctx,
		@NonNull ErrorResponse error,
		@NonNull String codeMethodCaller
	) {
		// The error's message becomes the log text, and no args are passed.
		log(ctx, error.getMessage(), null, GalteroLoggerLevel.ERROR, error, codeMethodCaller);
	}

	public synchronized static void logMessage(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@NonNull List<Object> args,
		@NonNull String codeMethodCaller
	) {
		log(ctx, msg, args, GalteroLoggerLevel.INFO, null, codeMethodCaller);
	}

	public synchronized static void logText(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@NonNull List<Object> args,
		@NonNull GalteroLoggerLevel level,
		@NonNull String codeMethodCaller
	) {
		log(ctx, msg, args, level, null, codeMethodCaller);
	}

	public synchronized static void logTrace(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@NonNull List<Object> args,
		@NonNull String codeMethodCaller
	) {
		log(ctx, msg, args, GalteroLoggerLevel.TRACE, null, codeMethodCaller);
	}

	/**
	 * putIfAbsent keeps any caller-supplied values. The given map is changed in place and becomes
	 * the new span's attribute map.
	 */
	public synchronized static @NonNull GalteroLoggerContext newSpan(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String name,
		@Nullable Map<String, Object> attrs,
		@NonNull String codeMethodCaller,
		int seqId
	) {
		if (attrs == null)
			attrs = new HashMap<>();

		attrs.putIfAbsent(SpanAttribute.CODE_METHOD_CALLER.name(), codeMethodCaller);
		attrs.putIfAbsent(SpanAttribute.SEQ_ID.name(), seqId);

		GalteroLogger instance = GalteroLogger.instance;

		for (Span span : instance.spans) {
			if (span.getSpanId().equals(ctx.getSpanId())) {
				// The child takes its task id from the parent, gets the parent's span id and a
				// fresh id, starts now and is IN_PROGRESS.
				Span childSpan = new Span(
					GalteroLogger.instance.executionId,
					instance.userId,
					span.getTaskId(),

					span.getSpanId(),
					instance.createSpanId(),
					new Date(),
					null,

					SpanState.IN_PROGRESS,
					null,
					name,
					attrs
				);

				instance.spans.add(childSpan);
				if (instance.uploader != null) {
					SpanRecord spanRecord = new SpanRecord(childSpan, "SPAN");
					instance.uploader.markSpan(spanRecord, instance.deviceId, childSpan.getUserId());
				}

				// Later calls pass this context to nest logs, events or further spans under the
				// child.
				return new GalteroLoggerContext(childSpan.getSpanId());
			}
		}

		forceAppCrash("MISSING PARENT ID, ABORT");
		return null;
	}

	public synchronized static void newSpanEvent(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String name,
		@NonNull Map<String, Object> attributes,
		@NonNull String codeMethodCaller
	) {
		// The attributes map must be mutable and not null, since the call-site entry is added to
		// it in place.
		attributes.putIfAbsent("codeMethodCaller", codeMethodCaller);

		GalteroLogger instance = GalteroLogger.instance;

		for (Span span : GalteroLogger.instance.spans) {
			if (span.getSpanId().equals(ctx.getSpanId())) {
				// The event takes its user and task from the matched span, not from the logger's
				// current user.
				SpanEvent spanEv = new SpanEvent(
					instance.executionId,
					span.getUserId(),
					span.getTaskId(),
					ctx.getSpanId(),
					new Date(),
					name,
					attributes
				);

				instance.spanEvents.add(spanEv);
				if (instance.uploader != null)
					instance.uploader.markSpanEvent(spanEv, instance.deviceId, spanEv.getUserId());

				return;
			}
		}

		forceAppCrash("MISSING SPAN ID, ABORT");
	}

	/**
	 * A task is a root span with no parent whose name equals its task id. No SEQ_ID is added here,
	 * so getSeqId gives 0 for it unless attrs already hold one.
	 */
	public synchronized static @NonNull GalteroLoggerContext newTask(
		@NonNull String taskId,
		@Nullable Map<String, Object> attrs,
		@NonNull String codeMethodCaller
	) {
		System.out.println("CALLING newTask");

		if (attrs == null)
			attrs = new HashMap<>();
		attrs.putIfAbsent(SpanAttribute.CODE_METHOD_CALLER.name(), codeMethodCaller);

		GalteroLogger instance = GalteroLogger.instance;
		Span span = new Span(
			GalteroLogger.instance.executionId,
			instance.userId,
			taskId,

			null,
			instance.createSpanId(),
			new Date(),
			null,

			SpanState.IN_PROGRESS,
			null,
			taskId,
			attrs
		);

		instance.spans.add(span);
		if (instance.uploader != null)
			instance.uploader.markSpan(new SpanRecord(span, "TASK"), instance.deviceId, span.getUserId());

		return new GalteroLoggerContext(span.getSpanId());
	}

	/**
	 * Returns true only when the id actually changes; Objects.equals treats two nulls as equal.
	 * The new id reaches spans created afterwards and unmatched logs.
	 */
	public synchronized static boolean setInfo(
		String userId
	) {
		GalteroLogger instance = GalteroLogger.instance;

		boolean changed = false;

		if (!Objects.equals(instance.userId, userId)) {
			instance.userId = userId;
			changed = true;
		}

		return changed;
	}

	/**
	 * Renames the span in place and sends it to the uploader again with the kind "SPAN_NAME".
	 */
	public synchronized static void setSpanName(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String spanName
	) {
		GalteroLogger instance = GalteroLogger.instance;

		for (Span span : instance.spans) {
			if (span.getSpanId().equals(ctx.getSpanId())) {
				span.setName(spanName);
				if (instance.uploader != null) {
					SpanRecord spanRecord = new SpanRecord(span, "SPAN_NAME");
					instance.uploader.markSpan(spanRecord, instance.deviceId, span.getUserId());
				}

				return;
			}
		}

		forceAppCrash("MISSING SPAN ID, ABORT");
	}

	/**
	 * Marks the span USER_FAILURE, stamps its end time and stores the cause; calling it again
	 * overwrites the end time and cause.
	 */
	public synchronized static void spanFailure(
		@NonNull GalteroLoggerContext ctx,
		@Nullable ErrorResponse cause
	) {
		GalteroLogger instance = GalteroLogger.instance;

		for (Span span : instance.spans) {
			if (span.getSpanId().equals(ctx.getSpanId())) {
				span.setState(SpanState.USER_FAILURE);
				span.setEnd(new Date());
				span.setCause(cause);

				if (instance.uploader != null) {
					SpanRecord spanRecord = new SpanRecord(span, "SPAN_FAILURE");
					instance.uploader.markSpan(spanRecord, instance.deviceId, span.getUserId());
				}

				// The cause is also logged as an ERROR entry, with the call site taken from a
				// trace captured here.
				if (cause != null)
					logError(ctx, cause, Thread.currentThread().getStackTrace());

				return;
			}
		}

		forceAppCrash("MISSING SPAN ID, ABORT");
	}

	/**
	 * Marks the span OK and stamps its end time; a later call overwrites that end time.
	 */
	public synchronized static void spanSuccess(
		@NonNull GalteroLoggerContext ctx
	) {
		GalteroLogger instance = GalteroLogger.instance;

		for (Span span : instance.spans) {
			if (span.getSpanId().equals(ctx.getSpanId())) {
				span.setState(SpanState.OK);
				span.setEnd(new Date());

				if (instance.uploader != null) {
					SpanRecord spanRecord = new SpanRecord(span, "SPAN_SUCCESS");
					instance.uploader.markSpan(spanRecord, instance.deviceId, span.getUserId());
				}

				return;
			}
		}

		forceAppCrash("MISSING SPAN ID, ABORT");
	}

	public synchronized static void log(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@Nullable List<Object> args,
		@NonNull GalteroLoggerLevel level,
		@Nullable ErrorResponse error,
		@NonNull StackTraceElement[] stackTraceElements
	) {
		// The stack-trace overloads use element 2 of the supplied array as the call site, so the
		// array needs at least three elements.
		instance._log(ctx, msg, args, level, error, getCodeMethodCaller(stackTraceElements[2]));
	}

	public synchronized static void logDebug(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@NonNull List<Object> args,
		@NonNull StackTraceElement[] stackTraceElements
	) {
		logDebug(ctx, msg, args, getCodeMethodCaller(stackTraceElements[2]));
	}

	public synchronized static void logError(
		@NonNull GalteroLoggerContext ctx,
		@NonNull ErrorResponse error,
		@NonNull StackTraceElement[] stackTraceElements
	) {
		logError(ctx, error, getCodeMethodCaller(stackTraceElements[2]));
	}

	public synchronized static void logMessage(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@NonNull List<Object> args,
		@NonNull StackTraceElement[] stackTraceElements
	) {
		logMessage(ctx, msg, args, getCodeMethodCaller(stackTraceElements[2]));
	}

	public synchronized static void logText(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@NonNull List<Object> args,
		@NonNull GalteroLoggerLevel level,
		@NonNull StackTraceElement[] stackTraceElements
	) {
		logText(ctx, msg, args, level, getCodeMethodCaller(stackTraceElements[2]));
	}

	public synchronized static void logTrace(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String msg,
		@NonNull List<Object> args,
		@NonNull StackTraceElement[] stackTraceElements
	) {
		logTrace(ctx, msg, args, getCodeMethodCaller(stackTraceElements[2]));
	}

	/**
	 * Not synchronized itself, but delegates to the synchronized newSpan. Here seqId comes before
	 * the trace, while the string overload takes it last.
	 */
	public static @NonNull GalteroLoggerContext newSpan(
		@NonNull GalteroLoggerContext ctx,
		@NonNull String name,
		@Nullable Map<String, Object> attrs,
		int seqId,
		@NonNull StackTraceElement[] stackTraceElements
	) {
		return newSpan(ctx, name, attrs, getCodeMethodCaller(stackTraceElements[2]), seqId);
	}

	public synchronized static @NonNull GalteroLoggerContext newTask(
		@NonNull String taskId,
		@Nullable Map<String, Object> attrs,
		@NonNull StackTraceElement[] stackTraceElements
	) {
		return newTask(taskId, attrs, getCodeMethodCaller(stackTraceElements[2]));
	}
}
