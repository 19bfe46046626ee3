/*
 * Hosts the pay button and the GPaySession that drives it, for embedding through GPayPlatformView.
 * newInstance stores the merchant id and logger context in the arguments, and onCreate reads them
 * back. onCreateView then inflates the layout, hides the button and builds the session with three
 * callbacks. The session shows the button through setButtonVisibility. Taps and errors become
 * CodedPayload events on the default EventBus, and errors are also logged first.
 */
package app.lantalio;

import nexi.bridge.NexiWalletBridge;

import kotlin.Unit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;
import com.google.android.gms.wallet.button.PayButton;

import it.evroza.wallet.models.error.NexiError;
import it.evroza.wallet.networking.utils.GPaySession;

import java.util.Arrays;

import app.bridge.ResourceIds;
import app.bridge.ResourceIdPair;

import org.greenrobot.eventbus.EventBus;

import galtero.logging.CodedPayload;
import galtero.logging.ErrorOnlyReport;
import galtero.logging.EventType;

public class GPayButtonFragment extends Fragment {
    /**
     * GPayPlatformView adds the fragment under this tag, so the fragment manager can also find it
     * by tag.
     */
    public static String FRAGMENT_TAG = "GOOGLE_PAY_BUTTON";
    public String merchantId;
    public GalteroLoggerContext loggerContext;

    public GPaySession session;

    /**
     * Visibility callback from the session: only true changes anything, so false leaves the button
     * invisible as onCreateView set it. Returns null as the Kotlin Unit result.
     */
    public static Unit setButtonVisibility(PayButton button, Boolean visible) {
        if (visible) {
            button.setVisibility(View.VISIBLE);
        }
        return null;
    }

    /**
     * Tap callback: posts a tap-type CodedPayload with no data to EventBus subscribers.
     */
    public static Unit onGooglePayButtonTap() {
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_GPAY_BUTTON_TAP, null));
        return null;
    }

    /**
     * Arguments go into a Bundle so they survive re-creation of the fragment; onCreate reads them
     * back under the same two keys.
     */
    static public GPayButtonFragment newInstance(GalteroLoggerContext loggerContext, String merchantId) {
        var fragment = new GPayButtonFragment();
        final var args = new Bundle();
        args.putString("merchantId", merchantId);

        args.putSerializable("loggerContext", loggerContext);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final var args = getArguments();
        // Without arguments, merchantId and loggerContext stay null and are passed on as null to
        // the session and the error logging.
        if (args != null) {
            merchantId = args.getString("merchantId");
            loggerContext = (GalteroLoggerContext)args.getSerializable("loggerContext");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final var view = inflater.inflate(ResourceIdPair.fragmentGpayButton, container, false);
        final var button = (PayButton) view.findViewById(ResourceIds.payButton);
        button.setVisibility(View.INVISIBLE); // set invisible (final decision afterwards)

        // Needs onCreate to have run so merchantId is set; the session gets the activity, merchant
        // id, environment and button, then the visibility, tap and error callbacks in that order.
        this.session = new GPaySession(
                this.requireActivity(),
                this.merchantId,
                NexiWalletBridge.INSTANCE.getGPayEnvironment(),
                button,
                1,
                8,
                20,
                visible -> setButtonVisibility(button, visible),
                GPayButtonFragment::onGooglePayButtonTap,
                this::onSessionError
        );

        return view;
    }

    /**
     * Null until onCreateView has built the session.
     */
    public GPaySession getSession() {
        return this.session;
    }

    /**
     * Builds a log entry for the error through the wallet bridge and writes a debug line with the
     * error's name and description. It then posts a session-error CodedPayload carrying the logger
     * context and that entry.
     */
    public final Unit onSessionError(NexiError e) {
        var log = NexiWalletBridge.INSTANCE.buildLogEntry(loggerContext, e);
        GalteroLogger.logDebug(loggerContext, "Get wallet error! {code} {error}", Arrays.asList(new Object[]{e.name(), e.getDescription()}), Thread.currentThread().getStackTrace());
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_GPAY_SESSION_ERROR, new ErrorOnlyReport(loggerContext, log)));
        return null;
    }
}
