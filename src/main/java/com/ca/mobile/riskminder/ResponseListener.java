/*
 * Callback that receives the collected JSON string and an error, which is null when collection
 * succeeded.
 */
package com.ca.mobile.riskminder;

public interface ResponseListener {
    void onResponse(String deviceJson, RMError error);
}
