/*
 * Forwards the URI this activity was opened with to WalletAuthActivity as the redirect's callback
 * URL, then finishes without showing a screen.
 */
package it.evroza.wallet.utils.view

import android.os.Bundle
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import androidx.appcompat.app.AppCompatActivity

internal class RedirectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NexiLogger.log(TAG, "Open Redirect activity")
        WalletAuthActivity.start(this, intent.data.toString(), true)
        finish()
    }
}
