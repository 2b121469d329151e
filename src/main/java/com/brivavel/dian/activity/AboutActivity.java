/*
 * Shows the about screen: on creation it binds views, wires the back arrow to the base back
 * navigation and requests the about content with a GET through DataLoader. The first object of the
 * returned JSON array supplies the text and an image URL, and a failed request offers a retry
 * dialog that repeats the GET.
 */
package com.brivavel.dian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.network.DataLoader;
import com.brivavel.dian.network.StringRequestCallback;
import com.brivavel.dian.utils.NSDialog;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutActivity extends BaseActivity {

    private TextView tvAbout;
    private ImageView imgCompic;
    private ImageView imgBack;
    private ImageView imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initUI();
    }

    public void initUI(){
        tvAbout = (TextView) findViewById(R.id.tv_about);
        imgCompic = (ImageView) findViewById(R.id.img_compic);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getAbout();
    }

    public void getAbout(){
        // Calls DataLoader directly instead of postData, so BaseActivity's status and tokenerror
        // handling does not apply; no request body is passed.
        DataLoader.postAPI("get", true, this, "https://www.server.example/getabout.asp", null, new StringRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String about = new JSONArray(response).getJSONObject(0).getString("aboutus");
                    String compic = new JSONArray(response).getJSONObject(0).getString("compic");
                    // An empty compic leaves the layout's own logo image in place.
                    if (compic.length() > 0){
                        Picasso.with(AboutActivity.this).load(compic).into(imgLogo);
                    }
                    // The server marks line breaks with "|||", so "A|||B" shows as two lines.
                    tvAbout.setText(about.replace("|||", "\n"));
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the views keep whatever they showed
                    // before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, String responseString) {
                // Retry runs getAbout again, so each failure can open another dialog; cancel just
                // closes it.
                NSDialog.showDialog(AboutActivity.this, responseString, getString(R.string.txt_retry), getString(R.string.txt_cancel), new NSDialog.OnDialogClick() {
                    @Override
                    public void onPositive() {
                        getAbout();
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }
        });
    }
}
