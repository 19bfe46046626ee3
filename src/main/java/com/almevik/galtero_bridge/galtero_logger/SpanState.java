/*
 * Lifecycle of a span: still running, ended well, or ended by a failure blamed on the user.
 */
package com.almevik.galtero_bridge.galtero_logger;

public enum SpanState {
	IN_PROGRESS,
	OK,
	USER_FAILURE
}
