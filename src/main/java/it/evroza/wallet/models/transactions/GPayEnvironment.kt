package it.evroza.wallet.models.transactions

/**
 * Google Pay environment; environment() gives the value of Play services' WalletConstants
 * ENVIRONMENT_PRODUCTION (1) or ENVIRONMENT_TEST (3).
 */
enum class GPayEnvironment(private val value: Int) {
    PROD(1),
    TEST(3);

    /**
     * Returns the raw constant, not the ordinal: PROD is 1, TEST is 3.
     */
    fun environment(): Int = value
}
