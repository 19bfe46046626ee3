/*
 * Bridges Dart's wallet calls to NexiWalletBridge. onMethodCall wraps Flutter's result so that
 * every answer is posted to the main thread, then parses the arguments with the call's event
 * parser. Some calls answer at once (init, version, status). Others hand the bridge an
 * EventCallback built by answer, which replies later. Calls that name a card, e-purse or pending
 * transaction first look it up through withCard, withEPurse or withPending, and continue on the
 * main thread only once the lookup succeeds. Web views and Google Pay sessions are found through
 * PlatformViewRegistry by view id. Google Pay and card payments reply through PaymentCallbacks
 * instead of answer.
 */
package host;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;
import com.almevik.galtero_bridge.nexi_interface.NexiException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.bridge.PaymentCallbacks;
import app.lantalio.GPayPlatformView;
import app.lantalio.PlatformViewRegistry;
import app.lantalio.WebPlatformView;
import galtero.logging.ErrorResponse;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import it.evroza.wallet.models.cards.EPurse;
import it.evroza.wallet.models.cards.PaymentCard;
import it.evroza.wallet.models.error.NexiError;
import it.evroza.wallet.models.transactions.NexiTransaction;
import it.evroza.wallet.models.transactions.PaymentMethod;
import it.evroza.wallet.networking.env.BaseEnvironment;
import it.evroza.wallet.networking.env.CustomEnvironment;
import it.evroza.wallet.networking.env.NexiEnvironment;
import it.evroza.wallet.networking.utils.GPaySession;
import it.evroza.wallet.utils.view.WalletWebView;
import nexi.bridge.*;

import static nexi.bridge.NexiErrorsKt.cardNotFoundResult;
import static nexi.bridge.NexiErrorsKt.missingWebViewResult;
import static nexi.bridge.NexiErrorsKt.nexiErrorResult;
import static nexi.bridge.NexiErrorsKt.transactionNotFoundResult;

/**
 * The wallet channel: each call's arguments are parsed by its nexi/bridge event class and handed to
 * NexiWalletBridge. Answers reach Dart on the main thread: cards and e-purses as NexiMappings maps,
 * the status as EnrollmentStatusEvent, a wallet error as the NexiErrors response (status, message,
 * its map as details). Arguments that don't parse come back as INVALID_ARGUMENTS.
 */
public class WalletChannel implements MethodChannel.MethodCallHandler {
    /**
     * Static, so every WalletChannel shares the one bridge instance.
     */
    private static final NexiWalletBridge wallet = NexiWalletBridge.INSTANCE;
    /**
     * Passed to the bridge calls; loginWithBiometrics also uses its support fragment manager to
     * find the fragment behind a platform view.
     */
    private final HostActivity activity;
    /**
     * Bound to the main looper; used by the wrapped result and to resume work after lookups.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The bridge's blocking calls wait for answers that the main thread may deliver. */
    private final Executor background = Executors.newSingleThreadExecutor();

