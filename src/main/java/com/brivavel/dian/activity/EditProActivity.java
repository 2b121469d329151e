/*
 * Lets the user add a new product or edit an existing one, with the mode set by the static
 * mProduct: when it is non-null at creation the form is prefilled, the model field is locked, the
 * stock list is shown and a menu can stop or resume sales, and when it is null the form starts
 * empty and a photo is required. Any text edit or newly picked photo reveals the submit view,
 * which validates the fields and posts an XML body to the add or edit endpoint. Any reply handled
 * by getResponse raises ProductActivity.isUpdate, clears mProduct and closes the screen.
 */
package com.brivavel.dian.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.StocAdapter;
import com.brivavel.dian.custom.ExpendHeighListview;
import com.brivavel.dian.model.Product;
import com.brivavel.dian.utils.BitmapUtils;
import com.brivavel.dian.utils.Prefs;
import com.brivavel.dian.utils.RoundCornerTranfomer;
import com.rey.material.app.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Add or edit a product.
 */
public class EditProActivity extends BaseActivity {

    private EditText edtModel, edtName, edtPrice, edtremarks, edtStock;
    private TextView tvWaring, tvSubmit;
    private ImageView img, imgMore, imgBack, imgLock;
    /**
     * Photo picked through getBitmap; stays null until the user chooses one, and submit requires
     * it only when adding.
     */
    private Bitmap bitmap = null;
    /**
     * Trimmed copies of the field text, captured each time submit is tapped.
     */
    private String model, name, price, remarks, stock;
    public static final String KEY_PRODUCT = "product";
    /**
     * Static, so it outlives any single instance; non-null means edit mode. It is reset to null
     * after a reply and when the activity is destroyed while finishing, so the next launch starts
     * in add mode unless it is set again.
     */
    public static Product mProduct = null;
    private StocAdapter mStocAdapter;
    private ExpendHeighListview heighListview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pro);
        // initUI must run first because processIntent writes into the views that initUI looks up.
        initUI();
        processIntent();
    }

    private void processIntent() {
        if (mProduct != null) {
            // A delsta of 1 marks a product whose sale is stopped, shown by the lock icon.
            if (mProduct.getDelsta() == 1) {
                //product stopped
                imgLock.setVisibility(View.VISIBLE);
            } else {
                imgLock.setVisibility(View.INVISIBLE);
            }
            imgMore.setVisibility(View.VISIBLE);
            edtModel.setText(mProduct.getModel());
            edtName.setText(mProduct.getProname());
            edtPrice.setText(mProduct.getPrice() + "");
            edtremarks.setText(mProduct.getremarks());
            edtStock.setText(String.valueOf(mProduct.getStock()));
            // The model cannot be changed in edit mode, so the edit request sends back the
            // existing model text.
            edtModel.setEnabled(false);
            // A remote picture is loaded only for a non-empty address: a placeholder shows while
            // loading, an error drawable shows on failure, and corners are rounded.
            if (mProduct.getPropic() != null && mProduct.getPropic().length() > 0) {
                Picasso.with(this).load(mProduct.getPropic()).placeholder(R.drawable.round_corner_image).transform(new RoundCornerTranfomer(30, 0)).error(R.drawable.image_error).into(img);
            }
            mStocAdapter = new StocAdapter(EditProActivity.this, mProduct.getStocklist());
            heighListview.setAdapter(mStocAdapter);
        } else {
            // The menu is hidden in add mode because dialogAdd reads the product's id and delsta
            // and would have no product to read.
            imgMore.setVisibility(View.GONE);
        }
        // Watchers are attached only after the prefill above, so the programmatic setText calls do
        // not reveal submit; only user edits do.
        edtModel.addTextChangedListener(mWatcher);
        edtName.addTextChangedListener(mWatcher);
        edtPrice.addTextChangedListener(mWatcher);
        edtremarks.addTextChangedListener(mWatcher);
        edtStock.addTextChangedListener(mWatcher);

    }

    /**
     * Any change to any watched field shows submit; nothing hides it again, even if the text is
     * restored.
     */
    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tvSubmit.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void initUI() {
        heighListview = (ExpendHeighListview) findViewById(R.id.listView);
        edtModel = (EditText) findViewById(R.id.edt_models);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgLock = (ImageView) findViewById(R.id.imgLock);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        edtName = (EditText) findViewById(R.id.edt_names);
        edtPrice = (EditText) findViewById(R.id.edt_prices);
        edtremarks = (EditText) findViewById(R.id.edt_remarks);
        edtStock = (EditText) findViewById(R.id.edt_stock);
        tvWaring = (TextView) findViewById(R.id.tv_warning);
        img = (ImageView) findViewById(R.id.img_pro);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        // Submit stays hidden until a field changes or a photo is picked.
        tvSubmit.setVisibility(View.GONE);
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAdd(mProduct);
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model = edtModel.getText().toString().trim();
                name = edtName.getText().toString().trim();
                price = edtPrice.getText().toString().trim();
                remarks = edtremarks.getText().toString().trim();
                stock = edtStock.getText().toString().trim();
                // Model, stock, name and price must be non-empty, while remarks may be blank. A
                // photo is required only when adding; for example, editing a product without
                // picking a new picture passes because mProduct is non-null.
                if (model.trim().length() == 0 || stock.length() == 0 || name.trim().length() == 0 || price.trim().length() == 0 || (bitmap == null && mProduct == null)) {
                    tvWaring.setVisibility(View.VISIBLE);
                } else {
                    tvWaring.setVisibility(View.INVISIBLE);
                    // In edit mode bitmap may still be null. A null or empty result is turned into
                    // an empty string so the propic element is sent empty rather than holding the
                    // text "null" from string concatenation.
                    String portait = BitmapUtils.convertBase64(bitmap);
                    if (portait == null || portait.length() == 0) {
                        portait = "";
                    }
                    // The mode decides the endpoint and body: add when mProduct is null, otherwise
                    // edit, which also carries the product id.
                    if (mProduct == null)
                        postData(true, "post", true, EditProActivity.this, "https://www.order-service.example/addpro.asp", createXmlAdd(name, model, price, portait, remarks, stock));
                    else
                        postData(true, "post", true, EditProActivity.this, "https://www.order-service.example/editpro.asp", createXmlEdit(name, model, price, portait, remarks, stock));
                }
            }
        });
        heighListview.setExpanded(true);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });
    }

    @Override
    protected void getBitmap(Bitmap bm) {
        super.getBitmap(bm);
        if (bm != null) {
            bitmap = bm;
            img.setImageBitmap(bm);
            tvSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the add request. User text is escaped with htmlEncode so markup characters cannot
     * break the XML, e.g. a name "A&B" is sent as "A&amp;B"; the stored mobile number, token and
     * encoded picture are inserted as they are.
     */
    private String createXmlAdd(String name, String model, String price, String propic, String remarks, String stock) {
        return "<xml><addpro>" +
                "<mobileno>" + Prefs.getValueString(EditProActivity.this, "mobile") + "</mobileno>" +
                "<token>" + Prefs.getValueString(EditProActivity.this, "token") + "</token>" +
                "<proname>" + TextUtils.htmlEncode(name) + "</proname>" +
                "<model>" + TextUtils.htmlEncode(model) + "</model>" +
                "<price>" + TextUtils.htmlEncode(price) + "</price>" +
                "<propic>" + propic + "</propic>" +
                "<stock>" + TextUtils.htmlEncode(stock) + "</stock>" +
                "<remarks>" + TextUtils.htmlEncode(remarks) + "</remarks>" +
                "</addpro></xml>";
    }

    /**
     * Same layout as the add body inside an editpro element, plus the id of mProduct, so it may
     * only be called in edit mode.
     */
    private String createXmlEdit(String name, String model, String price, String propic, String remarks, String stock) {
        return "<xml><editpro>" +
                "<mobileno>" + Prefs.getValueString(EditProActivity.this, "mobile") + "</mobileno>" +
                "<token>" + Prefs.getValueString(EditProActivity.this, "token") + "</token>" +
                "<id>" + mProduct.getId() + "</id>" +
                "<proname>" + TextUtils.htmlEncode(name) + "</proname>" +
                "<model>" + TextUtils.htmlEncode(model) + "</model>" +
                "<price>" + TextUtils.htmlEncode(price) + "</price>" +
                "<propic>" + propic + "</propic>" +
                "<stock>" + TextUtils.htmlEncode(stock) + "</stock>" +
                "<remarks>" + TextUtils.htmlEncode(remarks) + "</remarks>" +
                "</editpro></xml>";
    }

    @Override
    protected void getResponse(JSONObject response, String api) {
        super.getResponse(response, api);
        // Raises the product screen's static flag so it can tell a change was made, then clears
        // edit mode before closing.
        ProductActivity.isUpdate = true;
        mProduct = null;
        finish();
    }

    @Override
    protected void getError() {
        super.getError();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears edit mode only when the activity is really leaving, not when it is destroyed to
        // be recreated, so a recreated screen still edits the same product.
        if (isFinishing()) mProduct = null;
    }


    /**
     * The parameter shadows the field with the same name. The action button's label and its
     * request both depend on the current delsta.
     */
    private void dialogAdd(final Product mProduct) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(EditProActivity.this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(EditProActivity.this).inflate(R.layout.layout_product, null);
        // A transparent window background lets the inflated layout's own background show.
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnActive = (Button) v.findViewById(R.id.btnCall);
        Button btnCancel = (Button) v.findViewById(R.id.btnActive);
        if (mProduct.getDelsta() == 1) {
            btnActive.setText("恢复销售");
        } else {
            btnActive.setText("停止销售");
        }
        btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite state: a stopped product (delsta 1) is sent 0, any other
                // value sends 1, e.g. an active product with 0 is sent 1.
                if (mProduct.getDelsta() == 1) {
                    postData(true, "post", true, EditProActivity.this, "https://www.order-service.example/delpro.asp", createXml(EditProActivity.this, String.valueOf(mProduct.getId()), 0));
                } else {
                    postData(true, "post", true, EditProActivity.this, "https://www.order-service.example/delpro.asp", createXml(EditProActivity.this, String.valueOf(mProduct.getId()), 1));
                }
                mBottomSheetDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        // The sheet's height follows its content.
        mBottomSheetDialog.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.contentView(v).show();
    }

    /**
     * Builds the sales-toggle body; open is the new delsta value to store, not the current one.
     */
    private String createXml(Context context, String id, int open) {
        return "<xml><delpro>" +
                "<mobileno>" + Prefs.getValueString(context, "mobile") + "</mobileno>" +
                "<token>" + Prefs.getValueString(context, "token") + "</token>" +
                "<id>" + id + "</id>" +
                "<delsta>" + open + "</delsta>" +
                "</delpro></xml>";
    }
}
