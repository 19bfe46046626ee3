package com.almevik.galtero_bridge.galtero_logger;

import java.util.Date;
import java.util.List;

import galtero.logging.ErrorResponse;

/** One log line. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public class LogEntry implements GalteroLoggerUploadable {
    private final long executionId;
    private final String userId;
    private final String taskId;
    private final String spanId;
    private final Date ts;
    private final String level;
    private final String msg;
    private final List<Object> args;
    private final transient ErrorResponse error;

    public LogEntry(long executionId, String userId, String taskId, String spanId, Date ts, String level, String msg, List<Object> args, ErrorResponse error) {
        this.executionId = executionId;
        this.userId = userId;
        this.taskId = taskId;
        this.spanId = spanId;
        this.ts = ts;
        this.level = level;
        this.msg = msg;
        this.args = args;
        this.error = error;
    }

    @Override
    public Date getTs() { return ts; }

    @Override
    public String toString() { return "LogEntry " + spanId + " " + level + " " + msg; }
}