    public WalletChannel(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every reply below goes through this wrapper, so answers coming from bridge callbacks or
        // the background thread are still delivered on the main thread.
        MethodChannel.Result reply = onMain(result);
        Object args = call.arguments;
        // Only exceptions thrown while dispatching are caught here; failures that arrive later
        // through callbacks answer through fail instead.
        try {
            switch (call.method) {
                case "init": {
                    InitEvent event = InitEvent.Companion.getFactory().parse(args);
                    // env selects either a known environment or a custom backend host (see
                    // environment).
                    wallet.configure(activity, environment(event.getEnv()), event.getAppId());
                    reply.success(null);
                    break;
                }
                case "version":
                    // Parsed only to check the arguments; a bad argument answers INVALID_ARGUMENTS
                    // instead of the version.
                    VersionEvent.Companion.getFactory().parse(args);
                    reply.success(wallet.getWalletVersion());
                    break;
                case "walletStatusRequest":
                    // Both status calls answer the same snapshot; they differ only in the event
                    // class that parses them.
                    reply.success(status(WalletStatusRequestEvent.Companion.getFactory().parse(args).getContext()));
                    break;
                case "walletStatusQuery":
                    reply.success(status(WalletStatusQueryEvent.Companion.getFactory().parse(args).getContext()));
                    break;
                case "startEnrollment": {
                    StartEnrollmentEvent event = StartEnrollmentEvent.Companion.getFactory().parse(args);
                    // Nothing is answered here; the callback from answer replies once the bridge
                    // calls back.
                    wallet.startSsoEnrollment(activity, answer(event.getContext(), reply));
                    break;
                }
                case "verifyOtp": {
                    VerifyOtpEvent event = VerifyOtpEvent.Companion.getFactory().parse(args);
                    wallet.verifyOtpSso(activity, event.getOtp(), answer(event.getContext(), reply));
                    break;
                }
                case "createPin": {
                    NexiCreatePinEvent event = NexiCreatePinEvent.Companion.parse(args);
                    wallet.createPin(activity, event.getPin(), answer(event.getContext(), reply));
                    break;
                }
                case "login": {
                    NexiLoginEvent event = NexiLoginEvent.Companion.parse(args);
                    wallet.login(activity, event.getPin(), answer(event.getContext(), reply));
                    break;
                }
                case "logout": {
                    NexiLogoutRequestEvent event = NexiLogoutRequestEvent.Companion.parse(args);
                    wallet.logout(activity, answer(event.getContext(), reply));
                    break;
                }
                case "loginWithBiometrics": {
                    NexiLoginWithBiometricsEvent event = NexiLoginWithBiometricsEvent.Companion.parse(args);
                    // Looks up the platform view, then the fragment whose id matches the view's
                    // root view id. A missing view or fragment throws and answers
                    // INVALID_ARGUMENTS.
                    PlatformView view = PlatformViewRegistry.getInstance().getView(event.getViewId());
                    Fragment fragment = view == null ? null
                            : activity.getSupportFragmentManager().findFragmentById(view.getView().getId());
                    if (fragment == null) throw new Exception("viewId is not a fragment's view");
                    wallet.loginWithBiometrics(activity, fragment, answer(event.getContext(), reply));
                    break;
                }
                case "enableBiometric": {
                    NexiEnableBiometricEvent event = NexiEnableBiometricEvent.Companion.parse(args);
                    wallet.enableBiometric(activity, event.getPin(), answer(event.getContext(), reply));
                    break;
                }
                case "disableBiometric": {
                    NexiDisableBiometricEvent event = NexiDisableBiometricEvent.Companion.parse(args);
                    wallet.disableBiometric(activity, answer(event.getContext(), reply));
                    break;
                }
                case "getCards": {
                    NexiGetCardsEvent event = NexiGetCardsEvent.Companion.parse(args);
                    wallet.fetchCards(activity, answer(event.getContext(), reply));
                    break;
                }
                case "getCard": {
                    NexiGetCardEvent event = NexiGetCardEvent.Companion.parse(args);
                    // The card is fetched first: an unknown id answers the card-not-found error,
                    // otherwise Dart gets the card's map.
                    withCard(event.getContext(), event.getPaymentCardId(), reply, card -> reply.success(paymentCardToMap(card)));
                    break;
                }
                case "addPaymentCard": {
                    NexiAddPaymentCardEvent event = NexiAddPaymentCardEvent.Companion.parse(args);
                    WalletWebView webView = webView(event.getViewId());
                    // A view id that does not name a wallet web view answers the missing-web-view
                    // error without calling the bridge.
                    if (webView == null) fail(reply, missingWebViewResult(event.getContext()));
                    else wallet.addPaymentCard(webView, event.getAlias(), answer(event.getContext(), reply));
                    break;
                }
                case "editCardAlias": {
                    NexiEditCardAliasEvent event = NexiEditCardAliasEvent.Companion.parse(args);
                    // Editing needs the card object itself, so the id is resolved first and the
                    // edit runs with the found card on the main thread.
                    withCard(event.getContext(), event.getPaymentCardId(), reply,
                            card -> wallet.editCardAlias(activity, event.getAlias(), card, answer(event.getContext(), reply)));
                    break;
                }
                case "removePaymentCard": {
                    RemovePaymentCardEvent event = RemovePaymentCardEvent.Companion.getFactory().parse(args);
                    withCard(event.getContext(), event.getPaymentCardId(), reply,
                            card -> wallet.removePaymentCard(activity, card, answer(event.getContext(), reply)));
                    break;
                }
                case "getWallets": {
                    GetWalletsEvent event = GetWalletsEvent.Companion.getFactory().parse(args);
                    wallet.fetchAllEPurses(activity, answer(event.getContext(), reply));
                    break;
                }
                case "getWallet": {
                    NexiGetWalletEvent event = NexiGetWalletEvent.Companion.parse(args);
                    withEPurse(event.getContext(), event.getWalletId(), reply, ePurse -> reply.success(ePurseToMap(ePurse)));
                    break;
                }
                case "createWallet": {
                    NexiCreateWalletEvent event = NexiCreateWalletEvent.Companion.parse(args);
                    // The e-purse is named after its currency; the event carries no name.
                    wallet.createEPurse(activity, event.getCurrency().name(), event.getMerchantId(), event.getCurrency(),
                            answer(event.getContext(), reply));
                    break;
                }
                case "rechargeWalletWithCard": {
                    RechargeWalletWithCardEvent event = RechargeWalletWithCardEvent.Companion.getFactory().parse(args);
                    WalletWebView webView = webView(event.getViewId());
                    // Nested lookups, e-purse first and then the card. Each failure answers and
                    // ends the chain, so an unknown wallet id answers EPURSE_NOT_FOUND and no card
                    // is fetched.
                    if (webView == null) fail(reply, missingWebViewResult(event.getContext()));
                    else withEPurse(event.getContext(), event.getWalletId(), reply, ePurse ->
                            withCard(event.getContext(), event.getPaymentCardId(), reply, card ->
                                    wallet.rechargeEPurse(activity, ePurse, card, event.getAmount(), webView, answer(event.getContext(), reply))));
                    break;
                }
                case "rechargeWalletWithGooglePay": {
                    RechargeWalletWithGooglePayEvent event = RechargeWalletWithGooglePayEvent.Companion.getFactory().parse(args);
                    WalletWebView webView = webView(event.getViewId());
                    GPaySession session = gPaySession(event.getGooglePayButtonViewId());
                    // The web view is checked before the Google Pay session, and both must be
                    // present before the e-purse is fetched.
                    if (webView == null) fail(reply, missingWebViewResult(event.getContext()));
                    else if (session == null) fail(reply, nexiErrorResult(event.getContext(), NexiError.INVALID_GPAY_SESSION));
                    else withEPurse(event.getContext(), event.getWalletId(), reply, ePurse ->
                            wallet.rechargeEPurseWithGooglePay(activity, ePurse, event.getAmount(), webView, activity, session,
                                    event.getGooglePayDisplayName(), answer(event.getContext(), reply)));
                    break;
                }
                case "confirmGooglePay": {
                    ConfirmGooglePayEvent event = ConfirmGooglePayEvent.Companion.getFactory().parse(args);
                    GPaySession session = gPaySession(event.getGooglePayButtonViewId());
                    // Without a session from the Google Pay button view, the pending transaction
                    // is never fetched.
                    if (session == null) fail(reply, nexiErrorResult(event.getContext(), NexiError.INVALID_GPAY_SESSION));
                    else withPending(event.getContext(), event.getTransactionId(), reply, null, (transaction, card) ->
                            wallet.payWithGooglePay(activity, transaction, session, event.getGooglePayDisplayName(), activity,
                                    webView(event.getViewId()), PaymentCallbacks.googlePay(event, reply)));
                    break;
                }
                case "editPaymentCardAlias": {
                    // Pays the pending transaction with a card (see PaymentCallbacks).
                    EditPaymentCardAliasEvent event = EditPaymentCardAliasEvent.Companion.getFactory().parse(args);
                    // Passing the card id makes withPending also fetch the card and answer
                    // card-not-found if it is missing.
                    withPending(event.getContext(), event.getTransactionId(), reply, event.getPaymentCardId(), (transaction, card) ->
                            wallet.pay(activity, transaction, PaymentMethod.CARD, card, webView(event.getViewId()),
                                    PaymentCallbacks.cardPayment(event, reply)));
                    break;
                }
                case "editWalletAlias": {
                    // Same shape as editPaymentCardAlias: pays the pending transaction with the e-purse.
                    EditWalletAliasEvent event = EditWalletAliasEvent.Companion.getFactory().parse(args);
                    // A null card id skips the card fetch, so card is null here. This payment
                    // replies through answer rather than PaymentCallbacks.
                    withPending(event.getContext(), event.getTransactionId(), reply, null, (transaction, card) ->
                            wallet.pay(activity, transaction, PaymentMethod.EPURSE, null, webView(event.getViewId()),
                                    answer(event.getContext(), reply)));
                    break;
                }
                case "deleteUser": {
                    NexiDeleteUserEvent event = NexiDeleteUserEvent.Companion.parse(args);
                    wallet.deleteUser(activity, answer(event.getContext(), reply));
                    break;
                }
                default:
                    reply.notImplemented();
            }
        } catch (Exception e) {
            // Parse errors and checks that throw while dispatching, such as the biometric fragment
            // lookup, all answer INVALID_ARGUMENTS with the exception's message.
            reply.error("INVALID_ARGUMENTS", e.getMessage(), null);
        }
    }

