/*
 * Groups a CreditNotice with the logger context, serial number, session id and ResponseCallback as
 * read-only constructor properties.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.CreditNotice
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceSyncRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: CreditNotice,
    val callback: ResponseCallback
){}
