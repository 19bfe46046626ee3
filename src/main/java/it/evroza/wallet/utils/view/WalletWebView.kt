/*
 * Hosts a wallet page, given as a URL or as HTML, and reports back through three callbacks that
 * startProcess stores before loading. The client hooks watch each load: a started page whose URL
 * passes returnCondition goes to onReturnUrl, and timeouts, connection failures and internal
 * server errors from wallet domains go to onError as NexiError values. Page start and finish also
 * end and start calls on the shared stateManager. startProcess must run before any page loads,
 * since the hooks read lateinit callbacks that throw if unset, and it can first set an access
 * token cookie and wait for it before loading.
 */
package it.evroza.wallet.utils.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.env.NexiEnvironment
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger

@SuppressLint("SetJavaScriptEnabled")
class WalletWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : WebView(context, attrs, defStyleAttr, defStyleRes) {
    lateinit var onReturnUrl: (String) -> Unit
    lateinit var returnCondition: (String) -> Boolean
    lateinit var onError: (error: NexiError) -> Unit

    init {
        // JavaScript is enabled for the loaded pages; useWideViewPort with loadWithOverviewMode
        // honors the page's viewport tag and opens wide pages zoomed out to fit the view's width.
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = false
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // Focus in touch mode lets fields in the page take focus from a tap, so text can be typed
        // into them.
        setFocusable(FOCUSABLE)
        this.isFocusableInTouchMode = true
        // setWebContentsDebuggingEnabled is static, so when on it applies to every WebView in the
        // app process, not only this one.
        if (shouldDebug) setWebContentsDebuggingEnabled(true)
        webChromeClient =
            object : WebChromeClient() {
                override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                    if (shouldDebug) {
                        NexiLogger.log(
                            TAG,
                            "WebView printed console message: ${message?.message()}, ${message?.sourceId()}",
                            Log.VERBOSE,
                        )
                    }
                    // The super result keeps the default handling; the message is only logged, and
                    // only in debug mode.
                    return super.onConsoleMessage(message)
                }
            }
        webViewClient =
            object : WebViewClient() {

                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?,
                ) {
                    super.onPageStarted(view, url, favicon)

                    // Each started page first ends the previous call and then starts its own, so
                    // starts and ends stay paired even when a new page starts before
                    // onPageFinished ran for the last; onPageFinished ends the one started here.
                    NexiWallet.stateManager.apply {
                        endCall()
                        startCall()
                    }
                    NexiLogger.log(
                        TAG,
                        "WebView started loading page ${url}",
                        Log.INFO,
                    )

                    // The return check runs at page start, so the return URL is caught before its
                    // content loads; a null URL is tested and passed as an empty string.
                    if (returnCondition.invoke(url ?: "")) {
                        onReturnUrl.invoke(url ?: "")
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    NexiLogger.log(
                        TAG,
                        "WebView finished loading page ${url}",
                        Log.INFO,
                    )
                    NexiWallet.stateManager.endCall()
                }

                // SSL errors are only ignored while debugging against the integration environment
                @SuppressLint("WebViewClientOnReceivedSslError")
                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?,
                ) {
                    if (
                        NexiWallet.systemUtils.shouldBeDebugging(
                            setOf(NexiEnvironment.Integration),
                        ) &&
                        handler != null
                    ) {
                        handler.proceed()
                    }
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): WebResourceResponse? {
                    if (shouldDebug) {
                        NexiLogger.log(
                            TAG,
                            "WebView made HTTP ${request?.method} request to ${request?.url},\n with headers: ${request?.requestHeaders}",
                            Log.VERBOSE,
                        )
                    }

                    // The base method returns null, so the WebView fetches every request itself;
                    // this hook only logs.
                    return super.shouldInterceptRequest(view, request)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    // Returning false loads the new URL in this same view, once, instead of handing
                    // it to another app.
                    NexiLogger.log(
                        TAG,
                        "WebView redirecting loading page ${request?.url},\n with headers: ${request?.requestHeaders}",
                        Log.INFO,
                    )
                    return false
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?,
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    NexiLogger.log(
                        TAG,
                        "Http Error: ${request?.url} ->\n" +
                            "${errorResponse?.statusCode} \n" +
                            "${errorResponse?.reasonPhrase} \n" +
                            " with headers: ${request?.requestHeaders}",
                        Log.ERROR,
                    )
                    // Only wallet-domain failures reach handleWebViewError, as HTTP status codes;
                    // errors from other hosts are only logged.
                    if (errorResponse != null && request != null) {
                        val errorCode = errorResponse.statusCode
                        val url = request.url?.toString()
                        if (url?.containsWalletDomains() == true) {
                            handleWebViewError(errorCode)
                        }
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    super.onReceivedError(view, request, error)
                    NexiLogger.log(
                        TAG,
                        "Page Error: ${request?.url} -> ${error?.errorCode} - ${error?.description}",
                        Log.ERROR,
                    )
                    if (error != null && request != null) {
                        // Here errorCode is a WebViewClient ERROR_ constant rather than an HTTP
                        // status; those constants are negative, so both kinds share
                        // handleWebViewError without clashing.
                        val errorCode = error.errorCode
                        val url = request.url?.toString()
                        if (url?.containsWalletDomains() == true) {
                            handleWebViewError(errorCode)
                        }
                    }
                }
            }
    }

    /**
     * Returns true as soon as one listed domain matches; an empty list gives false.
     */
    private fun String.containsWalletDomains(): Boolean {
        // This is a case-insensitive substring match on the URL's host, so a wallet domain in the
        // query of another site's URL does not count.
        return ApiManager.environment.walletDomainsList.any { domain ->
            Uri.parse(this).host.orEmpty().contains(domain, ignoreCase = true)
        }
    }

    /**
     * Maps an internal server error to WEB_VIEW_ERROR, a timeout to WEB_VIEW_CONNECTION_TIMEOUT
     * and host lookup or connect failures to NETWORK_ERROR. Any other code reports nothing: a 404
     * from a wallet domain, for example, is only logged.
     */
    private fun handleWebViewError(errorCode: Int) {
        when (errorCode) {
            HttpStatusCode.INTERNAL_SERVER_ERROR.code -> {
                onError.invoke(NexiError.WEB_VIEW_ERROR)
            }

            WebViewClient.ERROR_TIMEOUT -> {
                onError.invoke(NexiError.WEB_VIEW_CONNECTION_TIMEOUT)
            }

            WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_CONNECT -> {
                onError.invoke(NexiError.NETWORK_ERROR)
            }
        }
    }

    /**
     * Stores the callbacks before anything loads, since the client hooks read them on the first
     * page start. returnCondition decides which started URL ends the process.
     */
    internal fun startProcess(
        page: String,
        process: WebProcessType,
        setCookie: Boolean = false,
        returnCondition: (String) -> Boolean,
        onReturnUrl: (String) -> Unit,
        onError: (error: NexiError) -> Unit,
    ) {
        this.returnCondition = returnCondition
        this.onError = onError
        this.onReturnUrl = onReturnUrl

        // Passing true also clears the disk cache, so every resource of the new page is fetched
        // again.
        clearCache(true)

        if (setCookie) {
            val cookieManager = CookieManager.getInstance()
            // The cookie carries the stateManager access token for the environment's base URL,
            // marked secure so it goes only over HTTPS. The page loads in the completion callback,
            // so the first request already has the cookie; it loads whatever the result flag.
            cookieManager.setCookie(
                ApiManager.environment.baseUrl,
                "Wallet20_token=${NexiWallet.stateManager.accessToken}; secure",
            ) {
                loadPage(page, process)
            }
        } else {
            loadPage(page, process)
        }
    }

    private fun loadPage(
        page: String,
        process: WebProcessType,
    ) {
        // URL pages are fetched; HTML is shown from the string itself with no base URL, so
        // relative links in it have nothing to resolve against.
        when (process) {
            WebProcessType.URL -> {
                loadUrl(page)
            }

            WebProcessType.HTML -> {
                // The content is passed base64 encoded, so a hash, a percent sign or non-ASCII
                // text is not read as URL encoding; UTF-8 is named in the MIME type.
                loadData(
                    Base64.encodeToString(page.toByteArray(Charsets.UTF_8), Base64.NO_WRAP),
                    "text/html; charset=UTF-8",
                    "base64",
                )
            }
        }
    }

    private companion object {
        private const val DEBUG_MODE = false
        /**
         * Fixed by DEBUG_MODE at build time; it gates verbose console and request logging and web
         * contents debugging.
         */
        val shouldDebug: Boolean = DEBUG_MODE
    }
}
