/*
 * Drives the settings screen opened from the logged-in dashboard's user icon: saving the profile
 * with a photo, keeping markup as text, a gallery pick that cannot be resolved, logout and the
 * about page. Results are checked in the app's preferences and through direct backend calls.
 */
package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.brivavel.dian.activity.AboutActivity;
import com.brivavel.dian.activity.LoginActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.activity.SettingActivity;
import com.brivavel.dian.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends ShopTestCase {

    /**
     * On a logged-in dashboard the user icon opens settings, whereas loggedIn clicks it while
     * logged out to reach the login screen.
     */
    private SettingActivity openSettings() {
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        main.findViewById(R.id.imgUser).performClick();
        return next(main, SettingActivity.class);
    }

    @Test
    public void theProfileIsSavedWithAnUprightPhoto() throws Exception {
        SettingActivity settings = openSettings();
        assertEquals("张明", text(settings, R.id.edt_name));
        type(settings, R.id.edt_company, "");
        // textView20 saves the profile; with the company empty it shows the warning.
        settings.findViewById(R.id.textView20).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_warning).getVisibility());

        type(settings, R.id.edt_company, "明华商贸");
        type(settings, R.id.edt_name, "张小明");
        // The 800x600 photo is tagged as turned 90 degrees, so the uploaded picture must be turned
        // upright.
        takePhoto(settings, R.id.img_pro, ExifInterface.ORIENTATION_ROTATE_90);
        settings.findViewById(R.id.textView20).performClick();
        next(settings, MainActivity.class);
        assertEquals("张小明", Prefs.getValueString(settings, "name"));
        assertEquals("明华商贸", call("login", "<mobileno>" + SELLER + "</mobileno><password>" + SELLER_PASS + "</password>").getString("company"));
        Bitmap sent = picture(Prefs.getValueString(settings, "portrait"));
        assertEquals(375, sent.getWidth());
        // Turned upright it is 600x800, then scaled by 0.625 to 375x500, the product photo's size
        // with its sides swapped.
        assertEquals(500, sent.getHeight());
    }

    /**
     * A name and password with < > & must be stored exactly as typed; the later login with the
     * same password proves it by reaching the dashboard.
     */
    @Test
    public void markupInTheProfileAndPasswordIsKeptAsText() {
        SettingActivity settings = openSettings();
        type(settings, R.id.edt_name, "张<明> & 子");
        type(settings, R.id.edt_pass, "a<b>&c");
        settings.findViewById(R.id.textView20).performClick();
        next(settings, MainActivity.class);
        assertEquals("张<明> & 子", Prefs.getValueString(settings, "name"));

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edt_names, SELLER);
        type(login, R.id.edt_pass, "a<b>&c");
        login.findViewById(R.id.btn_login).performClick();
        next(login, MainActivity.class);
    }

    @Test
    public void aGalleryPictureThatCannotBeFoundChangesNothing() {
        SettingActivity settings = openSettings();
        // Registers MediaScanner, whose query returns null, so the picked content Uri cannot be
        // resolved.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        settings.findViewById(R.id.img_pro).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The save control stays hidden, so nothing counts as changed.
        assertEquals(View.GONE, settings.findViewById(R.id.textView20).getVisibility());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        SettingActivity settings = openSettings();
        String session = appSession(settings);
        settings.findViewById(R.id.btnActive).performClick();
        next(settings, LoginActivity.class);
        // Logout empties the saved token, and the backend rejects the old session with tokenerror.
        assertEquals("", Prefs.getValueString(settings, "token"));
        assertEquals("tokenerror", call("getprosall", session).getString("error"));
    }

    @Test
    public void aboutShowsTheShopsText() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btnAbout).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        // The about text loads after the screen opens, hence the wait.
        waitFor(() -> text(about, R.id.tv_about).length() > 0);
        assertTrue(text(about, R.id.tv_about).startsWith("店管家帮助商家记录产品、订单、买家和收入。\n联系我们"));
    }
}
