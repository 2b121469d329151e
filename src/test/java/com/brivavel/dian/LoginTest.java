/*
 * Robolectric tests of LoginActivity against the test backend: the stored session, local and
 * server-side errors, retrying, a temporary password, the terms page and a stale session. Each
 * test reaches the login screen through MainActivity, either while logged out or through
 * startLoggedIn.
 */
package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brivavel.dian.activity.LoginActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.activity.OrderListActivity;
import com.brivavel.dian.activity.TermActivity;
import com.brivavel.dian.utils.Prefs;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

public class LoginTest extends ShopTestCase {

    /**
     * While logged out, tapping the order entry leads to LoginActivity.
     */
    private LoginActivity openLogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.layoutOrder).performClick();
        return next(main, LoginActivity.class);
    }

    @Test
    public void loginStoresTheSessionAndOpensTheDashboard() {
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        // A successful login leaves the mobile number, the name and a non-empty token in Prefs.
        assertEquals(SELLER, Prefs.getValueString(main, "mobile"));
        assertEquals("张明", Prefs.getValueString(main, "name"));
        assertTrue(Prefs.getValueString(main, "token").length() > 0);
    }

    @Test
    public void anEmptyFieldShowsTheWarningAndSendsNothing() {
        // Only the phone is filled in, so the password field is empty.
        LoginActivity login = openLogin();
        type(login, R.id.edt_names, SELLER);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_warning).getVisibility());
        // The warning is shown in place and no dialog opens.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBadPhoneShowsADialog() {
        LoginActivity login = openLogin();
        // A ten-digit number is rejected with a dialog before any login answer is shown.
        type(login, R.id.edt_names, "3800000001");
        type(login, R.id.edt_pass, SELLER_PASS);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确手机号码", message(alert()));
    }

    @Test
    public void aWrongPasswordShowsTheRetryDialogAndRetrySendsAgain() {
        LoginActivity login = openLogin();
        type(login, R.id.edt_names, SELLER);
        type(login, R.id.edt_pass, "000000");
        login.findViewById(R.id.btn_login).performClick();
        android.support.v7.app.AlertDialog retry = alert();
        assertEquals("手机号码或密码错误", message(retry));
        assertEquals("重试", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The password is corrected before Retry is pressed, yet the same error comes back. So
        // Retry sends the request again with what it first sent, not with the edited field.
        type(login, R.id.edt_pass, SELLER_PASS);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for an alert other than the first, to be sure a second answer arrived.
        waitFor(() -> ShadowDialog.getLatestDialog() != retry && alert() != retry);
        assertEquals("手机号码或密码错误", message(alert()));
    }

    @Test
    public void forgotPasswordConfirmsThenSetsATemporaryPassword() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.edt_names, SELLER);
        login.findViewById(R.id.tv_find_password).performClick();
        // The positive button confirms the reset request.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "临时密码已发送到您的手机".equals(ShadowToast.getTextOfLatestToast()));
        // After the reset, the old password no longer works: login returns status "false".
        assertEquals("false", call("login", "<mobileno>" + SELLER + "</mobileno><password>" + SELLER_PASS + "</password>").getString("status"));
    }

    @Test
    public void theTermsLinkShowsTheServersTerms() {
        LoginActivity login = openLogin();
        TextView term = login.findViewById(R.id.tv_term);
        // The terms text must carry exactly one clickable span, which opens TermActivity.
        ClickableSpan[] links = ((Spanned) term.getText()).getSpans(0, term.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(term);
        TermActivity terms = next(login, TermActivity.class);
        waitFor(() -> text(terms, R.id.tv_term).length() > 0);
        // The terms come from the server, so the test waits for the text before checking its
        // beginning.
        assertTrue(text(terms, R.id.tv_term).startsWith("一、本应用为商家管理产品、订单和收入的工具。\n二、"));
    }

    @Test
    public void termsThatGetNoAnswerOfferARetry() throws Exception {
        LoginActivity login = openLogin();
        // The port is kept so the server can restart where the app already sends its requests.
        int port = server.port();
        server.stop();
        TextView term = login.findViewById(R.id.tv_term);
        ((Spanned) term.getText()).getSpans(0, term.length(), ClickableSpan.class)[0].onClick(term);
        TermActivity terms = next(login, TermActivity.class);
        // With the server stopped, loading the terms fails and a Retry dialog appears.
        android.support.v7.app.AlertDialog retry = alert();
        assertEquals("Retry", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // After the restart, pressing Retry must load the terms.
        server = ShopServer.start(port, Paths.get("stubs/backend/shop/seed.properties"));
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(terms, R.id.tv_term).length() > 0);
    }

    @Test
    public void aStaleSessionClearsTheUserAndOpensLogin() throws Exception {
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        // Opening another session for the same seller from the test makes the app's stored session
        // stale.
        session(SELLER, SELLER_PASS);
        main.findViewById(R.id.layoutOrder).performClick();
        OrderListActivity orders = next(main, OrderListActivity.class);
        // The order list, which has a stale session, sends the user to login with the token and
        // mobile cleared and LoginActivity.isError set.
        next(orders, LoginActivity.class);
        assertEquals("", Prefs.getValueString(orders, "token"));
        assertEquals("", Prefs.getValueString(orders, "mobile"));
        assertTrue(LoginActivity.isError);
    }
}