    /** A known environment by its name; any other value is the host (and port) of the wallet backend. */
    static BaseEnvironment environment(String env) {
        // Names are compared ignoring case against the three known environments.
        for (NexiEnvironment known : new NexiEnvironment[]{NexiEnvironment.Integration.INSTANCE,
                NexiEnvironment.Staging.INSTANCE, NexiEnvironment.Production.INSTANCE})
            if (known.getEnvironmentName().equalsIgnoreCase(env)) return known;
        // Any other value is read as host or host:port, and only the part before the first colon
        // is listed, so "host:443" lists "host". A null env passes the loop and throws at split,
        // which answers INVALID_ARGUMENTS.
        return new CustomEnvironment(env, "custom", List.of(env.split(":")[0]));
    }

    private Object status(GalteroLoggerContext context) {
        // Combines enrollment, authentication and initialization in one bridge object; only
        // isEnrolled is given the activity.
        return new EnrollmentStatusEvent(context, wallet.isEnrolled(activity), wallet.isAuthenticated(),
                wallet.isInitialized()).toBridge();
    }

    private static WalletWebView webView(int viewId) {
        PlatformView view = PlatformViewRegistry.getInstance().getView(viewId);
        // Null when the id is unknown or names another kind of view; callers turn that into the
        // missing-web-view error.
        return view instanceof WebPlatformView ? ((WebPlatformView) view).webView : null;
    }

