/*
 * Shared base for the app's screens: it posts XML requests through DataLoader and turns JSON
 * replies into calls to overridable hooks, lets the user pick a photo from the camera or gallery
 * and delivers a processed bitmap to a hook, and provides login, date, phone-number and navigation
 * helpers. Subclasses call postData and override getResponse (which is told which api answered),
 * getError and getBitmap; the base versions do nothing. A tokenerror reply to postData clears the
 * stored profile and opens LoginActivity. Lifecycle callbacks record paused and stopped flags
 * under the activity's own monitor.
 */
package com.brivavel.dian;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.brivavel.dian.activity.LoginActivity;
import com.brivavel.dian.common.Define;
import com.brivavel.dian.network.DataLoader;
import com.brivavel.dian.network.StringRequestCallback;
import com.brivavel.dian.utils.BitmapUtils;
import com.brivavel.dian.utils.NSDialog;
import com.brivavel.dian.utils.Prefs;
import com.rey.material.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Distinct request codes let onActivityResult tell camera results apart from gallery results.
     */
    private static int PICK_IMAGE_FROM_CAMERA_REQUEST_CODE = 1001;
    private static int PICK_IMAGE_FROM_GALLERY_REQUEST_CODE = 1002;

    private boolean isPaused;
    private boolean isStopped;
    /**
     * Set when the camera is launched and read back in onActivityResult, which takes the photo
     * from this path rather than from the result Intent.
     */
    private Uri uri_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void postData(final boolean isShowToast, final String method, final boolean isShowLoading, final BaseActivity activity, final String api, final String xml) {
        Log.d(TAG, " api: " + api);
        // The reply must be a JSON array whose first object has "status" and may have "error"; a
        // missing status throws JSONException, which ends in getError.
        DataLoader.postAPI(method, isShowLoading, BaseActivity.this, api, xml, new StringRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response: " + response);
                try {
                    JSONObject object = new JSONArray(response).getJSONObject(0);
                    String status = object.getString("status");
                    String error = "";
                    if (object.has("error")) {
                        error = object.getString("error");
                        // Invalid session: clear stored user data and go back to login
                        if (error.equalsIgnoreCase("tokenerror")){
                            Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
                            // All eight stored profile keys, token included, are blanked, so
                            // isLogged returns false afterwards.
                            Prefs.setValueString(getApplicationContext(), "token", "");
                            Prefs.setValueString(getApplicationContext(), "mobile", "");
                            Prefs.setValueString(getApplicationContext(), "name", "");
                            Prefs.setValueString(getApplicationContext(), "company", "");
                            Prefs.setValueString(getApplicationContext(), "address", "");
                            Prefs.setValueString(getApplicationContext(), "portrait", "");
                            Prefs.setValueString(getApplicationContext(), "bank", "");
                            Prefs.setValueString(getApplicationContext(), "pass", "");
                            Intent intent = new Intent(BaseActivity.this ,	LoginActivity.class);
                            startActivity(intent);
                            LoginActivity.isError = true;
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                            // Returning here skips the status checks, so neither getResponse nor
                            // getError runs for an invalid session.
                            return;
                        }
                    }

                    // Only "success" and "false" (in any case) are handled; any other status value
                    // calls no hook and shows no dialog.
                    if (status.equalsIgnoreCase("success")) {
                        getResponse(object, api);
                        // The toast text is the error field, or an empty string when the reply has
                        // none.
                        if (isShowToast){
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    } else if (status.equalsIgnoreCase("false")) {
                        // getError runs before the dialog; Retry resends the identical request
                        // through postData, so repeated failures keep reopening the dialog.
                        getError();
                        NSDialog.showDialog(BaseActivity.this, error, getString(R.string.txt_retry), getString(R.string.txt_cancel), new NSDialog.OnDialogClick() {
                            @Override
                            public void onPositive() {
                                postData(isShowToast, method, isShowLoading, activity, api, xml);
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getError();
                }
            }

            @Override
            public void onError(int statusCode, String responseString) {
                // Network-level failures only notify the subclass; no dialog is shown here.
                getError();
            }
        });

    }

    /**
     * Hook called when a postData request fails: status "false", an unparseable reply or a network
     * error.
     */
    protected void getError() {

    }

    /**
     * Receives the first reply object of a successful request; api is the same URL given to
     * postData, so a subclass with several requests compares it to tell them apart.
     */
    protected void getResponse(JSONObject response, String api) {

    }

    public void choosePhoto(){
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_choose_photo);

        final Button btnCamera = (Button) dialog.findViewById(R.id.btn_camera);
        final Button btnGallery = (Button) dialog.findViewById(R.id.btn_gallery);

        btnCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The target Uri is stored in the field before the camera launches so that
                // onActivityResult can find the photo.
                uri_image = BitmapUtils.getOutputMediaFileUri();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_image);
                startActivityForResult(intent, PICK_IMAGE_FROM_CAMERA_REQUEST_CODE);
                dialog.dismiss();
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Picks from the external MediaStore images; the returned content Uri is resolved
                // to a file path in onActivityResult.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, PICK_IMAGE_FROM_GALLERY_REQUEST_CODE);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only offers navigation to LoginActivity; unlike the tokenerror path, it does not clear
     * stored prefs.
     */
    public void requireLogin() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_require_login);

        final Button btnLogin = (Button) dialog.findViewById(R.id.btn_login);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is only logged; it matches neither picker code.
        if (requestCode == 0) {
            Log.d("log", "cancel image");
        }

        if (requestCode == PICK_IMAGE_FROM_CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A null or empty path skips delivery, so getBitmap is not called.
                if (uri_image != null && uri_image.getPath() != null && uri_image.getPath().length() > 0) {
                    // Same BitmapUtils chain as the gallery branch: sampled decode, resize, then
                    // rotateImage with the file path; the result goes to getBitmap.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromPath(uri_image.getPath(), 700, 700);
                    bitmap = BitmapUtils.getResizedBitmap(bitmap, 500);
                    Bitmap bm = BitmapUtils.rotateImage(uri_image.getPath(), bitmap);
                    getBitmap(bm);
                }
            }
        } else if (requestCode == PICK_IMAGE_FROM_GALLERY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Resolves the content Uri to a file path from the MediaStore DATA column of the
                // first row; the cursor is closed whether or not a row exists.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }

                // Paths containing ".gif" are skipped, as are empty or unresolved paths; the path
                // is logged either way.
                if (picturePath != null && picturePath.length() > 0 && !picturePath.contains(".gif")) {
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromPath(picturePath, 700, 700);
                    bitmap = BitmapUtils.getResizedBitmap(bitmap, 500);
                    Bitmap bm = BitmapUtils.rotateImage(picturePath, bitmap);
                    getBitmap(bm);
                }
                Log.d("photo upload",  "image path: " + picturePath);
            }
        }
    }

    protected void getBitmap(Bitmap bm) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flags are written under the activity's monitor, the same lock the synchronized isPaused
        // and isStopped use; notifyAll wakes any thread waiting on this object once the screen
        // starts again.
        synchronized (this) {
            isStopped = false;
            notifyAll();
        }
    }

    /**
     * onStop and onPause only set their flag, without notifyAll; waiting threads are woken only by
     * onStart and onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        synchronized (this) {
            isStopped = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized (this) {
            isPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        synchronized (this) {
            isPaused = false;
            notifyAll();
        }
    }

    /**
     * Synchronized so that another thread reads the latest lifecycle value.
     */
    public synchronized boolean isPaused() {
        return isPaused;
    }

    public synchronized boolean isStopped() {
        return isStopped;
    }

    public boolean isLogged(){
        // Logged in means a non-empty stored token, which the tokenerror path blanks.
        if (Prefs.getValueString(this, "token").length() == 0){
            return false;
        } else{
            return true;
        }
    }

    public boolean checkToday() {
        Calendar mCalendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = format.format(mCalendar.getTime());

        // True only when both FROM_DATE and TO_DATE equal today's date as yyyy-MM-dd in the
        // default time zone, compared ignoring case.
        if (Define.FROM_DATE.equalsIgnoreCase(currentDate) && Define.TO_DATE.equalsIgnoreCase(currentDate)) {
            return true;
        } else {
            return false;
        }
    }

    public String convertCN(String cal) {
        // Expects at least three dash-separated parts, so "Y-M-D" becomes "Y年M月D日"; extra parts
        // are dropped, and fewer parts throw ArrayIndexOutOfBoundsException.
        String[] arr = cal.split("-");
        return arr[0] + "年" + arr[1] + "月" + arr[2] + "日";
    }

    public boolean isPhone(String phone){
        phone = phone.trim();
        // After trimming, accepts exactly 11 digits starting with 1 or 2; a 10-digit string, or
        // one with a space inside, fails and shows a dialog before returning false.
        if (phone.matches("[0-9]+") && ((phone.startsWith("1")) || (phone.startsWith("2"))) && phone.length() == 11 ) {
            return true;
        } else {
            NSDialog.showDialogBasic(BaseActivity.this, "请输入正确手机号码");
            return false;
        }

    }

    /**
     * Starts the given screen with the forward slide used throughout; the current activity stays
     * on the back stack.
     */
    public void changeActivity(Class act) {
        Intent mIntent = new Intent(BaseActivity.this, act);
        startActivity(mIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide after the default back handling, mirroring the forward
        // transition used by changeActivity.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }
}
