/*
 * Each mark call wraps its record in a JSON body with a type tag (LOG, SPAN or SPAN_EVENT), the
 * device id and the user id. Gson serializes the body, and one shared OkHttpClient POSTs it
 * asynchronously to the fixed URL. A failure is only printed to stderr and is not retried.
 */
package com.almevik.galtero_bridge.galtero_logger;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends each record the logger marks, as JSON, to the log server named by Dart's upload config.
 */
public class GalteroLoggerUploader {
	private static final MediaType JSON = MediaType.get("application/json");

	private final OkHttpClient client = new OkHttpClient();
	private final Gson gson = new Gson();
	private final HttpUrl url;

	/** uploadProtocol is the URL's scheme (http or https) when uploadUrl has none. */
	public GalteroLoggerUploader(String uploadProtocol, String uploadUrl) {
		this.url = HttpUrl.get(uploadUrl.contains("://") ? uploadUrl : uploadProtocol + "://" + uploadUrl);
	}

	public void markLog(LogEntry entry, String deviceId, String userId) {
		send("LOG", entry, deviceId, userId);
	}

	public void markSpan(SpanRecord record, String deviceId, String userId) {
		send("SPAN", record, deviceId, userId);
	}

	public void markSpanEvent(SpanEvent event, String deviceId, String userId) {
		send("SPAN_EVENT", event, deviceId, userId);
	}

	private void send(String type, Object record, String deviceId, String userId) {
		// LinkedHashMap keeps the keys in insertion order in the JSON.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("type", type);
		body.put("deviceId", deviceId);
		body.put("userId", userId);
		body.put("record", record);

		Request request = new Request.Builder().url(url).post(RequestBody.create(gson.toJson(body), JSON)).build();
		// enqueue runs the call on OkHttp's threads, so the caller returns without waiting.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.err.println("log upload failed: " + e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				// Closing the response releases its connection. The status is not checked, so an
				// HTTP error response ends here too.
				response.close();
			}
		});
	}
}
