package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavel.dian.activity.LoginActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.utils.Prefs;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import shop.ShopServer;

/**
 * Runs the app against the backend stand-in in stubs/, started here on a free port and named to the
 * app by the dian.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    protected static final String SELLER = "13800000001";
    protected static final String SELLER_PASS = "123456";
    protected static final String BUYER = "13900000002";
    protected static final String BUYER_PASS = "654321";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0, Paths.get("stubs/backend/shop/seed.properties"));
        System.setProperty("dian.server", "http://127.0.0.1:" + server.port() + "/");
        MainActivity.YEAR = 0;
    }

    @After
    public void stopServer() {
        System.clearProperty("dian.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds, while requests finish on their threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity that from starts, checks its class and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Does what a pull up (or down) of the list does. */
    @SuppressWarnings("unchecked")
    protected static void pull(PullToRefreshListView list, boolean up) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        if (up) {
            listener.onPullUpToRefresh(list);
        } else {
            listener.onPullDownToRefresh(list);
        }
    }

    /** The adapter that the activity put in a list view, under what the list wraps it in. */
    protected static ListAdapter adapter(Activity activity, int id) {
        View view = activity.findViewById(id);
        ListAdapter adapter = view instanceof PullToRefreshListView
                ? ((PullToRefreshListView) view).getRefreshableView().getAdapter() : ((ListView) view).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected static int rows(Activity activity, int id) {
        return adapter(activity, id).getCount();
    }

    protected static View row(Activity activity, int id, int position) {
        return adapter(activity, id).getView(position, null, (ViewGroup) activity.findViewById(id));
    }

    /** Adds a product of the session's seller; its id. */
    protected int addProduct(String session, String model, double price, int stock) throws Exception {
        call("addpro", session + "<proname>产品" + model + "</proname><model>" + model + "</model><price>" + price
                + "</price><propic></propic><stock>" + stock + "</stock><remarks>备注</remarks>");
        return call("getprosall", session).getJSONArray("prolist").length();
    }

    /** Adds the product A1 and n unpaid orders of it. */
    protected void addOrders(int n) throws Exception {
        String seller = session(SELLER, SELLER_PASS);
        addProduct(seller, "A1", 12.5, 100);
        for (int i = 0; i < n; i++) {
            addOrder(seller, BUYER, "A1", 12.5, 2);
        }
    }

    /** Adds an order of count units of the model for the buyer; its id. */
    protected String addOrder(String session, String buyer, String model, double price, int count) throws Exception {
        return call("addorder", session + "<ctmobileno>" + buyer + "</ctmobileno><ctname>李娜</ctname><prolist><model>" + model
                + "</model><price>" + price + "</price><procount>" + count + "</procount><remarks>快递</remarks></prolist>").getString("orderid");
    }

    /** The app from its start, logged in through its login screen. */
    protected MainActivity startLoggedIn(String mobile, String password) {
        return loggedIn(mobile, password).get();
    }

    protected ActivityController<MainActivity> loggedIn(String mobile, String password) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.imgUser).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.edt_names, mobile);
        type(login, R.id.edt_pass, password);
        login.findViewById(R.id.btn_login).performClick();
        return nextController(login, MainActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until a message dialog shows, and gives it. */
    protected static AlertDialog alert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    /** Calls the backend directly, as another client would; the answer's first object. */
    protected JSONObject call(String api, String inner) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + api + ".asp").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<xml><" + api + ">" + inner + "</" + api + "></xml>").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONArray(body.toString("UTF-8")).getJSONObject(0);
    }

    /** The mobileno and token tags of the app's own session. */
    protected static String appSession(Context context) {
        return "<mobileno>" + Prefs.getValueString(context, "mobile") + "</mobileno><token>" + Prefs.getValueString(context, "token") + "</token>";
    }

    /** The mobileno and token tags of a fresh session of that account. */
    protected String session(String mobile, String password) throws Exception {
        String token = call("login", "<mobileno>" + mobile + "</mobileno><password>" + password + "</password>").getString("token");
        return "<mobileno>" + mobile + "</mobileno><token>" + token + "</token>";
    }
}
