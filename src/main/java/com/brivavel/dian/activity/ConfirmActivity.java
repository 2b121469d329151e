/*
 * Collects a recipient name and mobile number for an order and posts them with the product XML
 * received as the "product" extra. During setup it requests the saved recipients and stores each
 * one as "name - mobile". Typing in either field filters those entries into lsTemp, which is shown
 * under the field being edited, and tapping an entry fills both fields. Confirm checks the number
 * and the name, posts addorder, and on the reply opens OrderActivity for the returned order id and
 * finishes.
 */
package com.brivavel.dian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.FilterAdapter;
import com.brivavel.dian.utils.Prefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmActivity extends BaseActivity {
	private RelativeLayout layoutTotal;
	private ImageView imgBack;
	private EditText edtPhone, edtName;
	private Button btnConfirm;
	private TextView tvWarning;
	private ListView lvPhone, lvName;
	private FilterAdapter userAdapter;
	private String  phone, name;
	/**
	 * lsUser holds every "ctname - ctmobileno" entry from getuser; lsTemp holds the filtered
	 * subset that userAdapter displays.
	 */
	private ArrayList<String> lsUser = new ArrayList<String>();
	private ArrayList<String> lsTemp = new ArrayList<String>();
	/**
	 * An XML fragment that createXmlAddrder appends unchanged inside the addorder element; it is
	 * saved and restored across recreation.
	 */
	private String products = "";
	private boolean isPhone = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm);
		InitUI();
		// The saved bundle takes precedence, so the intent extra is read only on first creation.
		if (savedInstanceState != null) {
			products = savedInstanceState.getString("product");
		} else {
			if (getIntent() != null) {
				products = getIntent().getStringExtra("product");
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("product", products);
	}

	public void InitUI() {
		edtPhone = (EditText) findViewById(R.id.edt_phones);
		edtName = (EditText) findViewById(R.id.edt_name);
		lvPhone = (ListView) findViewById(R.id.lvPhone);
		lvName = (ListView) findViewById(R.id.lvName);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		tvWarning = (TextView) findViewById(R.id.tv_warning);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = edtPhone.getText().toString();
				name = edtName.getText().toString();

				// The phone check runs first and shows its own warning. A number that passes with
				// an empty name shows the recipient warning instead. Only when both pass is
				// addorder posted, and unlike the list request it passes true as the first
				// argument.
				if (isPhone(phone)) {
					if (phone.length() == 0 || name.length() == 0){
						tvWarning.setVisibility(View.VISIBLE);
						tvWarning.setText("请输入收单人");
					}else {
						tvWarning.setVisibility(View.GONE);
						postData(true, "post", true, ConfirmActivity.this,
								"https://www.shop.example/addorder.asp",
								createXmlAddrder(phone, name, products));
					}
				} else {
					tvWarning.setVisibility(View.VISIBLE);
					tvWarning.setText("请输入正确手机号码");
				}
			}
		});
		layoutTotal = (RelativeLayout) findViewById(R.id.layoutRoot);
		// Tapping the background hides both suggestion lists.
		layoutTotal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lvName.setVisibility(View.GONE);
				lvPhone.setVisibility(View.GONE);
			}
		});
		// A single adapter over lsTemp serves both lists, and it is attached to whichever list is
		// currently shown.
		userAdapter = new FilterAdapter(this, lsTemp);
		edtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The filter is a case-sensitive substring match against the whole "name - mobile"
				// string, so digits typed here also match numbers. For example, "12" matches "Ann
				// - 5551234".
				isPhone = false;
				// Empty text clears the suggestions, but the list itself stays visible, now empty.
				if (s.toString().length() == 0) {
					lsTemp.clear();
					userAdapter.notifyDataSetChanged();
				} else {
					// While lsUser is empty (not yet loaded, or no entries), typing leaves lsTemp
					// and both lists as they are.
					if (lsUser.size() != 0) {
						lsTemp.clear();
						for (String mUser : lsUser) {
							if (mUser.contains(s.toString())) {
								lsTemp.add(mUser);
							}
						}
						userAdapter.notifyDataSetChanged();
						lvPhone.setVisibility(View.GONE);
						lvName.setVisibility(View.VISIBLE);
						lvName.setAdapter(userAdapter);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same filter as for the name field, but the results are shown under the phone
				// field.
				isPhone = true;
				if (s.toString().length() == 0) {
					lsTemp.clear();
					userAdapter.notifyDataSetChanged();
				} else {
					if (lsUser.size() != 0) {
						lsTemp.clear();
						for (String mUser : lsUser) {
							if (mUser.contains(s.toString())) {
								lsTemp.add(mUser);
							}
						}
						userAdapter.notifyDataSetChanged();
						lvPhone.setVisibility(View.VISIBLE);
						lvName.setVisibility(View.GONE);
						lvPhone.setAdapter(userAdapter);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		//lấy danh sách người nhận
		getListUser();

		lvName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Splitting on " - " reverses the format built in getResponse: index 0 is the name
				// and index 1 the mobile. The entry is read before setText, because setText fires
				// both watchers, which refill lsTemp and show the lists again; this is why both
				// lists are hidden afterwards.
				String[] arrUser = lsTemp.get(position).split(" - ");
				edtPhone.setText(arrUser[1]);
				edtName.setText(arrUser[0]);
				lvName.setVisibility(View.GONE);
				lvPhone.setVisibility(View.GONE);
			}
		});

		lvPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same as the name list: the entry is read first, and both lists are hidden after
				// setText makes the watchers show them again.
				String[] arrUser = lsTemp.get(position).split(" - ");
				edtPhone.setText(arrUser[1]);
				edtName.setText(arrUser[0]);
				lvPhone.setVisibility(View.GONE);
				lvName.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sends empty keywords, so the whole recipient list is fetched once and filtered on the
	 * device.
	 */
	private String createXml() {
		String xml = "<xml>"
				+ "<getuser>"
				+ "<mobileno>"
				+ Prefs.getValueString(ConfirmActivity.this, "mobile")
				+ "</mobileno>" + "<token>"
				+ Prefs.getValueString(ConfirmActivity.this, "token") + "</token>" + "<keywords></keywords>"
				+ "</getuser>" + "</xml>";

		return xml;
	}

	public void getListUser() {
		postData(false, "post", true, ConfirmActivity.this, "https://www.shop.example/getuser.asp",
				createXml());
	}

	@Override
	protected void getResponse(JSONObject response, String api) {
		super.getResponse(response, api);
		if (api.contains("https://www.shop.example/getuser.asp")) {
			try {
				// Cleared before parsing, so a reply that fails partway leaves only the entries
				// read before the error.
				lsUser.clear();
				JSONArray arr = response.getJSONArray("userlist");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject mObject = arr.getJSONObject(i);
					lsUser.add(mObject.getString("ctname") + " - "
							+ mObject.getString("ctmobileno"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (api.equalsIgnoreCase("https://www.shop.example/addorder.asp")) {
				// MainActivity.isChangeAll is set as soon as the addorder reply arrives, before
				// orderid is parsed.
				MainActivity.isChangeAll = true;
				
				//xem don đặt hàng
				try {
					String orderId = response.getString("orderid");
					// Opens the new order with buyer set to 1. finish removes this form, so Back
					// does not return to it. If orderid is missing, the JSONException is caught
					// and the form stays open.
					Intent intent = new Intent(ConfirmActivity.this,
							OrderActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("buyer", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_left);
					finish();
					Log.d(TAG, "orderId: " + orderId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}
		}
	}

	/**
	 * listProduct is inserted as it is, because it already carries the product elements as markup;
	 * the mobile and token come from Prefs.
	 */
	private String createXmlAddrder(String ctMobile, String ctName,
			String listProduct) {
		// user input is escaped so it cannot break the XML structure
		String xml = "<xml>" + "<addorder>" + "<mobileno>"
				+ Prefs.getValueString(this, "mobile") + "</mobileno>" + "<token>"
				+ Prefs.getValueString(this, "token") + "</token>"
				+ "<ctmobileno>" + TextUtils.htmlEncode(ctMobile) + "</ctmobileno>" + "<ctname>"
				+ TextUtils.htmlEncode(ctName) + "</ctname>" + listProduct + "</addorder>" + "</xml>";
		return xml;

	}
}
