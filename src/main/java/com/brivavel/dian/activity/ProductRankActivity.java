/*
 * Shows per-product sales for the date range in Define.FROM_DATE and Define.TO_DATE as a paged
 * list, with a total count above it. getListProduct posts an XML request from createXml.
 * getResponse replaces or extends lsProduct depending on the page field and then recomputes the
 * total through updateUI, while getError rolls the page back. The list and page persist across
 * recreation, and the static isUpdate flag forces a page-1 reload on the next resume.
 */
package com.brivavel.dian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.ProductRankAdapter;
import com.brivavel.dian.common.Define;
import com.brivavel.dian.model.Product;
import com.brivavel.dian.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductRankActivity extends BaseActivity {
    /**
     * Cleared in onResume, so each time it is set the next resume causes one page-1 reload.
     */
    public static boolean isUpdate = false;
    private PullToRefreshListView lvRankProduct;

    private TextView tvDate, tvTotal;

    private ProductRankAdapter mProductRankAdapter;

    /**
     * Backing list of the adapter. It is updated in place and followed by notifyDataSetChanged.
     */
    public ArrayList<Product> lsProduct = new ArrayList<>();

    /**
     * Page of the latest request; getResponse clears lsProduct only when it is 1.
     */
    private int page = 1;

    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_rank);
        initUI();
        // Restores saved rows and page without a network call. initUI must run first so the
        // adapter exists.
        if (savedInstanceState != null) {
            ArrayList<Product> savedList = savedInstanceState.getParcelableArrayList("list");
            if (savedList != null) {
                lsProduct.addAll(savedList);
            }
            page = savedInstanceState.getInt("page");
            mProductRankAdapter.notifyDataSetChanged();
        } else {
            getListProduct(true, page);
        }
    }

    public void initUI() {
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When checkToday() is false, a one-day range shows a single converted date and a longer
        // one shows "from -> to".
        if (checkToday()) {
            tvDate.setText("今天");
        } else {
            if (Define.FROM_DATE.equalsIgnoreCase(Define.TO_DATE)) {
                tvDate.setText(convertCN(Define.FROM_DATE));
            } else {
                tvDate.setText(convertCN(Define.FROM_DATE) + " -> " + convertCN(Define.TO_DATE));
            }
        }

        lvRankProduct = (PullToRefreshListView) findViewById(R.id.lv_rank_product);
        // BOTH allows pull-down to reload and pull-up to fetch the next page.
        lvRankProduct.setMode(PullToRefreshBase.Mode.BOTH);
        mProductRankAdapter = new ProductRankAdapter(this, lsProduct);
        lvRankProduct.setAdapter(mProductRankAdapter);

        lvRankProduct.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getListProduct(false, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request so the reply is appended; getError reverts it if
                // the call fails.
                page++;
                getListProduct(false, page);
            }
        });
    }

    public void getListProduct(boolean isLoading, int page) {
        postData(false, "post", isLoading, this, "https://www.shop-orders.example/getsales.asp", createXml(page));
    }

    @Override
    protected void getResponse(JSONObject response, String api) {
        super.getResponse(response, api);
        if (api.equalsIgnoreCase("https://www.shop-orders.example/getsales.asp")) {
            // Ends the spinner before parsing, so it stops even when prolist is absent and the
            // exception is caught.
            lvRankProduct.onRefreshComplete();
            try {
                String arr = response.getString("prolist");
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Product>>() {
                }.getType();
                // A first-page reply replaces the rows; later pages are appended.
                if (page == 1) {
                    lsProduct.clear();
                }
                ArrayList<Product> lsTemp = gson.fromJson(arr, listType);
                lsProduct.addAll(lsTemp);
                mProductRankAdapter.notifyDataSetChanged();
                // Runs after every page over all loaded rows, so the total grows as more pages
                // arrive.
                updateUI();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void getError() {
        super.getError();
        // Lets the next pull-up retry the failed page; a failed page 2 returns page to 1, and it
        // never goes lower.
        if (page > 1) page--;
        lvRankProduct.onRefreshComplete();
    }

    private String createXml(int page) {
        String xml = "<xml>" +
                "<getsales>" +
                "<mobileno>" + Prefs.getValueString(this, "mobile") + "</mobileno>" +
                "<token>" + Prefs.getValueString(this, "token") + "</token>" +
                "<dtfrom>" + Define.FROM_DATE + "</dtfrom>" +
                "<dtto>" + Define.TO_DATE + "</dtto>" +
                "<page>" + page + "</page>" +
                "</getsales>" +
                "</xml>";
        return xml;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("list", lsProduct);
        outState.putInt("page", page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isUpdate) {
            isUpdate = false;
            // Set so the reply to this request replaces the list instead of extending it.
            page = 1;
            getListProduct(true, 1);
        }
    }

    // Shows the total count of all listed products
    private void updateUI() {
        // Because total is a double, the label gets a decimal part: counts of 10 and 5 show
        // "15.0".
        double total = 0;
        for (Product mProduct : lsProduct) {
            total = total + mProduct.getProcount();
        }
        tvTotal.setText(total + "");
    }
}
