/*
 * Abstract base whose collect reports gathered data through a ResponseListener.
 */
package com.ca.mobile.riskminder;

public abstract class DeviceCollector {
    public enum CollectionMode {
        DEFAULT, SERVER, CUSTOM, SDK
    }

    public abstract void collect(ResponseListener responseListener);
}
