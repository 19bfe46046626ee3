package bridge.params

/**
 * Attribute keys the logger adds to every span it creates.
 */
enum class SpanAttribute {
    SEQ_ID,
    CODE_METHOD_CALLER,
}
