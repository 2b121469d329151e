/*
 * Shows one order from the selling side and lets the user mark it paid or shipped, void it or
 * restore it. onCreate builds the views, takes the order id and buyer flag from the saved state or
 * the intent, and posts a getorderdetail XML request. getResponse records sta, dsta and delsta,
 * sets which action buttons show, and fills the buyer contact and product list. Each action posts
 * its own XML request after a confirmation or menu tap. The replies to all three action requests
 * close the activity and set static refresh flags chosen by buyer.
 */
package com.brivavel.dian.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.OrderProductAdapter;
import com.brivavel.dian.model.Product;
import com.brivavel.dian.utils.NSDialog;
import com.brivavel.dian.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rey.material.app.BottomSheetDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
	PullToRefreshListView lvProduct;
	OrderProductAdapter mOrderProductAdapter;
	/**
	 * The same instance is handed to mOrderProductAdapter in InitUI, so the adapter renders
	 * whatever is appended here.
	 */
	private ArrayList<Product> lsProduct = new ArrayList<Product>();

	private Button btnPaid, btnDeliver;
	private TextView tvTotal, tvBuyerPhone, tvBuyerCompany;
	private ImageView imgBack, imgMore;
	private String orderId = "";
	/**
	 * Read from KEY_BUYER; the value 1 selects which refresh flags are set after an action, and a
	 * missing extra gives -1.
	 */
	private int buyer;
    public static final String KEY_ORDERID = "orderId";
    public static final String KEY_BUYER = "buyer";
	private String phoneBuyer;
	/**
	 * State from the last detail reply: status from sta (1 paid), dsta (1 shipped) and delsta (1
	 * voided). Each starts at 0 and gates the buttons and the menu.
	 */
	private int status = 0, dsta = 0, delsta = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		InitUI();
		if (savedInstanceState != null) {
			orderId = savedInstanceState.getString(KEY_ORDERID);
			buyer = savedInstanceState.getInt(KEY_BUYER);
			// An empty restored id skips the request and leaves the screen empty.
			if (orderId.length() > 0) {
				postData(false, "post", true, this, "https://www.shop.example/getorderdetail.asp", createXml(orderId));
			}
		} else {
			processIntent();
		}
	}

	public void processIntent() {
		Intent mIntent = getIntent();
		if (mIntent != null) {
			orderId = mIntent.getStringExtra(KEY_ORDERID);
			buyer = mIntent.getIntExtra(KEY_BUYER, -1);
			postData(false, "post", true, this, "https://www.shop.example/getorderdetail.asp", createXml(orderId));
		}
	}

	public void InitUI() {
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvBuyerPhone = (TextView) findViewById(R.id.tvBuyerPhone);
		// tvBuyerCompany is bound to the tvName view.
		tvBuyerCompany = (TextView) findViewById(R.id.tvName);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgMore = (ImageView) findViewById(R.id.imgMore);
		lvProduct = (PullToRefreshListView) findViewById(R.id.lv_order_product);
		lvProduct.setMode(PullToRefreshBase.Mode.DISABLED);

		mOrderProductAdapter = new OrderProductAdapter(OrderActivity.this, lsProduct);
		lvProduct.setAdapter(mOrderProductAdapter);
		btnPaid = (Button) findViewById(R.id.btnPaid);
		btnDeliver = (Button) findViewById(R.id.btnDeliver);
		btnPaid.setOnClickListener(this);
		btnDeliver.setOnClickListener(this);
		imgMore.setOnClickListener(this);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Request body for the detail call: the stored mobile number and token plus the order id, each
	 * escaped by xmlText.
	 */
	private String createXml(String orderId) {
		String mobile = Prefs.getValueString(this, "mobile");
		String token = Prefs.getValueString(this, "token");
		return "<xml>" + "<getorderdetail>" + "<mobileno>" + xmlText(mobile) + "</mobileno>" + "<token>" + xmlText(token) + "</token>" + "<orderid>"
				+ xmlText(orderId) + "</orderid>" + "</getorderdetail>" + "</xml>";
	}

	/**
	 * Escapes XML special characters through htmlEncode, so a<b becomes a&lt;b. A null value stays
	 * null and prints as the text null when concatenated.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	protected void getResponse(JSONObject response, String api) {
		super.getResponse(response, api);
		if (api.equalsIgnoreCase("https://www.shop.example/getorderdetail.asp")) {
			try {
				// delsta is optional in the reply; when it is absent the previous value, initially
				// 0, is kept.
				if(response.has("delsta"))
					delsta = response.getInt("delsta");
				phoneBuyer = response.getString("ctmobileno");
				tvBuyerPhone.setText(response.getString("ctmobileno"));
				tvBuyerCompany.setText(response.getString("ctname"));

				// sta and dsta are required; a missing key throws JSONException and skips
				// everything after it.
				status = response.getInt("sta");
				if (status == 1) {
					btnPaid.setVisibility(View.GONE);
				} else {
					btnPaid.setVisibility(View.VISIBLE);
				}

				dsta = response.getInt("dsta");
				if (dsta == 1) {
					btnDeliver.setVisibility(View.GONE);
				} else {
					btnDeliver.setVisibility(View.VISIBLE);
				}

				// Gson parses the orderlist string into Products; the TypeToken subclass keeps
				// ArrayList<Product> as the target type.
				String arr = response.getString("orderlist");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Product>>() {
				}.getType();
				ArrayList<Product> lsTemp = gson.fromJson(arr, listType);
				// Items are appended to the current list, then the adapter is told to redraw.
				lsProduct.addAll(lsTemp);
				mOrderProductAdapter.notifyDataSetChanged();
				// Sum of getTotal over the whole list, shown with two decimals: items of 10 and
				// 2.5 give 12.50.
				double total = 0;
				for (Product mProduct : lsProduct) {
					total = total + mProduct.getTotal();
				}
				tvTotal.setText("\u5408\u8ba1:" + String.format("%.2f", total) + "\u5143");
				// This check runs last, so a voided order hides both buttons whatever sta and dsta
				// said.
				if(delsta==1)
				{
					btnDeliver.setVisibility(View.GONE);
					btnPaid.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (api.equalsIgnoreCase("https://www.shop.example/payset.asp") || api.equalsIgnoreCase("https://www.shop.example/deliveryset.asp")||api.equalsIgnoreCase("https://www.shop.example/orderset.asp")) {
			finish();
			// buyer 1 flags only MainActivity; any other value also flags IncomeActivity.
			if (buyer == 1) {
				MainActivity.isChangeAll=true;
			} else {
				IncomeActivity.isUpdate = true;
				MainActivity.isChangeAll=true;
			}
		}
	}

	@Override
	protected void getError() {
		super.getError();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id and the flag are saved; the details are fetched again in onCreate.
		outState.putString(KEY_ORDERID, orderId);
		outState.putInt(KEY_BUYER, buyer);
	}

	public void callPhone(final String number) {
		// The number is null until the order details have loaded
		if (number != null && number.length() != 0) {
			// Confirmation dialog; only the positive button starts ACTION_CALL on a tel: URI built
			// from the number.
			NSDialog.showDialog(this, number, "\u786e\u8ba4\u547c\u53eb", "", new NSDialog.OnDialogClick() {

				@Override
				public void onPositive() {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));

					startActivity(intent);
				}

				@Override
				public void onNegative() {

				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.imgMore:
			dialogMore();
			break;
		case R.id.btnPaid:
			// The paid confirmation is offered only while status is 0; later taps do nothing.
			if (status == 0) {
				NSDialog.showDialog(OrderActivity.this, "\u786e\u8ba4\u5df2\u7ecf\u6536\u6b3e", "\u786e\u8ba4",
						getString(R.string.txt_cancel), new NSDialog.OnDialogClick() {

							@Override
							public void onPositive() {
								postData(true, "post", true, OrderActivity.this, "https://www.shop.example/payset.asp",
										createXmlSetStatus(orderId));
							}

							@Override
							public void onNegative() {
							}
						});
			}
			break;
		case R.id.btnDeliver:
			// The ship confirmation is offered only while dsta is 0.
			if (dsta == 0) {
				NSDialog.showDialog(OrderActivity.this, "\u53d1\u8d27", "\u786e\u8ba4",
						getString(R.string.txt_cancel), new NSDialog.OnDialogClick() {

							@Override
							public void onPositive() {
								// Sends dsta 1; the deliveryset branch of getResponse then closes
								// the screen.
								postData(true, "post", true, OrderActivity.this,
										"https://www.shop.example/deliveryset.asp", createXmlDeliver(OrderActivity.this, orderId, 1));
							}

							@Override
							public void onNegative() {
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * payset envelope with paysetsta fixed at 1, which marks the order paid.
	 */
	private String createXmlSetStatus(String orderId) {
		String mobile = Prefs.getValueString(this, "mobile");
		String token = Prefs.getValueString(this, "token");
		return "<xml>" + "<payset>" + "<mobileno>" + xmlText(mobile) + "</mobileno>" + "<token>" + xmlText(token) + "</token>" + "<orderid>"
				+ xmlText(orderId) + "</orderid>" + "<paysetsta>1</paysetsta>" + "</payset>" + "</xml>";
	}

	private void dialogMore() {
		final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
		View v = LayoutInflater.from(this).inflate(R.layout.layout_order_more, null);
		mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button btnCall = (Button) v.findViewById(R.id.btnCall);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		Button btnActive = (Button) v.findViewById(R.id.btnActive);

		// The button label follows delsta: one text when the order is voided and another
		// otherwise.
		if (delsta == 1)
			btnActive.setText("订单恢复");
		else
			btnActive.setText("作废订单");
		// The button is hidden once the order is both paid and shipped; delsta does not affect
		// this.
		if (status == 1 && dsta == 1)
			btnActive.setVisibility(Button.GONE);

		btnActive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles delsta: it sends 1 when the order is active and 0 when it is voided, so
				// the same button voids or restores.
				if (delsta == 0) {
					postData(true, "post", true, OrderActivity.this, "https://www.shop.example/orderset.asp",createXmlDelete(OrderActivity.this, String.valueOf(orderId), 1));
				} else postData(true, "post", true, OrderActivity.this, "https://www.shop.example/orderset.asp",createXmlDelete(OrderActivity.this, String.valueOf(orderId), 0));
				mBottomSheetDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mBottomSheetDialog.dismiss();
			}
		});
		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses phoneBuyer at tap time; it is null before the detail reply, and callPhone
				// then does nothing.
				callPhone(phoneBuyer);

				mBottomSheetDialog.dismiss();

			}
		});

		mBottomSheetDialog.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.contentView(v).show();
	}
	
	/**
	 * Builds the orderset body with delsta set to open; the void/restore toggle uses it.
	 */
	private String createXmlDelete(Context context, String id, int open) {
		String mobile = Prefs.getValueString(context, "mobile");
		String token = Prefs.getValueString(context, "token");
		return "<xml>" + "<orderset>" + "<mobileno>" + xmlText(mobile) + "</mobileno>" + "<token>" + xmlText(token) + "</token>" + "<orderid>" + xmlText(id) + "</orderid>"
				+ "<delsta>" + open + "</delsta>" + "</orderset>" + "</xml>";
	}
	/**
	 * Builds the deliveryset body with dsta set to open; the text ends with a newline after the
	 * closing tag.
	 */
	private String createXmlDeliver(Context context, String id, int open) {
		String mobile = Prefs.getValueString(context, "mobile");
		String token = Prefs.getValueString(context, "token");
		return "<xml>" + "<deliveryset>" + "<mobileno>" + xmlText(mobile) + "</mobileno>" + "<token>" + xmlText(token) + "</token>" + "<orderid>" + xmlText(id) + "</orderid>"
				+ "<dsta>" + open + "</dsta>" + "</deliveryset>" + "</xml>\n";
	}


}
