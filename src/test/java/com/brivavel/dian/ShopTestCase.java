package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavel.dian.activity.BuyerActivity;
import com.brivavel.dian.activity.IncomeActivity;
import com.brivavel.dian.activity.LoginActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.activity.ProductActivity;
import com.brivavel.dian.utils.Prefs;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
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
        // the app's static state as a new process has it
        MainActivity.YEAR = 0;
        MainActivity.isChangeAll = false;
        LoginActivity.isError = false;
        ProductActivity.isUpdate = false;
        BuyerActivity.IS_UPDATE = false;
        IncomeActivity.isUpdate = false;
    }

    @After
    public void stopServer() {
        System.clearProperty("dian.server");
        server.stop();
        // without the setting, each request of the test goes to its address as the app names it
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BaseActivity.TAG)) {
            if (item.msg.startsWith(" api: ")) {
                assertTrue(item.msg, item.msg.startsWith(" api: https://"));
            }
        }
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

    /** Does what a pull up (or down) of the list does: the list refreshes and its listener is called. */
    @SuppressWarnings("unchecked")
    protected static void pull(PullToRefreshListView list, boolean up) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        list.setRefreshing(false);
        if (up) {
            listener.onPullUpToRefresh(list);
        } else {
            listener.onPullDownToRefresh(list);
        }
    }

    /**
     * A pull up that the backend does not answer, then one that it answers: the list of ten rows
     * gets its eleventh, so the failed page was asked for again.
     */
    protected void pullUpUnansweredThenAnswered(Activity activity, int listId) throws Exception {
        PullToRefreshListView list = activity.findViewById(listId);
        System.setProperty("dian.server", "http://127.0.0.1:1/");
        pull(list, true);
        System.setProperty("dian.server", "http://127.0.0.1:" + server.port() + "/");
        waitFor(() -> !list.isRefreshing());
        pull(list, true);
        waitFor(() -> rows(activity, listId) == 11);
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

    /** Adds A1 and B2, and orders of them: one paid, one unpaid (to 13700000003), one voided. */
    protected void addMixedOrders() throws Exception {
        String seller = session(SELLER, SELLER_PASS);
        addProduct(seller, "A1", 12.5, 100);
        addProduct(seller, "B2", 30, 100);
        String paid = addOrder(seller, BUYER, "A1", 12.5, 2);
        addOrder(seller, "13700000003", "B2", 30, 3);
        String voided = addOrder(seller, BUYER, "A1", 10, 1);
        call("payset", seller + "<orderid>" + paid + "</orderid><paysetsta>1</paysetsta>");
        call("orderset", seller + "<orderid>" + voided + "</orderid><delsta>1</delsta>");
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

    /** The device's media scanner, as far as starting the camera with a file Uri asks it: it gives the file's Uri back. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Takes an 800x600 photo, with that EXIF orientation, by the camera of the photo dialog that a click on the view opens. */
    protected static void takePhoto(Activity activity, int viewId, int orientation) throws Exception {
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        activity.findViewById(viewId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The picture at that address of the backend. */
    protected static Bitmap picture(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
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
