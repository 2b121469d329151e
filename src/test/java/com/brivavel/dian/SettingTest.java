package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.View;

import com.brivavel.dian.activity.AboutActivity;
import com.brivavel.dian.activity.LoginActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.activity.SettingActivity;
import com.brivavel.dian.utils.Prefs;

import org.junit.Test;

public class SettingTest extends ShopTestCase {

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
        settings.findViewById(R.id.textView20).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_warning).getVisibility());

        type(settings, R.id.edt_company, "明华商贸");
        type(settings, R.id.edt_name, "张小明");
        takePhoto(settings, R.id.img_pro, ExifInterface.ORIENTATION_ROTATE_90);
        settings.findViewById(R.id.textView20).performClick();
        next(settings, MainActivity.class);
        assertEquals("张小明", Prefs.getValueString(settings, "name"));
        assertEquals("明华商贸", call("login", "<mobileno>" + SELLER + "</mobileno><password>" + SELLER_PASS + "</password>").getString("company"));
        Bitmap sent = picture(Prefs.getValueString(settings, "portrait"));
        assertEquals(375, sent.getWidth());
        assertEquals(500, sent.getHeight());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        SettingActivity settings = openSettings();
        String session = appSession(settings);
        settings.findViewById(R.id.btnActive).performClick();
        next(settings, LoginActivity.class);
        assertEquals("", Prefs.getValueString(settings, "token"));
        assertEquals("tokenerror", call("getprosall", session).getString("error"));
    }

    @Test
    public void aboutShowsTheShopsText() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btnAbout).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        waitFor(() -> text(about, R.id.tv_about).length() > 0);
        assertTrue(text(about, R.id.tv_about).startsWith("店管家帮助商家记录产品、订单、买家和收入。\n联系我们"));
    }
}
