package com.almevik.galtero_bridge.galtero_logger;

/** Log levels. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public enum GalteroLoggerLevel {
    TRACE, DEBUG, INFO, ERROR
}
