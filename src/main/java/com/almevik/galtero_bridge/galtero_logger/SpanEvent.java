package com.almevik.galtero_bridge.galtero_logger;

import java.util.Date;
import java.util.Map;

/** An event inside a span. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public class SpanEvent implements GalteroLoggerUploadable {
    private final long executionId;
    private final String userId;
    private final String taskId;
    private final String spanId;
    private final Date ts;
    private final String name;
    private final Map<String, Object> attributes;

    public SpanEvent(long executionId, String userId, String taskId, String spanId, Date ts, String name, Map<String, Object> attributes) {
        this.executionId = executionId;
        this.userId = userId;
        this.taskId = taskId;
        this.spanId = spanId;
        this.ts = ts;
        this.name = name;
        this.attributes = attributes;
    }

    public String getUserId() { return userId; }

    @Override
    public Date getTs() { return ts; }

    @Override
    public String toString() { return "SpanEvent " + spanId + " " + name + " " + attributes; }
}
