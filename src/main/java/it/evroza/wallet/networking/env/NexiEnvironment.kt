/*
 * Fixes the built-in environments as singleton subclasses of a sealed class, each giving the
 * hostname from which BaseEnvironment builds every API and web-view URL.
 */
package it.evroza.wallet.networking.env

/**
 * The domain list defaults to empty, so Integration supplies none.
 */
sealed class NexiEnvironment(
    override val baseHostname: String,
    override val environmentName: String,
    override val walletDomainsList: List<String> = emptyList(),
) : BaseEnvironment() {

    //region ENVIRONMENTS
    data object Integration : NexiEnvironment(
        baseHostname = "int.wallet.example",
        environmentName = "integration",
    )

    data object Staging : NexiEnvironment(
        baseHostname = "stg.wallet.example",
        environmentName = "staging",
        walletDomainsList = listOf(
            "stg-ta.example",
            "stg-3dserver.example",
            "stg.wallet.example",
        ),
    )

    data object Production : NexiEnvironment(
        baseHostname = "wallet.example",
        environmentName = "production",
        walletDomainsList = listOf(
            "3dserver.example",
            "pay.example",
            "wallet.example",
        ),
    )
    //endregion
}
