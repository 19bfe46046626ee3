/*
 * Single-method callback that ServiceRequest holds, receiving a WindowParcelable result.
 */
package app.wallet.api;

public interface ResultListener {
    void onResult(WindowParcelable result);
}
