/*
 * Shows the signed-in user's profile from Prefs, lets the user edit and submit it, and handles
 * logout. InitUI fills the fields and avatar from Prefs and attaches a watcher, so any text edit,
 * or a bitmap arriving through getBitmap, reveals the submit control. Submitting validates the
 * fields, encodes the current bitmap as base64 and posts an update XML through postData.
 * getResponse handles the reply: it writes the server's values to Prefs, refills the screen and
 * moves to MainActivity. The logout reply instead blanks every stored profile key and opens
 * LoginActivity.
 */
package com.brivavel.dian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.utils.BitmapUtils;
import com.brivavel.dian.utils.Prefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private EditText edtPhone, edtPass, edtName,edtCompany,edtAddress,edtbankAccount;
	private Button btnLogout, btnAbout;
	/**
	 * portait starts empty, so a submit with no bitmap sends an empty portrait element.
	 */
	private String phone, pass, name,token,portait = "",company,address,avatar,bank;
	private TextView tvWarning;
	private ImageView img,imgBack;
	/**
	 * Latest avatar, either the stored portrait loaded by Picasso or one handed to getBitmap; each
	 * submit re-encodes whichever is current.
	 */
	private Bitmap bitmap;
	private TextView tvSubmit;
	/**
	 * Kept in a field because Picasso holds targets weakly, so a target referenced only by the
	 * call could be collected before the image arrives.
	 */
	private Target loadtarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		InitUI();
	}

	public void InitUI() {
		edtPhone = (EditText) findViewById(R.id.edt_names);
		edtPass = (EditText) findViewById(R.id.edt_pass);
		edtName = (EditText) findViewById(R.id.edt_name);
		edtCompany = (EditText) findViewById(R.id.edt_company);
		edtAddress = (EditText) findViewById(R.id.edt_address);
		edtbankAccount = (EditText) findViewById(R.id.edt_bank_account);
		btnLogout = (Button) findViewById(R.id.btnActive);
		btnAbout = (Button) findViewById(R.id.btnAbout);
		tvWarning = (TextView) findViewById(R.id.tv_warning);
		img = (ImageView) findViewById(R.id.img_pro);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvSubmit = (TextView) findViewById(R.id.textView20);
		tvSubmit.setOnClickListener(this);
		img.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		// Text is set before the watchers are added at the end, so on the first run loading stored
		// values does not reveal the submit control.
		edtPhone.setText(Prefs.getValueString(SettingActivity.this, "mobile"));
		edtPass.setText(Prefs.getValueString(SettingActivity.this, "pass"));
		edtName.setText(Prefs.getValueString(SettingActivity.this, "name"));
		edtCompany.setText(Prefs.getValueString(SettingActivity.this, "company"));
		edtAddress.setText(Prefs.getValueString(SettingActivity.this, "address"));
		edtbankAccount.setText(Prefs.getValueString(SettingActivity.this, "bank"));
		
		avatar = Prefs.getValueString(SettingActivity.this, "portrait");
		// Only a non-empty stored portrait is fetched.
		if (avatar.length() > 0) {
			loadtarget = new Target() {

				@Override
				public void onBitmapLoaded(Bitmap bm,
						Picasso.LoadedFrom from) {
					img.setImageBitmap(bm);
					// Keeping the loaded bitmap means a later submit re-sends this portrait even
					// when no new one was picked.
					if (bm != null) {
						bitmap = bm;
					}
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {

				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}
			};
			Picasso.with(this).load(avatar).into(loadtarget);
		}

		edtPhone.setEnabled(false);
		token = Prefs.getValueString(SettingActivity.this, "token");
		
		edtAddress.addTextChangedListener(mWatcher);
		edtbankAccount.addTextChangedListener(mWatcher);
		edtCompany.addTextChangedListener(mWatcher);
		edtName.addTextChangedListener(mWatcher);
		edtPass.addTextChangedListener(mWatcher);
	}

	// Any edit makes the submit button appear
	TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tvSubmit.setVisibility(View.VISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Password, name, company, address and bank go through TextUtils.htmlEncode so markup
	 * characters stay text; for example, a company of A&B is sent as A&amp;B. Phone, token and
	 * portrait are inserted as given.
	 */
	private String createXml(String phone, String token, String pass, String name, String company, String address, String portrait, String bank) {
		return "<xml><update><mobileno>" + phone + "</mobileno><token>" + token + "</token><passwd>"+TextUtils.htmlEncode(pass)+"</passwd>"
				+ "<cname>" + TextUtils.htmlEncode(name) + "</cname><company>" + TextUtils.htmlEncode(company) + "</company>"
				+ "<address>" + TextUtils.htmlEncode(address)
				+ "</address><portrait>" + portrait + "</portrait><bank>"+TextUtils.htmlEncode(bank)+"</bank></update></xml>";
	}
	
	/**
	 * Reads mobile and token from Prefs, not from the on-screen fields.
	 */
	private String createXmlLogout() {
		
		return "<xml><logout><mobileno>" + Prefs.getValueString(SettingActivity.this, "mobile") + "</mobileno><token>"
				+ Prefs.getValueString(SettingActivity.this, "token") + "</token></logout></xml>";
	}

	@Override
	protected void getResponse(JSONObject response, String api) {
		super.getResponse(response, api);

		if (api.equalsIgnoreCase("https://www.shop-api.example/update.asp")) {
			try {
				// Each getString throws if its key is absent, and that skips every later step,
				// including the navigation. The password alone comes from the field rather than
				// from the reply.
				Prefs.setValueString(SettingActivity.this, "mobile", response.getString("mobileno"));
				Prefs.setValueString(SettingActivity.this, "token", response.getString("token"));
				Prefs.setValueString(SettingActivity.this, "name", response.getString("cname"));
				Prefs.setValueString(SettingActivity.this, "company", response.getString("company"));
				Prefs.setValueString(SettingActivity.this, "address", response.getString("address"));
				Prefs.setValueString(SettingActivity.this, "portrait", response.getString("portrait"));
				Prefs.setValueString(SettingActivity.this, "bank", response.getString("bank"));
				Prefs.setValueString(SettingActivity.this, "pass", edtPass.getText().toString());
				// Refilling fires the watchers attached on the first run, so submit is hidden only
				// after this call.
				InitUI();
				tvSubmit.setVisibility(View.GONE);
				changeActivity(MainActivity.class);
			} catch (Exception e) {
			}
		} else if (api.equalsIgnoreCase("https://www.shop-api.example/logout.asp")) {
			// Runs for any reply to the logout URL. It sets the static flag on MainActivity and
			// then blanks all eight profile keys.
			MainActivity.isChangeAll = true;
			Prefs.setValueString(SettingActivity.this, "token", "");
			Prefs.setValueString(SettingActivity.this, "mobile", "");
			Prefs.setValueString(SettingActivity.this, "name", "");
			Prefs.setValueString(SettingActivity.this, "company", "");
			Prefs.setValueString(SettingActivity.this, "address", "");
			Prefs.setValueString(SettingActivity.this, "portrait", "");
			Prefs.setValueString(SettingActivity.this, "bank", "");
			Prefs.setValueString(SettingActivity.this, "pass", "");
			Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			onBackPressed();
			break;
		case R.id.img_pro:
			choosePhoto();
			break;
		case R.id.textView20:
			phone = edtPhone.getText().toString();
			name = edtName.getText().toString();
			pass = edtPass.getText().toString();
			company = edtCompany.getText().toString();
			address = edtAddress.getText().toString();
			bank = edtbankAccount.getText().toString();
			// A phone that fails isPhone lands in an empty branch, so nothing is sent and no
			// warning is shown.
			if (!isPhone(phone)) {

			} else if (phone.length() == 0 || pass.length() == 0
					|| name.length() == 0 || company.length() == 0 || address.length() == 0 || bank.length() == 0) {
				tvWarning.setVisibility(View.VISIBLE);
			} else {
				tvWarning.setVisibility(View.INVISIBLE);
				if (bitmap != null){
					portait = BitmapUtils.convertBase64(bitmap);
					// A null or empty encoding falls back to an empty string, so the XML never
					// contains the text null.
					if(portait == null || portait.length() == 0) portait = "";
				}
				postData(true, "post", true, SettingActivity.this, "https://www.shop-api.example/update.asp",
						createXml(phone, token, pass, name, company, address, portait,bank));
			}
			break;
		case R.id.btnActive:
			postData(true, "post", true, SettingActivity.this, "https://www.shop-api.example/logout.asp", createXmlLogout());
			break;
		case R.id.btnAbout:
			changeActivity(AboutActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * A non-null bitmap from BaseActivity replaces the avatar and reveals submit, since no text
	 * edit happened.
	 */
	@Override
	protected void getBitmap(Bitmap bm) {
		super.getBitmap(bm);
		if (bm != null) {
			bitmap = bm;
			img.setImageBitmap(bitmap);
			tvSubmit.setVisibility(View.VISIBLE);
		}
	}

}
