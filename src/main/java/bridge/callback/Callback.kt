package bridge.callback

/** Receives the result of a background bridge request (BackgroundRequester). */
interface Callback<T>
