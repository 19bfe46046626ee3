package com.almevik.galtero_bridge.galtero_logger;

import java.util.Date;

/**
 * A record the logger keeps and may upload: a log entry, a span or a span event.
 */
public interface GalteroLoggerUploadable {
	/**
	 * For a span this is its start time, not its end.
	 */
	Date getTs();
}
