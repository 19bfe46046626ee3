package bridge.params;

/** Attribute keys the logger sets on spans. Minimal version written for the machine channel (issue 9); the logger issue (3) owns it. */
public enum SpanAttribute {
    SEQ_ID, CODE_METHOD_CALLER
}
