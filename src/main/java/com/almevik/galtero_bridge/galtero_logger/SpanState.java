package com.almevik.galtero_bridge.galtero_logger;

/** States of a span. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public enum SpanState {
    IN_PROGRESS, OK, USER_FAILURE
}
