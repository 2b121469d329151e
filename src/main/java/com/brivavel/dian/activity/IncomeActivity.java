/*
 * Shows a paged, pull-to-refresh list of orders for the range in Define.FROM_DATE to
 * Define.TO_DATE, along with order and amount totals sent by the server. getListOrder posts an XML
 * request for a page, getResponse fills the summary and replaces the list on page 1 or appends to
 * it otherwise, and getError steps the page counter back. The list and page survive recreation
 * through the saved state, so no request is made then, and the static isUpdate flag forces a
 * reload from page 1 on resume.
 */
package com.brivavel.dian.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.IncomeAdapter;
import com.brivavel.dian.common.Define;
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

public class IncomeActivity extends BaseActivity {
    private TextView tvDate, tvTotal, tvProduct;
    public ImageView imgBack;
    private PullToRefreshListView lvOrder;
    private IncomeAdapter mOrderAdapter;
    /**
     * The same list object is held by the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged; replacing it would leave the adapter showing the old list.
     */
    public ArrayList<Order> lsOrder = new ArrayList<>();
    /**
     * Number of the last page requested; starts at 1.
     */
    private int page = 1;
    /**
     * Static flag read and cleared in onResume to trigger a reload from page 1.
     */
    public static boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        initUI();
        // A recreated screen restores its rows and page from the bundle instead of fetching again.
        if (savedInstanceState != null) {
            ArrayList<Order> savedList = savedInstanceState.getParcelableArrayList("list");
            if (savedList != null) {
                lsOrder.addAll(savedList);
            }
            page = savedInstanceState.getInt("page");
            mOrderAdapter.notifyDataSetChanged();
        } else {
            // First launch requests page 1 with isLoading true, while pull gestures pass false.
            getListOrder(true, page);
        }
    }

    public void initUI() {
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvProduct = (TextView) findViewById(R.id.tvProduct);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvDate.setText(convertCN(Define.FROM_DATE) + " -> " + convertCN(Define.TO_DATE));
        lvOrder = (PullToRefreshListView) findViewById(R.id.lv_order);
        // Both pull directions are enabled: pulling down restarts at page 1, pulling up asks for
        // the next page.
        lvOrder.setMode(PullToRefreshListView.Mode.BOTH);
        mOrderAdapter = new IncomeAdapter(IncomeActivity.this, lsOrder);
        lvOrder.setAdapter(mOrderAdapter);
        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getListOrder(false, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is advanced before the request; getError undoes it if the request
                // fails.
                page++;
                getListOrder(false, page);
            }
        });
    }

    public void getListOrder(boolean isLoading, int page) {
        postData(false, "post", isLoading, IncomeActivity.this, "https://www.order-service.example/getorders.asp", createXml(page));
    }

    @Override
    protected void getResponse(JSONObject response, String api) {
        super.getResponse(response, api);
        // Only replies from the orders endpoint are handled here.
        if (api.equalsIgnoreCase("https://www.order-service.example/getorders.asp")) {
            // Ends the pull animation before parsing, so it stops even when parsing fails.
            lvOrder.onRefreshComplete();
            try {
                // The summary line is updated only when both counts are present, and the amount
                // independently; a missing orderslist throws and is routed to getError.
                if (response.has("ordercount") && response.has("orderproduct")) {
                    String orderCount = response.getString("ordercount");
                    String orderProduct = response.getString("orderproduct");
                    String html = "共计  <font color='white'>" + orderCount + "</font> 订单 ，销量 <font color='white'>" + orderProduct + "</font>";
                    tvProduct.setText(Html.fromHtml(html));
                }
                if (response.has("amount")) {
                    tvTotal.setText(response.getString("amount"));
                }
                String arr = response.getString("orderslist");
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Order>>() {
                }.getType();
                // Page 1 replaces the rows, so a pull-down refresh starts over; later pages are
                // appended, e.g. page 3 lands after the rows of pages 1 and 2.
                if (page == 1)
                    lsOrder.clear();
                ArrayList<Order> lsTemp = gson.fromJson(arr, listType);
                lsOrder.addAll(lsTemp);
                mOrderAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                getError();
            }
        }
    }

    @Override
    protected void getError() {
        super.getError();
        // Rolls back the failed page so the next pull-up retries it; page 1 is never lowered.
        if (page > 1) page--;
        lvOrder.onRefreshComplete();
    }

    /**
     * Request body for one page of orders in the fixed date range, with paid always sent as 0.
     */
    private String createXml(int page) {
        return "<xml><getorders>" +
                "<mobileno>" + Prefs.getValueString(this, "mobile") + "</mobileno>" +
                "<token>" + Prefs.getValueString(this, "token") + "</token>" +
                "<dtfrom>" + Define.FROM_DATE + "</dtfrom>" +
                "<dtto>" + Define.TO_DATE + "</dtto>" +
                "<paid>0</paid>" +
                "<page>" + page + "</page>" +
                "</getorders></xml>";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("list", lsOrder);
        outState.putInt("page", page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading so each raise causes one reload.
        if (isUpdate) {
            isUpdate = false;
            page = 1;
            getListOrder(true, 1);
        }
    }

    /**
     * Sums getMoneys over all rows and shows it with two decimals. It also counts distinct
     * customer numbers, case-insensitively, by checking each row against all earlier rows: numbers
     * A, B, a give 2.
     */
    private void updateUI() {
        double total = 0;
        int countProduct = 0;
        for (Order mOrder : lsOrder) {
            total += mOrder.getMoneys();
        }
        for (int i = 0; i < lsOrder.size(); i++) {
            boolean kiemtra = false;
            for (int j = 0; j < i; j++) {
                if (lsOrder.get(i).getCtmobileno().equalsIgnoreCase(lsOrder.get(j).getCtmobileno())) {
                    kiemtra = true;
                    break;
                }
            }
            if (!kiemtra) {
                countProduct++;
            }
        }
        tvTotal.setText(String.format("%.2f", total) + "元");
    }
}