    private static GPaySession gPaySession(int viewId) {
        PlatformView view = PlatformViewRegistry.getInstance().getView(viewId);
        // Null unless the id names a Google Pay button view; the session is taken from that view's
        // fragment.
        return view instanceof GPayPlatformView ? ((GPayPlatformView) view).getFragment().getSession() : null;
    }

    private static Object paymentCardToMap(PaymentCard card) {
        return NexiMappingsKt.paymentCardToMap(card);
    }

    private static Object ePurseToMap(EPurse ePurse) {
        return NexiMappingsKt.ePurseToMap(ePurse);
    }

    private static void fail(MethodChannel.Result reply, ErrorResponse error) {
        // The error's status becomes the channel error code and its whole map becomes the details.
        reply.error(error.getStatus(), error.getMessage(), error.toMap());
    }

    /** Answers a bridge call: its cards and e-purses mapped for Dart, or the wallet error. */
    private static EventCallback answer(GalteroLoggerContext context, MethodChannel.Result reply) {
        return new EventCallback() {
            @Override
            public void onSuccess(Object result) {
                // Cards, e-purses and lists of them are converted to maps; any other result goes
                // to Dart unchanged.
                reply.success(toDart(result));
            }

            @Override
            public void onError(NexiError error) {
                // Each wallet error is turned into a response that carries the call's context.
                fail(reply, nexiErrorResult(context, error));
            }
        };
    }

