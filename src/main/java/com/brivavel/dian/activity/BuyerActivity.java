/*
 * Shows the orders for the mobile number and token stored in Prefs in a pull-to-refresh list,
 * loading one page at a time from the getmyorders endpoint. Pulling down resets page to 1 and
 * pulling up advances it. getResponse then replaces the list when page is 1 and appends otherwise,
 * while getError steps page back after a failed load. The list and page go into the instance
 * state, so a recreated screen restores them without a request. onResume reloads page 1 whenever
 * the static IS_UPDATE flag is set.
 */
package com.brivavel.dian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.BuyerAdapter;
import com.brivavel.dian.model.Order;
import com.brivavel.dian.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyerActivity extends BaseActivity {
	private ImageView imgBack;
	private PullToRefreshListView lvOrder;
	private BuyerAdapter mOrderAdapter;
	/**
	 * Static, so it outlives any single instance of this activity; onResume clears it before
	 * reloading, so each time it is set it causes one reload.
	 */
	public static boolean IS_UPDATE = false;
	public ArrayList<Order> lsOrder = new ArrayList<Order>();
	/**
	 * One-based number of the page last requested; getResponse reads it to decide between
	 * replacing and appending.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer);
		initUI();
		if (savedInstanceState != null) {
			// the adapter holds lsOrder, so restore into it instead of replacing it
			ArrayList<Order> savedList = savedInstanceState.getParcelableArrayList("list");
			if (savedList != null) {
				lsOrder.addAll(savedList);
			}
			page = savedInstanceState.getInt("page");
			mOrderAdapter.notifyDataSetChanged();
		} else {
			getListOrder(true, page);
		}

	}

	public void initUI() {
		lvOrder = (PullToRefreshListView) findViewById(R.id.lv_order);
		// BOTH enables pull-down (refresh) and pull-up (load next page) on the same list.
		lvOrder.setMode(PullToRefreshBase.Mode.BOTH);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The adapter is given lsOrder itself, so every change to lsOrder must be followed by
		// notifyDataSetChanged.
		mOrderAdapter = new BuyerAdapter(this, lsOrder);
		lvOrder.setAdapter(mOrderAdapter);
		lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getListOrder(false, page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request, and getError undoes it: if page 3 fails, page
				// returns to 2, so the next pull-up asks for page 3 again.
				page++;
				getListOrder(false, page);
			}
		});

	}

	/**
	 * The page parameter shadows the field, but every caller passes the field. The refresh
	 * callbacks pass false for isLoading, while onCreate and onResume pass true.
	 */
	public void getListOrder(boolean isLoading, int page) {
		postData(false, "post", isLoading, BuyerActivity.this,
				"https://www.shop.example/getmyorders.asp", createXml(page));
	}

	@Override
	protected void getResponse(JSONObject response, String api) {
		super.getResponse(response, api);
		if (api.equalsIgnoreCase("https://www.shop.example/getmyorders.asp")) {
			// Ends the pull animation before parsing, so it stops even if the body fails to parse.
			lvOrder.onRefreshComplete();
			try {
				String arr = response.getString("orderslist");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Order>>() {
				}.getType();
				// Page 1 means a fresh load, so earlier rows are dropped; a pull-down after three
				// loaded pages leaves only page 1.
				if (page == 1) {
					lsOrder.clear();
				}
				ArrayList<Order> lsTemp = gson.fromJson(arr, listType);
				lsOrder.addAll(lsTemp);
				mOrderAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void getError() {
		super.getError();
		// The guard keeps page at 1 or above when a first-page load fails.
		if (page > 1) page--;
		lvOrder.onRefreshComplete();
	}

	private String createXml(int page) {
		String xml = "<xml>"
				+ "<getorders>" 
				+ "<mobileno>" + Prefs.getValueString(this, "mobile") + "</mobileno>"
				+ "<token>"	+ Prefs.getValueString(this, "token")	+ "</token>" 
				+ "<page>" + page + "</page>"
				+ "</getorders>" 
				+ "</xml>";
		return xml;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the list as Parcelables, which requires Order to implement Parcelable.
		outState.putParcelableArrayList("list", lsOrder);
		outState.putInt("page", page);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IS_UPDATE) {
			IS_UPDATE = false;
			page = 1;
			getListOrder(true, page);
		}
	}
}
