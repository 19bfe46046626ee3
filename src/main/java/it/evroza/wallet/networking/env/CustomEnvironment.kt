package it.evroza.wallet.networking.env

/**
 * Represents a custom environment configuration for the Nexi Wallet SDK.
 *
 * It allows specifying the base hostname, environment name, and a list of wallet domains.
 *
 * @property baseHostname the base hostname of the environment (without protocol, e.g. "example.com").
 * @property environmentName a descriptive name for the environment (e.g. "staging", "test").
 * @property walletDomainsList a list of domains used in the SDK configuration.
 */
data class CustomEnvironment(
    override val baseHostname: String,
    override val environmentName: String,
    override val walletDomainsList: List<String>,
) : BaseEnvironment()
