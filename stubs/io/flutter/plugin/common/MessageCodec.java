/* Stand-in for the Flutter embedding (not served by any registry): only what the app calls, so that HostActivity runs without a Flutter engine. */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
