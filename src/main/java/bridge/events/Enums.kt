package bridge.events

/** The speakers of the machine protocol: the app, the machine (HI) and the servers it reaches. */
enum class DeviceRole { APP, HI, TRANSAZIONI, GESTORI, NEWIS }

/** Error codes of the machine channel. */
enum class ErrorCode {
    /**
     * The constants carry no numeric values; they are identified only by name and declaration
     * order.
     */
    SERIAL_MISMATCH, RAW_BLUETOOTH_ERROR, PROTOCOL_ERROR, PROTOCOL_MISMATCH, PROTOCOL_PACKET_WRONG_TYPE,
    DECRYPT_ERROR, CRC16_MISMATCH, ENCRYPT_ERROR, UNKNOWN_COMMAND, UNKNOWN_SPEAKER, HIPROTOCOL_HANDLER_NOT_INIT,
    DATALINKLAYER_MALFORMED, DATALINKLAYER_TOO_SHORT, DISCONNECT,
}

/** State of the BLE link to the machine. */
enum class ConnectionState { CONNECTED, DISCONNECTED }

/** Technician progress when the machine gives no total. */
enum class ProgressState { INDETERMINATE, NOOP, VERIFICATION, SUCCESS, FAIL, UNKNOWN }

/** Kind of a bonus sale. */
enum class SaleType { NONE, BONUS_1, BONUS_2, POINTS, HAPPY_HOUR, UNKNOWN }

/** Kind of a bonus recharge. */
enum class TransactionType { POINTS, LOYALTY, CASHBACK, RECYCLE, UNKNOWN }

/** Whether a machine event waits for Dart's answer (REQUEST) or only informs (NOTIFICATION). */
enum class MachineEventType { REQUEST, NOTIFICATION }
