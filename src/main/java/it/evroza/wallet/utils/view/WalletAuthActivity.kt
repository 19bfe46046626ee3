/*
 * Runs an authorization round trip through an external browser. A start without the redirect flag
 * stores the caller's callback in the companion and opens this activity, which sends the authorize
 * page URL to a browser. A later start with the flag carries the callback URL, which is passed to
 * the stored callback before the activity finishes. The callback is static, so the first start
 * must come before the redirect, and each non-redirect start replaces it.
 */
package it.evroza.wallet.utils.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import it.evroza.wallet.networking.utils.WalletConstants.AUTHORIZE_PAGE_URL_KEY
import it.evroza.wallet.networking.utils.WalletConstants.CALLBACK_URL_KEY
import it.evroza.wallet.networking.utils.WalletConstants.IS_REDIRECT_KEY
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import androidx.appcompat.app.AppCompatActivity

internal class WalletAuthActivity : AppCompatActivity() {
    private fun handleIntent() {
        NexiLogger.log(TAG, "Open WalletAuth activity")
        intent.extras?.let {
            if (!it.getBoolean(IS_REDIRECT_KEY)) {
                val url = it.getString(AUTHORIZE_PAGE_URL_KEY)

                // Opens the authorize page in the browser, outside this activity. The result
                // comes back later as a redirect intent.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } else {
                // A missing callback URL reaches the callback as an empty string.
                onAuthFinishedCallback(it.getString(CALLBACK_URL_KEY) ?: "")
                finish()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes handleIntent and onResume read the redirect's extras instead of those of
        // the first launch.
        setIntent(intent)
        handleIntent()
    }

    public override fun onResume() {
        super.onResume()

        NexiLogger.log(TAG, "Resume WalletAuth activity")
        intent.extras?.let {
            if (it.getBoolean(IS_REDIRECT_KEY)) {
                onAuthFinishedCallback(it.getString(CALLBACK_URL_KEY) ?: "")
                finish()
            }
        }
    }

    companion object {

        fun start(
            activity: Activity,
            url: String = "",
            isRedirect: Boolean,
            onAuthFinished: (String) -> Unit = {},
        ) {
            if (!isRedirect) {
                onAuthFinishedCallback = onAuthFinished
            }

            Intent().setClass(activity, WalletAuthActivity::class.java).apply {
                if (isRedirect) {
                    // Reuses a running instance, clearing activities above it and delivering the
                    // intent through onNewIntent, instead of creating a second one.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    putExtra(CALLBACK_URL_KEY, url)
                } else {
                    putExtra(AUTHORIZE_PAGE_URL_KEY, url)
                }

                putExtra(IS_REDIRECT_KEY, isRedirect)
            }.also { activity.startActivity(it) }
        }

        private var onAuthFinishedCallback: (String) -> Unit = {}
    }
}