    /**
     * Recursive, so a list of cards becomes a list of maps and nested lists are converted too.
     */
    private static Object toDart(Object result) {
        if (result instanceof PaymentCard) return paymentCardToMap((PaymentCard) result);
        if (result instanceof EPurse) return ePurseToMap((EPurse) result);
        if (result instanceof List) {
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) result) items.add(toDart(item));
            return items;
        }
        return result;
    }

    /**
     * Continuation run with the item that a lookup found.
     */
    private interface Then<T> {
        void run(T value);
    }

    /**
     * Continuation run with the pending transaction and the card, which is null when no card was
     * asked for.
     */
    private interface ThenPay {
        void run(NexiTransaction transaction, PaymentCard card);
    }

    /**
     * Whatever thread the fetch answers on, the continuation is posted to the main looper, so the
     * bridge call that follows starts there.
     */
    private void withCard(GalteroLoggerContext context, long id, MethodChannel.Result reply, Then<PaymentCard> then) {
        wallet.fetchCard(activity, id, new EventCallback() {
            @Override
            public void onSuccess(Object card) {
                // A null card with no error counts as not found.
                if (card == null) fail(reply, cardNotFoundResult(context));
                else main.post(() -> then.run((PaymentCard) card));
            }

            @Override
            public void onError(NexiError error) {
                fail(reply, nexiErrorResult(context, error));
            }
        });
    }

    /**
     * Same shape as withCard, but for e-purses.
     */
    private void withEPurse(GalteroLoggerContext context, long id, MethodChannel.Result reply, Then<EPurse> then) {
        wallet.fetchEPurse(activity, id, new EventCallback() {
            @Override
            public void onSuccess(Object ePurse) {
                // A null e-purse answers EPURSE_NOT_FOUND, whereas cards have their own not-found
                // result.
                if (ePurse == null) fail(reply, nexiErrorResult(context, NexiError.EPURSE_NOT_FOUND));
                else main.post(() -> then.run((EPurse) ePurse));
            }

            @Override
            public void onError(NexiError error) {
                fail(reply, nexiErrorResult(context, error));
            }
        });
    }

    /**
     * Fetches the pending transaction (and the card, when one is named) with the bridge's blocking
     * calls off the main thread, checks it is the one Dart names, and pays on the main thread.
     */
    private void withPending(GalteroLoggerContext context, long transactionId, MethodChannel.Result reply, Long cardId, ThenPay then) {
        // The single background thread runs lookups one at a time, so a second withPending waits
        // until the first one finishes.
        background.execute(() -> {
            try {
                // A null transaction throws at getTransactionId below and answers GENERIC_ERROR
                // through the catch.
                NexiTransaction transaction = NexiWalletBridge.getPendingTransactionSync(activity);
                PaymentCard card = cardId == null ? null : NexiWalletBridge.getCardSync(activity, cardId);
                // A pending transaction with a different id answers transaction-not-found; for
                // example, Dart names 7 while 9 is pending.
                if (transaction.getTransactionId() != transactionId) fail(reply, transactionNotFoundResult(context));
                else if (cardId != null && card == null) fail(reply, cardNotFoundResult(context));
                else main.post(() -> then.run(transaction, card));
            } catch (Exception e) {
                // A NexiException without an error, or any other exception, is reported as
                // GENERIC_ERROR.
                NexiError error = e instanceof NexiException ? ((NexiException) e).getError() : null;
                fail(reply, nexiErrorResult(context, error == null ? NexiError.GENERIC_ERROR : error));
            }
        });
    }

    /** Flutter takes results on the main thread only. */
    private MethodChannel.Result onMain(MethodChannel.Result result) {
        // Each method posts instead of calling directly, even when already on the main thread, so
        // a reply is delivered after the current message has finished.
        return new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                main.post(() -> result.success(value));
            }

            @Override
            public void error(String code, String message, Object details) {
                main.post(() -> result.error(code, message, details));
            }

            @Override
            public void notImplemented() {
                main.post(result::notImplemented);
            }
        };
    }
}
