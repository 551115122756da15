package com.melrolia.odf.style;

/**
 * A span with its range and flags, so it can be removed from a builder, merged and set again.
 */
class SpanRange {
	Object span;
	int start;
	int end;
	int flags;

	SpanRange(Object span, int start, int end, int flags) {
		this.span = span;
		this.start = start;
		this.end = end;
		this.flags = flags;
	}
}
