package it.evroza.wallet.state

/**
 * The levels are checked from most to least privileged, so a user holding an access token counts
 * as AUTHENTICATED whether or not a username is stored.
 */
enum class AuthLevel {
    /**
     * Base authentication level. User is actually considered a guest
     */
    GUEST,

    /**
     * The user is enrolled to the wallet on this device but is not authenticated
     */
    ENROLLED,

    /**
     * User is fully authenticated
     */
    AUTHENTICATED
}
