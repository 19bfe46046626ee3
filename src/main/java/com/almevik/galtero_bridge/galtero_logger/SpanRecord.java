package com.almevik.galtero_bridge.galtero_logger;

/** A span with the kind of change recorded. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public class SpanRecord {
    public final Span span;
    public final String kind;

    public SpanRecord(Span span, String kind) {
        this.span = span;
        this.kind = kind;
    }
}
