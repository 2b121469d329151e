/*
 * Fetches the terms text with a GET through DataLoader when the screen opens and shows it in
 * tv_term. The reply must be a JSON array whose first object has a term string. Parse failures and
 * request errors both open a dialog whose Retry button calls getTerm again, while Cancel leaves
 * the screen as it is.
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

import org.json.JSONArray;
import org.json.JSONException;

public class TermActivity extends BaseActivity {

	ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term);
		initUI();
	}

	public void initUI() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		getTerm();
	}

	public void getTerm() {
		DataLoader.postAPI("get", true, this, "https://www.shop-api.example/getterm.asp", null, new StringRequestCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					// An empty array or a missing key throws JSONException, which is passed to
					// onError with status 0, so the user gets the same retry dialog.
					JSONArray jsonArray = new JSONArray(response);
					String strTerm = jsonArray.getJSONObject(0).getString("term");
					TextView tvTerm = (TextView) findViewById(R.id.tv_term);
					// "|||" separates lines in the term text
					tvTerm.setText(strTerm.replace("|||", "\n"));
				} catch (JSONException e) {
					e.printStackTrace();
					onError(0, e.getMessage());
				}
			}

			@Override
			public void onError(int statusCode, final String responseString) {
				NSDialog.showDialog(TermActivity.this, responseString, "Retry", "Cancel", new NSDialog.OnDialogClick() {
					@Override
					public void onPositive() {
						getTerm();
					}

					@Override
					public void onNegative() {

					}
				});
			}
		});
	}

}
