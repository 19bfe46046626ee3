package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.IdentityHashMap;
import java.util.Map;

import app.lantalio.PlatformViewRegistry;
import app.lantalio.WebPlatformView;
import backend.WalletBackend;
import it.evroza.wallet.WalletCallsTest;
import it.evroza.wallet.utils.view.RedirectActivity;
import it.evroza.wallet.utils.view.WalletAuthActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The person outside the app, against the stand-in wallet backend: signs in at the SSO page the app
 * opens, types cards at the enrolment page its web views load, and, as the merchant, asks for a
 * payment. act() does what the app shows at the moment; the players call it while they wait.
 */
public class WalletUser {
    public static final long MERCHANT = WalletCallsTest.MERCHANT;
    /**
     * Shared with WalletCallsTest, so both suites talk to one backend and one merchant.
     */
    public final WalletBackend backend = WalletCallsTest.Companion.getBackend();
    public final String name;
    /**
     * Redirects are not followed here, so browse sees each Location and can offer it to the
     * WebViewClient the way a WebView would.
     */
    private final OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
    /** The page each web view was last played on (WebView keeps only the last URL it was given). */
    private final Map<Object, String> browsed = new IdentityHashMap<>();

    public WalletUser(String name) {
        this.name = name;
    }

    public void typeCard(String pan, String expiry) {
        backend.typeCard(name, pan, expiry);
    }

    /** The merchant asks for a payment; gives the pending transaction's id. */
    public long asksPayment(long amount) {
        return backend.createPendingPayment(name, MERCHANT, amount, "EUR");
    }

    public String sentOtp() {
        return backend.getSentOtp();
    }

    public void act(HostActivity host) throws Exception {
        Intent started = shadowOf(host).peekNextStartedActivity();
        // peek first, so only an auth activity start is taken; any other started intent stays
        // queued.
        if (started != null && WalletAuthActivity.class.getName().equals(started.getComponent().getClassName()))
            signIn(shadowOf(host).getNextStartedActivity());
        for (Object view : PlatformViewRegistry.getInstance().views.values())
            if (view instanceof WebPlatformView) browse((WebPlatformView) view);
        // Any biometric prompt on screen is approved.
        if (ShadowBiometricPrompt.getCurrentPrompt() != null) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    }

    /** Signs in at the SSO page; the redirect comes back to the app's RedirectActivity. */
    private void signIn(Intent authIntent) {
        ActivityController<WalletAuthActivity> auth = Robolectric.buildActivity(WalletAuthActivity.class, authIntent).setup();
        // The auth activity opens the SSO page; its code_challenge (PKCE) is what the backend
        // needs to issue a code.
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        String code = backend.authorize(name, page.getQueryParameter("code_challenge"));
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("com.almevik.galtero://sso?code=" + code))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        RedirectActivity redirected = Robolectric.buildActivity(RedirectActivity.class, redirect).setup().get();
        // The intent RedirectActivity starts goes back to the auth activity, which finishes the
        // sign-in.
        auth.newIntent(shadowOf(redirected).getNextStartedActivity());
    }

    /** Plays the browser under the view: loads its page with its cookies and follows the redirects. */
    private void browse(WebPlatformView platformView) throws Exception {
        android.webkit.WebView view = platformView.webView;
        String url = shadowOf(view).getLastLoadedUrl();
        // act runs over and over while players wait, so a page already played for this view is
        // skipped.
        if (url == null || browsed.get(view) == url) return;
        browsed.put(view, url);
        WebViewClient client = shadowOf(view).getWebViewClient();
        while (url != null) {
            client.onPageStarted(view, url, null);
            Request request = new Request.Builder().url(url)
                    .header("Cookie", String.valueOf(CookieManager.getInstance().getCookie(url))).build();
            String next;
            try (Response response = http.newCall(request).execute()) {
                String location = response.header("Location");
                next = location == null ? null : response.request().url().resolve(location).toString();
            }
            client.onPageFinished(view, url);
            // The loop stops at the first URL the client takes over, or when there is no redirect.
            url = next != null && !client.shouldOverrideUrlLoading(view, redirect(next)) ? next : null;
        }
    }

    private static WebResourceRequest redirect(String url) {
        // Marked as a main-frame GET redirect with no gesture, as a browser would report it.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
