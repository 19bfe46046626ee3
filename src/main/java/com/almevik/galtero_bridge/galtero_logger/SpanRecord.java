package com.almevik.galtero_bridge.galtero_logger;

/**
 * A span as uploaded, with what happened to it: TASK, SPAN, SPAN_NAME, SPAN_SUCCESS or SPAN_FAILURE.
 */
public class SpanRecord {
	/**
	 * Gson writes span as a nested object next to kind.
	 */
	private final Span span;
	private final String kind;

	public SpanRecord(Span span, String kind) {
		this.span = span;
		this.kind = kind;
	}
}
