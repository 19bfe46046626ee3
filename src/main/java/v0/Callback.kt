package v0

/** Receives the result of a background bridge request (bridge.callback.BackgroundRequester). */
interface Callback<T>
