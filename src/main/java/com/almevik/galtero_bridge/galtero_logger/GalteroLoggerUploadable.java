package com.almevik.galtero_bridge.galtero_logger;

import java.util.Date;

/** A record the logger keeps. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public interface GalteroLoggerUploadable {
    Date getTs();
}
