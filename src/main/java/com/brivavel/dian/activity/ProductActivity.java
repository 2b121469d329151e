/*
 * Lists the user's products page by page and filters them by model text as the user types. Two
 * lists are kept: lsMyProduct holds everything loaded, and lsProTemp holds the matching subset,
 * which is what the adapter shows. getListProduct posts an XML request built by createXml.
 * getResponse then merges a returned page into both lists, or reloads from page 1 after a delete
 * reply, and getError rolls the page back. The add button opens the edit screen with its static
 * product cleared, and the static isUpdate flag triggers a fresh load on the next resume.
 */
package com.brivavel.dian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.ProductAdapter;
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

public class ProductActivity extends BaseActivity {
    /**
     * While true, the next onResume reloads page 1 and clears the flag, so one update causes one
     * reload.
     */
    public static boolean isUpdate = false;
    private PullToRefreshListView lvMyProduct;

    private EditText edtSearch;
    private ImageView imgClose, imgBack, imgAdd;
    private TextView tvSearch;

    private ProductAdapter productAdapter;

    /**
     * Every loaded product, whatever the search text. The filter is always recomputed from this
     * list.
     */
    private ArrayList<Product> lsMyProduct = new ArrayList<>();
    /**
     * Filtered list handed to the adapter. It must be mutated in place and never reassigned, or
     * the adapter keeps showing a stale list.
     */
    private ArrayList<Product> lsProTemp = new ArrayList<>();

    /**
     * Page of the latest request. getResponse clears both lists only when it is 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        initUI();
        if (savedInstanceState != null) {
            ArrayList<Product> savedList = savedInstanceState.getParcelableArrayList("list");
            // Only the full list is saved, so both lists are refilled from it and the search
            // filter is not re-applied here.
            if (savedList != null) {
                lsMyProduct.addAll(savedList);
                lsProTemp.addAll(savedList);
            }
            page = savedInstanceState.getInt("page");
            productAdapter.notifyDataSetChanged();
        } else {
            getListProduct(true, page);
        }
    }

    public void initUI() {
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        tvSearch = (TextView) findViewById(R.id.tvSearch);

        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductActivity.this, EditProActivity.class);
                // Clears the edit screen's shared static product, so the screen opens with no
                // product left over from an earlier selection.
                EditProActivity.mProduct = null;
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the search text, puts every loaded product back on screen and hides the
                // soft keyboard.
                edtSearch.setText("");
                lsProTemp.clear();
                lsProTemp.addAll(lsMyProduct);
                productAdapter.notifyDataSetChanged();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lvMyProduct = (PullToRefreshListView) findViewById(R.id.lv_product);
        lvMyProduct.setMode(PullToRefreshBase.Mode.BOTH);
        productAdapter = new ProductAdapter(this, lsProTemp);
        lvMyProduct.setAdapter(productAdapter);

        // Filters the shown products by model while typing
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query shows every loaded product. Otherwise the test is a
                // case-sensitive substring match on the model, so "ab" matches "xabc" but not
                // "XABC".
                if (s.toString().length() == 0) {
                    lsProTemp.clear();
                    lsProTemp.addAll(lsMyProduct);
                    productAdapter.notifyDataSetChanged();
                } else {
                    lsProTemp.clear();
                    for (Product mProduct : lsMyProduct) {
                        if (mProduct.getModel().contains(s.toString())) {
                            lsProTemp.add(mProduct);
                        }
                    }
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The hint label and the close icon swap places as the search box gains or loses focus.
        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvSearch.setVisibility(View.GONE);
                    imgClose.setVisibility(View.VISIBLE);
                } else {
                    tvSearch.setVisibility(View.VISIBLE);
                    imgClose.setVisibility(View.GONE);
                }
            }
        });

        lvMyProduct.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getListProduct(false, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request so the reply is appended; getError reverts it on
                // failure.
                page++;
                getListProduct(false, page);
            }
        });
    }

    public void getListProduct(boolean isLoading, int page) {
        postData(false, "post", isLoading, this, "https://www.shop-orders.example/getpros.asp", createXml(page));
    }

    @Override
    protected void getResponse(JSONObject response, String api) {
        super.getResponse(response, api);
        if (api.equalsIgnoreCase("https://www.shop-orders.example/getpros.asp")) {
            // Stops the pull spinner before parsing, so it ends even if prolist is missing and the
            // JSONException is caught.
            lvMyProduct.onRefreshComplete();
            try {
                String arr = response.getString("prolist");
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Product>>() {
                }.getType();
                // A first page replaces both lists; later pages extend them.
                if (page == 1) {
                    lsMyProduct.clear();
                    lsProTemp.clear();
                }
                ArrayList<Product> lsTemp = gson.fromJson(arr, listType);
                lsMyProduct.addAll(lsTemp);
                // Only the new page is tested against the current search text, so the shown list
                // stays consistent with the query without rescanning earlier pages. An empty query
                // matches every model because contains("") is true.
                for (Product mProduct : lsTemp) {
                    if (mProduct.getModel().contains(edtSearch.getText().toString())) {
                        lsProTemp.add(mProduct);
                    }
                }
                productAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (api.equalsIgnoreCase("https://www.shop-orders.example/delpro.asp")) {
            page = 1;
            getListProduct(true, page);
        }
    }

    @Override
    protected void getError() {
        super.getError();
        // Undoes a pull-up increment on failure so the next pull-up retries that page; page never
        // drops below 1.
        if (page > 1) page--;
        lvMyProduct.onRefreshComplete();
    }

    private String createXml(int page) {
        String xml = "<xml>" +
                "<getpros>" +
                "<mobileno>" + Prefs.getValueString(this, "mobile") + "</mobileno>" +
                "<token>" + Prefs.getValueString(this, "token") + "</token>" +
                "<page>" + page + "</page>" +
                "</getpros>" +
                "</xml>";
        return xml;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the full list is stored, and onCreate rebuilds the shown list from it.
        outState.putParcelableArrayList("list", lsMyProduct);
        outState.putInt("page", page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isUpdate) {
            isUpdate = false;
            // Reset so the page-1 reply clears both lists instead of appending.
            page = 1;
            getListProduct(true, 1);
        }
    }
}
