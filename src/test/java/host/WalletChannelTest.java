/*
 * Drives HostActivity's wallet channel through ScriptPlayer against the backend that the player's
 * WalletUser serves. It covers init, status, enrolment, PIN and biometric login, cards, e-purses,
 * payments and platform views. Every wallet call carries one context: start creates a logger task
 * and keeps its reply object as a "context" field, and call puts that field first in every
 * argument object. The WalletUser acts while the player waits for each answer: it supplies the OTP
 * the backend sent, types card details into the web view and asks for payments by amount. Each
 * test plays an empty script first, so it starts with fresh wallet state.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.lantalio.GPayPlatformView;
import app.lantalio.PlatformViewRegistry;
import app.lantalio.WebPlatformView;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.PaymentData;

/** The wallet jobs as Dart drives them through the wallet channel, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletChannelTest {
    /**
     * The PIN each enrolment creates and each successful login uses.
     */
    private static final String PIN = "123456";
    private final ScriptPlayer dart = new ScriptPlayer();
    private WalletUser person;
    /**
     * The "context": {...} fragment that every wallet call and the pay button's params carry.
     */
    private String context;

    @Before
    public void start() throws Exception {
        // Clears any payment result an earlier test set. With no result set, confirmGooglePay
        // answers NEXI_GPAY_CANCELED, as payWithACardAndWithGooglePayThenDeleteTheUser checks.
        PaymentsClient.setPaymentResult(null);
        dart.play(Collections.emptyList());
        person = dart.person;
        // newTask answers "reply {...}", and substring(6) keeps only the JSON object.
        String task = dart.call(HostActivity.LOGGER_CHANNEL, "newTask", "{\"taskId\": \"wallet\", \"attributes\": {}}");
        context = "\"context\": " + task.substring(6);
    }

    private String call(String method, String json) {
        // Builds {context, json}. An empty json leaves only the context; for example,
        // call("logout", "") sends {"context": {...}}.
        return dart.call(HostActivity.WALLET_CHANNEL, method, "{" + context + (json.isEmpty() ? "" : ", " + json) + "}");
    }

    private static void assertStarts(String prefix, String reply) {
        assertTrue(reply, reply.startsWith(prefix));
    }

    /**
     * String.matches needs the whole reply to match the pattern, not just a prefix.
     */
    private static void assertMatches(String pattern, String reply) {
        assertTrue(reply, reply.matches(pattern));
    }

    /**
     * Fails unless the reply is a success holding a JSON object, then parses the text after "reply
     * ".
     */
    private JsonObject object(String reply) {
        assertTrue(reply, reply.startsWith("reply {"));
        return JsonParser.parseString(reply.substring(6)).getAsJsonObject();
    }

    private JsonArray list(String reply) {
        assertTrue(reply, reply.startsWith("reply ["));
        return JsonParser.parseString(reply.substring(6)).getAsJsonArray();
    }

    private void init() {
        // Points the wallet at the host of the WalletUser's backend.
        assertEquals("reply null", call("init", "\"env\": \"" + person.backend.getHostname() + "\", \"appId\": \"app\""));
    }

    /**
     * Each step must reply null. The OTP is read from the backend after startEnrollment has made
     * it send one. Afterwards the status reports the user as enrolled and authenticated.
     */
    private void enrolWithPin() {
        init();
        assertEquals("reply null", call("startEnrollment", ""));
        assertEquals("reply null", call("verifyOtp", "\"otp\": \"" + person.sentOtp() + "\""));
        assertEquals("reply null", call("createPin", "\"pin\": \"" + PIN + "\""));
    }

    /**
     * Creates a platform view, expects its id back, and returns that id for use as a viewId
     * argument.
     */
    private int view(int id, String type, String params) {
        assertEquals("reply " + id, dart.call("flutter/platform_views", "create",
                "{\"id\": " + id + ", \"viewType\": \"" + type + "\", \"params\": " + params + "}"));
        return id;
    }

    private int webView() {
        // Always uses id 10. Tests create it again for each call that needs a web view.
        return view(10, HostActivity.WEB_VIEW, "{}");
    }

    private int gPayButton() {
        // Id 11, with the shared context and a merchant id as creation params.
        return view(11, HostActivity.GPAY_VIEW, "{" + context + ", \"merchantId\": \"merchant-7\"}");
    }

    /**
     * Sets the PaymentData that PaymentsClient hands back next, as if the user had chosen a card
     * in the sheet.
     */
    private static void userPicksACardInTheGooglePaySheet() {
        PaymentsClient.setPaymentResult(PaymentData.fromJson("{\"apiVersion\":2,\"apiVersionMinor\":0,\"paymentMethodData\":{\"description\":"
                + "\"Visa 1111\",\"info\":{\"cardNetwork\":\"VISA\",\"cardDetails\":\"1111\"},\"tokenizationData\":"
                + "{\"type\":\"PAYMENT_GATEWAY\",\"token\":\"tok\"}}}"));
    }

    /**
     * The person types the PAN with expiry 12/40. Adding the card then goes through a fresh web
     * view and returns the new paymentCardId.
     */
    private long addCard(String alias, String pan) {
        person.typeCard(pan, "12/40");
        return object(call("addPaymentCard", "\"alias\": \"" + alias + "\", \"viewId\": " + webView())).get("paymentCardId").getAsLong();
    }

    @Test
    public void initVersionAndStatusBeforeAndAfterEnrolment() {
        // Before init the status query still answers: it reports not initialized and echoes the
        // context. substring(11) drops the leading `"context": `, which is 11 characters.
        JsonObject unconfigured = object(call("walletStatusQuery", ""));
        assertFalse(unconfigured.get("isInitialized").getAsBoolean());
        assertEquals(context.substring(11), unconfigured.get("context").toString());
        init();
        // version answers with a quoted string that starts with a digit.
        assertMatches("reply \"\\d.*", call("version", ""));
        JsonObject before = object(call("walletStatusRequest", ""));
        assertTrue(before.get("isInitialized").getAsBoolean());
        assertFalse(before.get("isEnrolled").getAsBoolean());
        enrolWithPin();
        JsonObject after = object(call("walletStatusRequest", ""));
        assertTrue(after.get("isEnrolled").getAsBoolean());
        assertTrue(after.get("isAuthenticated").getAsBoolean());
    }

    @Test
    public void enrolmentPinLoginLogoutAndABadPin() {
        enrolWithPin();
        // Logging in again within the session that enrolment opened is refused with an auth-level
        // error. reopenApp clears the in-memory access token, so the next login is checked against
        // the PIN.
        assertStarts("error NEXI_INCOMPATIBLE_USER_AUTH_LEVEL ", call("login", "\"pin\": \"" + PIN + "\""));
        dart.reopenApp();
        assertStarts("error NEXI_WRONG_CREDENTIALS ", call("login", "\"pin\": \"000000\""));
        assertEquals("reply null", call("login", "\"pin\": \"" + PIN + "\""));
        assertTrue(object(call("walletStatusQuery", "")).get("isAuthenticated").getAsBoolean());
        // Logout ends the session and, as checked below, also leaves the user no longer enrolled.
        assertEquals("reply null", call("logout", ""));
        JsonObject out = object(call("walletStatusQuery", ""));
        assertFalse(out.get("isAuthenticated").getAsBoolean());
        assertFalse(out.get("isEnrolled").getAsBoolean());
    }

    @Test
    public void biometricsEnableLoginThroughAFragmentViewAndDisable() {
        enrolWithPin();
        assertEquals("reply null", call("enableBiometric", "\"pin\": \"" + PIN + "\""));
        dart.reopenApp();
        // Biometric login needs a view id, so a blank fragment view (id 12) is created to host it.
        int blank = view(12, HostActivity.BLANK_VIEW, "{}");
        String login = "\"viewId\": " + blank;
        assertEquals("reply null", call("loginWithBiometrics", login));
        assertEquals("reply null", call("disableBiometric", ""));
        dart.reopenApp();
        // After disabling, biometric login is refused. An unknown view id such as 99 is an
        // argument error instead.
        assertStarts("error NEXI_BIOMETRIC_UNLOCK_NOT_ENABLED ", call("loginWithBiometrics", login));
        assertStarts("error INVALID_ARGUMENTS ", call("loginWithBiometrics", "\"viewId\": 99"));
    }

    @Test
    public void cardsListedFetchedAddedThroughTheWebViewRenamedAndRemoved() {
        enrolWithPin();
        // With no view 77 created, adding a card fails. The error details start with a JSON
        // object.
        assertStarts("error NEXI_WEB_VIEW_MISSING Missing NEXI web view {", call("addPaymentCard", "\"alias\": \"Work\", \"viewId\": 77"));
        long work = addCard("Work", "4111111111111111");
        long home = addCard("Home", "5500000000000004");
        JsonArray cards = list(call("getCards", ""));
        assertEquals(2, cards.size());
        // The first entry reports VISA, the network of the 4111 number that was added first.
        assertEquals("VISA", cards.get(0).getAsJsonObject().get("circuit").getAsString());
        assertEquals("Home", object(call("getCard", "\"paymentCardId\": " + home)).get("cardAlias").getAsString());
        // Card id 1 does not exist. Its error details must contain the text WalletChannel.
        String missing = call("getCard", "\"paymentCardId\": 1");
        assertTrue(missing, missing.startsWith("error NEXI_CARD_NOT_FOUND Payment card not found {"));
        assertTrue(missing, missing.contains("WalletChannel"));
        assertEquals("reply null", call("editCardAlias", "\"alias\": \"Office\", \"paymentCardId\": " + work));
        assertEquals("reply null", call("removePaymentCard", "\"paymentCardId\": " + home));
        cards = list(call("getCards", ""));
        assertEquals(1, cards.size());
        assertEquals("Office", cards.get(0).getAsJsonObject().get("cardAlias").getAsString());
    }

    @Test
    public void ePursesListedFetchedCreatedAndRechargedWithACardAndWithGooglePay() {
        enrolWithPin();
        long card = addCard("Card", "4111111111111111");
        JsonObject purse = object(call("createWallet", "\"merchantId\": " + WalletUser.MERCHANT + ", \"currency\": \"EUR\""));
        assertEquals("EUR", purse.get("currency").getAsString());
        long id = purse.get("walletId").getAsLong();
        // A lower-case currency code is refused.
        assertStarts("error NEXI_INVALID_CURRENCY ", call("createWallet", "\"merchantId\": 7, \"currency\": \"eur\""));
        assertStarts("error NEXI_EPURSE_NOT_FOUND ", call("getWallet", "\"walletId\": 1"));
        // Recharging 1500 by card and then 500 through the pay button leaves the e-purse with
        // 2000. The sheet result has to be set before the second recharge.
        assertEquals("reply null", call("rechargeWalletWithCard", "\"viewId\": " + webView() + ", \"walletId\": " + id
                + ", \"amount\": 1500, \"paymentCardId\": " + card));
        assertEquals(1500, object(call("getWallet", "\"walletId\": " + id)).get("amount").getAsLong());
        userPicksACardInTheGooglePaySheet();
        assertEquals("reply null", call("rechargeWalletWithGooglePay", "\"viewId\": " + webView() + ", \"walletId\": " + id
                + ", \"amount\": 500, \"googlePayButtonViewId\": " + gPayButton() + ", \"googlePayDisplayName\": \"Vending\""));
        assertEquals(2000, list(call("getWallets", "")).get(0).getAsJsonObject().get("amount").getAsLong());
    }

    @Test
    public void payWithACardAndWithGooglePayThenDeleteTheUser() {
        enrolWithPin();
        long card = addCard("Card", "4111111111111111");
        // asksPayment returns the id of the transaction the backend created for 250.
        long byCard = person.asksPayment(250);
        String pay = "\"viewId\": " + webView() + ", \"transactionId\": ";
        // An unknown transaction (id + 1) and an unknown card (id 1) are both refused. The right
        // pair pays, and a second attempt finds no pending transaction.
        assertStarts("error NEXI_TRANSACTION_NOT_FOUND ", call("editPaymentCardAlias", pay + (byCard + 1) + ", \"paymentCardId\": " + card));
        assertStarts("error NEXI_CARD_NOT_FOUND ", call("editPaymentCardAlias", pay + byCard + ", \"paymentCardId\": 1"));
        assertEquals("reply null", call("editPaymentCardAlias", pay + byCard + ", \"paymentCardId\": " + card));
        assertStarts("error NEXI_NO_PENDING_TRANSACTION ", call("editPaymentCardAlias", pay + byCard + ", \"paymentCardId\": " + card));

        long byGooglePay = person.asksPayment(300);
        String confirm = pay + byGooglePay + ", \"googlePayDisplayName\": \"Vending\", \"googlePayButtonViewId\": ";
        // View 98 is not a pay button, so there is no valid session. A real button with no payment
        // result set is canceled. Once the sheet has a result, the payment goes through.
        assertStarts("error NEXI_INVALID_GPAY_SESSION ", call("confirmGooglePay", confirm + "98"));
        assertStarts("error NEXI_GPAY_CANCELED ", call("confirmGooglePay", confirm + gPayButton()));
        userPicksACardInTheGooglePaySheet();
        assertEquals("reply null", call("confirmGooglePay", confirm + gPayButton()));

        // Deleting the user leaves the wallet no longer enrolled.
        assertEquals("reply null", call("deleteUser", ""));
        assertFalse(object(call("walletStatusQuery", "")).get("isEnrolled").getAsBoolean());
    }

    @Test
    public void platformViewsAreCreatedAndTheGooglePayButtonTapReachesDart() throws Exception {
        int webView = webView(), gPayButton = gPayButton();
        WebPlatformView web = (WebPlatformView) PlatformViewRegistry.getInstance().getView(webView);
        GPayPlatformView button = (GPayPlatformView) PlatformViewRegistry.getInstance().getView(gPayButton);
        assertTrue(button.getFragment().isAdded());
        assertTrue(button.getFragment().getSession() != null);
        // Clicking the button inside the view must make the app send Dart an
        // EVENT_TYPE_GPAY_BUTTON_TAP event. await fails if the event has not arrived after 1000
        // looper rounds.
        button.getView().findViewById(0x7f0900cd).performClick();
        dart.await("EVENT_TYPE_GPAY_BUTTON_TAP");

        // Each dispose replies null and unregisters the view. The web view's WebView must be
        // destroyed and the button's fragment removed.
        for (int id : new int[] {webView, gPayButton}) {
            assertEquals("reply null", dart.call("flutter/platform_views", "dispose", "{\"id\": " + id + "}"));
            assertNull(PlatformViewRegistry.getInstance().getView(id));
        }
        assertTrue(shadowOf(web.webView).wasDestroyCalled());
        assertFalse(button.getFragment().isAdded());
    }

    @Test
    public void badArgumentsAndUnknownMethods() {
        // A missing env and a non-numeric viewId give exact INVALID_ARGUMENTS messages. An unknown
        // method answers not implemented.
        assertEquals("error INVALID_ARGUMENTS env is invalid.", call("init", "\"appId\": \"app\""));
        assertEquals("error INVALID_ARGUMENTS viewId is not valid", call("addPaymentCard", "\"alias\": \"a\", \"viewId\": \"x\""));
        assertEquals("not implemented", call("fly", ""));
    }
}
