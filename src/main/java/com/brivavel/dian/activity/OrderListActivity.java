/*
 * Shows a paged list of orders for the date range in Define.FROM_DATE and Define.TO_DATE, with the
 * product, order-count and amount figures the server sends back. Pull gestures call getListOrder,
 * which posts an XML body from createXml through the inherited postData. The reply arrives in
 * getResponse, or in getError if the call fails. The page field links these steps: it decides
 * whether a reply replaces lsOrder or extends it, and the adapter shows that list directly. The
 * list and page survive recreation through onSaveInstanceState, and the static isUpdate flag
 * requests a fresh load on the next resume.
 */
package com.brivavel.dian.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.OrderAdapter;
import com.brivavel.dian.common.Define;
import com.brivavel.dian.common.Header;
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

public class OrderListActivity extends BaseActivity {
    /**
     * Read and cleared in onResume, so each time it is set to true the next resume causes exactly
     * one page-1 reload.
     */
    public static boolean isUpdate = false;
    private PullToRefreshListView lvOrder;

    private TextView tvDate, tvTotal, tvOrderNum, tvProductSale;

    private OrderAdapter mOrderAdapter;

    /**
     * The adapter built in initUI holds this same list. It must be changed in place and followed
     * by notifyDataSetChanged, never reassigned.
     */
    public ArrayList<Order> lsOrder = new ArrayList<>();

    /**
     * Page of the most recent request. getResponse reads it to choose between replacing and
     * appending, so it must be set before the request is posted.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initUI();
        // On recreation the saved rows and page are restored without a network call. initUI has to
        // run first so the adapter exists to be notified.
        if (savedInstanceState != null) {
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
        Header.setHeader(OrderListActivity.this, R.string.title_order_list, R.drawable.ic_back, 0, null);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvOrderNum = (TextView) findViewById(R.id.tv_order_num);
        tvProductSale = (TextView) findViewById(R.id.tv_product_sales);

        // When checkToday() is false, a single-day range shows one converted date and a longer
        // range shows "from -> to".
        if (checkToday()) {
            tvDate.setText("今天");
        } else {
            if (Define.FROM_DATE.equalsIgnoreCase(Define.TO_DATE)) {
                tvDate.setText(convertCN(Define.FROM_DATE));
            } else {
                tvDate.setText(convertCN(Define.FROM_DATE) + " -> " + convertCN(Define.TO_DATE));
            }
        }

        lvOrder = (PullToRefreshListView) findViewById(R.id.lv_order);
        // BOTH turns on pull-down for a reload and pull-up for the next page.
        lvOrder.setMode(PullToRefreshBase.Mode.BOTH);
        mOrderAdapter = new OrderAdapter(this, lsOrder);
        lvOrder.setAdapter(mOrderAdapter);

        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getListOrder(false, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request so getResponse sees the new page and appends;
                // getError takes the step back if the call fails.
                page++;
                getListOrder(false, page);
            }
        });
    }

    public void getListOrder(boolean isLoading, int page) {
        // The parameter only goes into the request body. The reply handler keys off the page field
        // instead.
        postData(false, "post", isLoading, this, "https://www.shop-orders.example/getorders.asp", createXml(page));
    }

    @Override
    protected void getResponse(JSONObject response, String api) {
        super.getResponse(response, api);
        if (api.equalsIgnoreCase("https://www.shop-orders.example/getorders.asp")) {
            // Ends the pull spinner before parsing, so it stops even when a missing key raises a
            // JSONException below.
            lvOrder.onRefreshComplete();
            try {
                // The summary keys are optional. An absent key leaves the previous text on screen.
                if(response.has("orderproduct")) {
                    tvProductSale.setText(response.getString("orderproduct"));
                }
                if(response.has("ordercount")) {
                    tvOrderNum.setText(response.getString("ordercount"));
                }
                if(response.has("amount")) {
                    tvTotal.setText(response.getString("amount") + "元");
                }
                // Unlike the summary keys, orderslist is required: without it getString throws and
                // the list stays unchanged.
                String arr = response.getString("orderslist");
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Order>>() {
                }.getType();
                // The first page replaces the list, later pages are appended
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
        // Undoes the pull-up increment so the next pull-up asks for the same page again. For
        // example, a failed page 3 leaves page at 2, and page never drops below 1.
        if (page > 1) page--;
        lvOrder.onRefreshComplete();
    }

    private String createXml(int page) {
        String xml = "<xml>" +
                "<getorders>" +
                "<mobileno>" + Prefs.getValueString(this, "mobile") + "</mobileno>" +
                "<token>" + Prefs.getValueString(this, "token") + "</token>" +
                "<dtfrom>" + Define.FROM_DATE + "</dtfrom>" +
                "<dtto>" + Define.TO_DATE + "</dtto>" +
                "<paid>1</paid>" +
                "<page>" + page + "</page>" +
                "</getorders>" +
                "</xml>";
        return xml;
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
        if (isUpdate) {
            isUpdate = false;
            // Reset so the reply to this page-1 request clears the old rows instead of appending
            // to them.
            page = 1;
            getListOrder(true, 1);
        }
    }

    /**
     * Sums getMoneys over every loaded order and shows the result with two decimals; for example,
     * 12.5 and 3 give "15.50元".
     */
    private void updateUI() {
        double total = 0;
        for (Order mOrder : lsOrder) {
            total = total + mOrder.getMoneys();
        }
        tvTotal.setText(String.format("%.2f", total) + "元");
    }
}
