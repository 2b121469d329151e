/*
 * Lets the user pick products from a server list, set a price, quantity and remark for each, and
 * pass the picks to ConfirmActivity as XML. InitUI binds a three-column grid built on lsProduct
 * and requests the list through BaseActivity.postData, and getResponse refills lsProduct from the
 * reply's prolist field with Gson. Tapping a product calls onShowProduct, which opens an edit
 * panel; its add button writes the values into that Product, marks it checked and recomputes the
 * totals through updateUI. Next serialises only the checked products.
 */
package com.brivavel.dian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.AddProductAdapter;
import com.brivavel.dian.listenner.AddProductListenner;
import com.brivavel.dian.model.Product;
import com.brivavel.dian.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProductActivity extends BaseActivity implements AddProductListenner {

    public static final String TAG = AddProductActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private AddProductAdapter mAddProductAdapter;
    private TextView tvTotal;
    private TextView tvProduct;
    private ImageView imgBack;
    private TextView tvNext;
    EditText edtNumber;
    EditText edtPrice;
    EditText edtRemark;
    ImageView imgProduct;
    TextView tvAdd;
    private RelativeLayout layoutAdd;

    /**
     * Handed to the adapter and mutated in place (clear, addAll and the product setters); each
     * change is followed by notifyDataSetChanged on that adapter.
     */
    public ArrayList<Product> lsProduct = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        InitUI();
    }

    public void InitUI(){

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_product);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAddProductAdapter = new AddProductAdapter(this, lsProduct, this);
        mRecyclerView.setAdapter(mAddProductAdapter);

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvProduct = (TextView) findViewById(R.id.tvProduct);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvNext = (TextView) findViewById(R.id.tvNext);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one prolist element per checked product; model and remarks are
                // HTML-encoded. For example, model "A&B" with price 2.5, count 3 and remark "x"
                // gives
                // <prolist><model>A&amp;B</model><price>2.5</price><procount>3</procount><remarks>x</remarks></prolist>.
                String products = "";
                for (Product mProduct : lsProduct){
                    if (mProduct.isCheck()){
                        products += "<prolist><model>" + TextUtils.htmlEncode(String.valueOf(mProduct.getModel())) + "</model><price>" + mProduct.getPrice() + "</price>" + "<procount>" + mProduct.getProcount() + "</procount>" + "<remarks>" + TextUtils.htmlEncode(String.valueOf(mProduct.getremarks())) + "</remarks></prolist>";
                    }
                }

                // An empty string means nothing is checked, so the user stays here; otherwise this
                // screen finishes, and back from ConfirmActivity does not return to it.
                if (products.length() == 0){
                    Toast.makeText(getApplicationContext(), R.string.txt_pls_choose_product, Toast.LENGTH_SHORT).show();
                } else {
                    Intent mIntent = new Intent(AddProductActivity.this, ConfirmActivity.class);
                    mIntent.putExtra("product", products);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                }
            }
        });

        getListProduct(true);

        tvAdd = (TextView) findViewById(R.id.tvAdd);
        edtNumber = (EditText) findViewById(R.id.edtNumber);
        edtPrice = (EditText) findViewById(R.id.edtPrice);
        edtRemark = (EditText) findViewById(R.id.edtRemark);
        imgProduct = (ImageView) findViewById(R.id.imgProduct);
        layoutAdd = (RelativeLayout) findViewById(R.id.layoutAdd);
    }

    public void getListProduct(boolean isLoading){
        // Goes through the BaseActivity pipeline, so a tokenerror reply logs the user out and a
        // "false" status shows a retry dialog; the URL also serves as the key that getResponse
        // matches.
        postData(false, "post", isLoading, this, "https://www.server.example/getprosall.asp", createXmlPros());
    }

    private String createXmlPros(){
        // The stored mobile number and token are HTML-encoded so that characters such as & or <
        // cannot break the XML body.
        String xml = "<xml><getprosall>" +
                "<mobileno>" + TextUtils.htmlEncode(String.valueOf(Prefs.getValueString(this, "mobile"))) + "</mobileno>" +
                "<token>" + TextUtils.htmlEncode(String.valueOf(Prefs.getValueString(this, "token"))) + "</token>" +
                "</getprosall></xml>";
        Log.d(TAG, "xml get list product created");
        return xml;
    }

    @Override
    protected void getResponse(JSONObject response, String api) {
        super.getResponse(response, api);
        // Must equal the URL string passed in getListProduct; replies to any other api are ignored
        // here.
        if (api.equalsIgnoreCase("https://www.server.example/getprosall.asp")){
            // Clearing first drops earlier checks and edits, and a reply without prolist throws
            // before addAll, leaving the grid refreshed but empty.
            lsProduct.clear();
            try {
                String arr = response.getString("prolist");
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Product>>(){}.getType();
                ArrayList<Product> lsTemp = gson.fromJson(arr, listType);
                lsProduct.addAll(lsTemp);

                mAddProductAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                mAddProductAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateUI(){
        // Sums price times count over checked products only; checked items at 2.5×3 and 10×1 give
        // a total of 17.5 and a count of 4. It also hides the edit panel.
        double total = 0;
        int product = 0;
        for (Product mProduct : lsProduct) {
            if (mProduct.isCheck()) {
                total += mProduct.getPrice() * mProduct.getProcount();
                product += mProduct.getProcount();
            }
        }
        layoutAdd.setVisibility(View.GONE);
        tvTotal.setText(String.valueOf(total));
        tvProduct.setText("您已选择   " + product + "   个产品");
    }

    @Override
    public void onShowProduct(final Product mProduct) {
        layoutAdd.setVisibility(View.VISIBLE);
        edtPrice.setText(String.valueOf(mProduct.getPrice()));
        // The count can be null for a product not yet picked, and then the field is left blank
        // rather than showing "null".
        edtNumber.setText(String.valueOf(mProduct.getProcount() == null? "": mProduct.getProcount()));
        // Remarks are shown only for products that are already checked, so an unpicked product
        // opens with a blank remark.
        if (mProduct.isCheck()){
            edtRemark.setText("" + mProduct.getremarks());
        } else{
            edtRemark.setText("");
        }

        String img_product = mProduct.getPropic();
        if (img_product != null && img_product.length() > 0) {
            Picasso.with(this).load(img_product).into(imgProduct);
        }

        // The listener is replaced on each call, so Add always acts on the product most recently
        // shown.
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = edtNumber.getText().toString();
                String price = edtPrice.getText().toString();
                String remark = edtRemark.getText().toString();
                boolean valid;
                try {
                    // Requires a positive integer count and a positive price; "0" or "1.5" as the
                    // count, or "abc" anywhere, makes the input invalid, the last two through the
                    // caught NumberFormatException.
                    valid = number != null && number.length() > 0 && Integer.parseInt(number) > 0 &&
                            price != null && price.length() > 0 && Double.parseDouble(price) > 0;
                } catch (NumberFormatException e) {
                    valid = false;
                }
                if (valid){
                    // The values are parsed again only after validation has passed, so these
                    // parses cannot throw.
                    mProduct.setPrice(Double.parseDouble(price));
                    mProduct.setProcount(Integer.parseInt(number));
                    mProduct.setremarks("" + remark);
                    mProduct.setIsCheck(true);
                    mAddProductAdapter.notifyDataSetChanged();

                    // Hides the keyboard before updateUI hides the panel.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(layoutAdd.getWindowToken(), 0);
                    updateUI();
                } else{
                    Toast.makeText(getApplicationContext(), R.string.txt_pls_inout_all_infomation, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
