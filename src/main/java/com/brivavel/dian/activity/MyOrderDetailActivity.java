/*
 * Shows the detail of one order from the buying side and lets the user mark it as inspected.
 * onCreate builds the views through InitUI, takes the order id and buyer flag from the saved state
 * or the launching intent, and posts a getmyorderdetail XML request. getResponse fills the seller,
 * address, bank and product list from the reply and keeps checksta in status. Tapping the check
 * button while status is 0 asks for confirmation and posts a checkset request; its reply flags
 * BuyerActivity for refresh and closes the screen. The more menu calls the seller with the phone
 * number stored from the detail reply.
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


public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	 /**
	  * Extra and saved-state keys: callers put the order id as a String and the buyer flag as an
	  * int under these names.
	  */
	 public static final String KEY_ORDERID = "orderId";
	    public static final String KEY_BUYER = "buyer";
	PullToRefreshListView lvProduct;
	OrderProductAdapter mOrderProductAdapter;
	/**
	 * The same instance is handed to mOrderProductAdapter in InitUI, so appending here and calling
	 * notifyDataSetChanged updates the list view.
	 */
	private ArrayList<Product> lsProduct = new ArrayList<Product>();

	private Button btnCheck;
	private TextView tvTotal, tvSaler, tvAddress, tvBank, tvName;
	private ImageView imgBack, imgMore;
	private String orderId = "";
	private int buyer;
	/**
	 * Seller phone taken from the detail reply; it stays null until that reply is parsed, which
	 * callPhone checks.
	 */
	private String phoneSale;
	/**
	 * status mirrors checksta from the detail reply: 1 means inspected and hides the check button,
	 * 0 allows the check request.
	 */
	private int status = 0, dsta = 0, delsta = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_detail);
		// Views must exist before any request is posted, because getResponse writes straight into
		// them.
		InitUI(); 
		// After recreation the id comes from onSaveInstanceState; an empty id skips the request,
		// so nothing is loaded.
		if (savedInstanceState != null) {
			orderId = savedInstanceState.getString(KEY_ORDERID);
			buyer = savedInstanceState.getInt(KEY_BUYER);
			if(orderId.length()>0){
				postData(false, "post", true, this, "https://www.shop.example/getmyorderdetail.asp", createXml(orderId));
			}
		} else {
			processIntent();
		}
	}

	public void processIntent() {
		Intent mIntent = getIntent();
		if (mIntent != null) {

			orderId = mIntent.getStringExtra(KEY_ORDERID);
			// A missing extra leaves buyer at -1.
			buyer = mIntent.getIntExtra(KEY_BUYER, -1);
			postData(false, "post", true, this, "https://www.shop.example/getmyorderdetail.asp", createXml(orderId));

		}
	}

	public void InitUI() {
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvSaler = (TextView) findViewById(R.id.tvSaler);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvBank = (TextView) findViewById(R.id.tvBank);
		tvName = (TextView) findViewById(R.id.tvName);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgMore = (ImageView) findViewById(R.id.imgMore);
		lvProduct = (PullToRefreshListView) findViewById(R.id.lv_order_product);
		// Pull to refresh is switched off, so the list is filled only by the detail reply.
		lvProduct.setMode(PullToRefreshBase.Mode.DISABLED);

		mOrderProductAdapter = new OrderProductAdapter(MyOrderDetailActivity.this, lsProduct);
		lvProduct.setAdapter(mOrderProductAdapter);
		btnCheck = (Button) findViewById(R.id.btnCheck);
		btnCheck.setOnClickListener(this);
		imgMore.setOnClickListener(this);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Builds the detail request body from the stored mobile number and token plus the order id,
	 * each escaped by xmlText.
	 */
	private String createXml(String orderId) {
		String mobile = Prefs.getValueString(this, "mobile");
		String token = Prefs.getValueString(this, "token");
		return "<xml>" + "<getmyorderdetail>" + "<mobileno>" + xmlText(mobile) + "</mobileno>" + "<token>" + xmlText(token) + "</token>" + "<orderid>" + xmlText(orderId) + "</orderid>" + "</getmyorderdetail>" + "</xml>";
	}

	/**
	 * Escapes XML special characters through htmlEncode, so an id such as a&b is sent as a&amp;b.
	 * A null value stays null, and string concatenation then writes the literal text null into the
	 * element.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	protected void getResponse(JSONObject response, String api) {
		super.getResponse(response, api);
		// Dispatches on the api string, matching the URLs this activity passes to postData.
		if (api.equalsIgnoreCase("https://www.shop.example/getmyorderdetail.asp")) {
			try {
				// Any missing key makes getString or getInt throw JSONException, which skips the
				// rest of this block, including the product list and the total.
				tvAddress.setText(response.getString("address"));
				tvBank.setText(response.getString("bank"));
				phoneSale = response.getString("mobileno");
				tvSaler.setText(response.getString("cname") + "  " + response.getString("mobileno"));
				// The buyer line comes from local preferences, not from the reply.
				tvName.setText(Prefs.getValueString(this, "name") + " " + Prefs.getValueString(this, "mobile"));
				status = response.getInt("checksta");
				if(status==1)
				{
					// INVISIBLE hides the button but keeps its space in the layout.
					btnCheck.setVisibility(Button.INVISIBLE);
				}
				else btnCheck.setVisibility(Button.VISIBLE);
				
				
				// orderlist holds a JSON array as a string. Gson turns it into Product objects
				// through the TypeToken, which keeps the generic element type that a plain class
				// literal would lose.
				String arr = response.getString("orderlist");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Product>>() {
				}.getType();
				ArrayList<Product> lsTemp = gson.fromJson(arr, listType);
				// New items are appended to the existing list rather than replacing it.
				lsProduct.addAll(lsTemp);

				mOrderProductAdapter.notifyDataSetChanged();

				// The total is the sum of getTotal over every item in the list, shown with two
				// decimals; items of 12.5 and 3.25 give 15.75.
				double total = 0;
				for (Product mProduct : lsProduct) {
					total = total + mProduct.getTotal();
				}
				tvTotal.setText("\u5408\u8ba1: " + String.format("%.2f",total) + "\u5143");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (api.equalsIgnoreCase("https://www.shop.example/checkset.asp")) {
			// Sets a static flag on BuyerActivity before closing; the body of this reply is not
			// read.
			BuyerActivity.IS_UPDATE = true;
			finish();
		}
	}

	@Override
	protected void getError() {
		super.getError();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the order id and buyer flag are kept; the details are requested again in onCreate.
		outState.putString(KEY_ORDERID, orderId);
		outState.putInt(KEY_BUYER, buyer);
	}

	public void callPhone(final String number) {
		// The number is null until the order details have loaded
		if (number != null && number.length() != 0) {
			// Confirmation dialog; only the positive button starts an ACTION_CALL intent with a
			// tel: URI built from the number.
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
		case R.id.btnCheck:
			// Only an uninspected order (status 0) gets the confirmation; otherwise the tap does
			// nothing.
			if(status==0)
			{
				 NSDialog.showDialog(MyOrderDetailActivity.this, "完成验货", "确认", getString(R.string.txt_cancel),
						 new NSDialog.OnDialogClick() {
		                    @Override
		                    public void onPositive() {
		                    	// The reply is handled by the checkset branch of getResponse,
		                    	// which closes the activity.
		                    	postData(true, "post", true, MyOrderDetailActivity.this, "https://www.shop.example/checkset.asp",
		        						createXmlCheckStatus(orderId));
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
	 * Same envelope as createXml, with checksta fixed at 1 to mark the order inspected.
	 */
	private String createXmlCheckStatus(String orderId) {
		String mobile = Prefs.getValueString(this, "mobile");
		String token = Prefs.getValueString(this, "token");
		return "<xml>" + "<checkset>" + "<mobileno>" + xmlText(mobile) + "</mobileno>" + "<token>" + xmlText(token) + "</token>" + "<orderid>"
				+ xmlText(orderId) + "</orderid>" + "<checksta>1</checksta>" + "</checkset>" + "</xml>";
	}

	private void dialogMore() {
		// Bottom sheet menu built from layout_order_more; on this screen only its call and cancel
		// buttons are used.
		final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
		View v = LayoutInflater.from(this).inflate(R.layout.layout_order_more, null);
		mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button btnCall = (Button) v.findViewById(R.id.btnCall);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		Button btnActive = (Button) v.findViewById(R.id.btnActive);
		
		
		btnCall.setText("\u547c\u53eb\u4f9b\u5e94\u5546");
		// btnActive is hidden, so this screen offers no order-state toggle.
		btnActive.setVisibility(Button.GONE);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mBottomSheetDialog.dismiss();
			}
		});
		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes phoneSale as it is at tap time, so before the details arrive callPhone
				// does nothing.
				callPhone(phoneSale);

				mBottomSheetDialog.dismiss();

			}
		});

		mBottomSheetDialog.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.contentView(v).show();
	}
	
	/**
	 * Builds an orderset body whose delsta element carries open as given.
	 */
	private String createXmlDelete(Context context, String id, int open) {
		String mobile = Prefs.getValueString(context, "mobile");
		String token = Prefs.getValueString(context, "token");
		return "<xml>" + "<orderset>" + "<mobileno>" + xmlText(mobile) + "</mobileno>" + "<token>" + xmlText(token) + "</token>" + "<orderid>" + xmlText(id) + "</orderid>"
				+ "<delsta>" + open + "</delsta>" + "</orderset>" + "</xml>";
	}
	/**
	 * Builds a deliveryset body whose dsta element carries open; the text ends with a newline
	 * after the closing tag.
	 */
	private String createXmlDeliver(Context context, String id, int open) {
		String mobile = Prefs.getValueString(context, "mobile");
		String token = Prefs.getValueString(context, "token");
		return "<xml>" + "<deliveryset>" + "<mobileno>" + xmlText(mobile) + "</mobileno>" + "<token>" + xmlText(token) + "</token>" + "<orderid>" + xmlText(id) + "</orderid>"
				+ "<dsta>" + open + "</dsta>" + "</deliveryset>" + "</xml>\n";
	}


}
