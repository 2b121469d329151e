/*
 * Signs the user in with phone and password, offers a password reset by text message, and turns
 * the terms phrase in the footer into a link to TermActivity. Login posts an XML body; the reply's
 * session fields, including the mobile number and token that other screens put in their requests,
 * are saved in Prefs before moving to MainActivity. The static isError flag changes where back
 * navigation leads.
 */
package com.brivavel.dian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.utils.NSDialog;
import com.brivavel.dian.utils.Prefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTerm, tvGetPass, btnLogin;
    private EditText edtPhone, edtPass;
    private ImageView imgClose;
    public static final String TAG = BaseActivity.class.getSimpleName();
    private TextView tvWarning;
    /**
     * Static; when set, back goes to MainActivity and finishes this screen instead of the default.
     * It is cleared after a successful login or on that back press.
     */
    public static boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initUI();
    }

    public void initUI() {
        tvTerm = (TextView) findViewById(R.id.tv_term);
        tvGetPass = (TextView) findViewById(R.id.tv_find_password);
        btnLogin = (TextView) findViewById(R.id.btn_login);
        edtPhone = (EditText) findViewById(R.id.edt_names);
        edtPass = (EditText) findViewById(R.id.edt_pass);
        tvWarning = (TextView) findViewById(R.id.tv_warning);
        imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvGetPass.setOnClickListener(this);
        tvTerm.setOnClickListener(this);

        // The phrase is used as a regex over the footer text, and every match gets three spans: a
        // click that opens TermActivity, normal style and a fixed color.
        String term = "服务条款";
        SpannableString spannable = new SpannableString(tvTerm.getText().toString());
        final Pattern patternId = Pattern.compile(term);
        Matcher matcherId = patternId.matcher(tvTerm.getText().toString());
        while (matcherId.find()) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this, TermActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }, matcherId.start(), matcherId.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.NORMAL), matcherId.start(), matcherId.end(), 0);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#fca123")), matcherId.start(), matcherId.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvTerm.setText(spannable);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        tvTerm.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                changeActivity(MainActivity.class);
                break;
            case R.id.tv_find_password:
                // Reset path: an empty phone shows a prompt, otherwise the number must pass
                // isPhone before the confirmation dialog appears.
                final String phone_pass = edtPhone.getText().toString();
                if (phone_pass.length() == 0) {
                    NSDialog.showDialogBasic(this, getString(R.string.txt_please_input_your_phone));
                } else {
                    if (isPhone(phone_pass)) {
                        confirmResetPass(phone_pass);
                    }
                }
                break;
            case R.id.btn_login:
                String phone = edtPhone.getText().toString().trim();
                String pass = edtPass.getText().toString().trim();
                // Both fields are required; the warning shows otherwise and is hidden again just
                // before posting.
                if (phone.length() == 0 || pass.length() == 0) {
                    tvWarning.setVisibility(View.VISIBLE);
                } else {
                    if (isPhone(phone)) {
                        tvWarning.setVisibility(View.INVISIBLE);
                        postData(true, "post", true, LoginActivity.this, "https://www.order-service.example/login.asp", createXml(phone, pass));
                    }
                }
                break;
        }
    }

    @Override
    protected void getResponse(JSONObject response, String api) {
        super.getResponse(response, api);
        // Only login replies act here; a reply to the reset request passes through with no extra
        // action.
        if (api.equalsIgnoreCase("https://www.order-service.example/login.asp")) {
            try {
                // Keys are read one at a time, so a missing key throws after earlier values have
                // already been stored, and the screen stays open.
                Prefs.setValueString(this, "mobile", response.getString("mobileno"));
                Prefs.setValueString(this, "token", response.getString("token"));
                Prefs.setValueString(this, "name", response.getString("cname"));
                Prefs.setValueString(this, "company", response.getString("company"));
                Prefs.setValueString(this, "address", response.getString("address"));
                Prefs.setValueString(this, "portrait", response.getString("portrait"));
                Prefs.setValueString(this, "bank", response.getString("bank"));
                Prefs.setValueString(this, "pass", edtPass.getText().toString());
                Prefs.setValueString(this, "update", "");
                // Both branches lead to MainActivity; the only difference is that a raised isError
                // is cleared first.
                if (isError) {
                    isError = false;
                    changeActivity(MainActivity.class);
                } else {
                    changeActivity(MainActivity.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The password is escaped for XML; the phone is inserted as it is, after isPhone has accepted
     * it.
     */
    private String createXml(String phone, String pass) {
        return "<xml><login>" +
                "<mobileno>" + phone + "</mobileno>" +
                "<password>" + TextUtils.htmlEncode(pass) + "</password>" +
                "</login></xml>";
    }

    private String createXmlGetpass(String phone) {
        return "<xml><forgotpass>" +
                "<mobileno>" + phone + "</mobileno>" +
                "</forgotpass></xml>";
    }

    /**
     * The reset request is posted only when the user confirms; cancelling does nothing.
     */
    private void confirmResetPass(final String phone_pass) {
        NSDialog.showDialog(this, "短信收到临时密码后，请及时修改，保障账户安全。", "确认", getString(R.string.txt_cancel), new NSDialog.OnDialogClick() {
            @Override
            public void onPositive() {
                postData(true, "post", true, LoginActivity.this, "https://www.order-service.example/forgotpass.asp", createXmlGetpass(phone_pass));
            }

            @Override
            public void onNegative() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With isError set, back leads to MainActivity and closes this screen, clearing the flag;
        // otherwise back behaves normally.
        if (isError) {
            changeActivity(MainActivity.class);
            finish();
            isError = false;
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean isLogged() {
        return super.isLogged();
    }
}
