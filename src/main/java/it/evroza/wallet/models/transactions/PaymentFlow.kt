/*
 * Plain enum naming six payment flows, NONE among them.
 */
package it.evroza.wallet.models.transactions

enum class PaymentFlow {
    BUILD,
    MIT,
    GPAY,
    CONFIG,
    EPURSE,
    NONE
}
