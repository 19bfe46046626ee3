package bridge.callback

/** The result a background bridge request hands to its Callback. */
interface BridgeResult
