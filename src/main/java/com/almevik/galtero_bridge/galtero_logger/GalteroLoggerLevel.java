/*
 * Log levels; their ordinals follow TRACE, DEBUG, INFO, ERROR.
 */
package com.almevik.galtero_bridge.galtero_logger;

public enum GalteroLoggerLevel {
	TRACE,
	DEBUG,
	INFO,
	ERROR
}
