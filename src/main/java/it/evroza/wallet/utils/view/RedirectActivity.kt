package it.evroza.wallet.utils.view

import android.os.Bundle
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import j.c_2

internal class RedirectActivity : c_2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NexiLogger.log(TAG, "Open Redirect activity")
        // Forwards the incoming deep-link URI as the callback URL. A null intent.data becomes the
        // string "null" here.
        WalletAuthActivity.start(this, intent.data.toString(), true)
        finish()
    }
}
