package com.almevik.galtero_bridge.galtero_logger;

/** Receives each record the logger makes. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public interface GalteroLoggerUploader {
    void markLog(LogEntry entry, String deviceId, String userId);

    void markSpan(SpanRecord record, String deviceId, String userId);

    void markSpanEvent(SpanEvent event, String deviceId, String userId);
}
