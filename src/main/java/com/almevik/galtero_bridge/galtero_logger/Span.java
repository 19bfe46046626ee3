package com.almevik.galtero_bridge.galtero_logger;

import java.util.Date;
import java.util.Map;

import galtero.logging.ErrorResponse;

/** One span of a trace. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public class Span implements GalteroLoggerUploadable {
    private final long executionId;
    private final String userId;
    private final String taskId;
    private final String parentId;
    private final String spanId;
    private final Date start;
    private Date end;
    private SpanState state;
    private transient ErrorResponse cause;
    private String name;
    private final Map<String, Object> attributes;

    public Span(long executionId, String userId, String taskId, String parentId, String spanId, Date start, Date end, SpanState state, ErrorResponse cause, String name, Map<String, Object> attributes) {
        this.executionId = executionId;
        this.userId = userId;
        this.taskId = taskId;
        this.parentId = parentId;
        this.spanId = spanId;
        this.start = start;
        this.end = end;
        this.state = state;
        this.cause = cause;
        this.name = name;
        this.attributes = attributes;
    }

    public long getExecutionId() { return executionId; }
    public String getUserId() { return userId; }
    public String getTaskId() { return taskId; }
    public String getParentId() { return parentId; }
    public String getSpanId() { return spanId; }
    public Map<String, Object> getAttributes() { return attributes; }
    public String getName() { return name; }
    public SpanState getState() { return state; }
    public void setName(String name) { this.name = name; }
    public void setState(SpanState state) { this.state = state; }
    public void setEnd(Date end) { this.end = end; }
    public void setCause(ErrorResponse cause) { this.cause = cause; }

    @Override
    public Date getTs() { return start; }

    @Override
    public String toString() { return "Span " + spanId + " (" + parentId + ") " + name + " " + state; }
}
