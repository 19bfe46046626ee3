package it.evroza.wallet.networking.calls

/**
 * No-op function that can be used as default for the onSuccess method.
 */
internal object RemoveEPurseNoOpSuccess: () -> Unit {
   /**
    * Does nothing, so a caller may ignore success.
    */
   override fun invoke() {}
}
