package it.evroza.wallet.utils

/**
 * Interface representing a data holder for holding temporary data.
 */
interface DataHolder {
    /** Clears the held data. */
    fun clear()
}
