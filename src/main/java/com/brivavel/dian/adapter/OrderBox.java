/*
 * A compound view that lets one product be picked and filled in on an order form. It inflates
 * order_box into itself, shows the product's model and price, and keeps the price, quantity,
 * remark and model fields disabled until the checkbox image is tapped. The Product's check flag is
 * the shared state: the constructor clears it, the checkbox toggles it, and isCheck reads it back.
 * Before getValue is used to emit a prolist element, isFillAll can check that price and quantity
 * were entered, tinting any empty one.
 */
package com.brivavel.dian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavel.dian.R;
import com.brivavel.dian.model.Product;

public class OrderBox extends RelativeLayout {

    private EditText edtPrice, edtQuantity, edtRemark;
    private TextView tvModel;
    private ImageView imgCb;
    private RelativeLayout bgModel, bgQuantity, bgRemark;
    private Product mProduct;


    /**
     * p must not be null, since its check flag is cleared before anything else runs; clearing it
     * makes the box start unchecked to match the disabled fields.
     */
    public OrderBox(Context context, Product p) {
        super(context);
        mProduct = p;
        mProduct.setIsCheck(false);
        initUI(context);
    }


    public void initUI(Context c) {
        LayoutInflater.from(c).inflate(R.layout.order_box, this, true);
        tvModel = (TextView) findViewById(R.id.tv_model);
        edtQuantity = (EditText) findViewById(R.id.edt_quantity);
        edtRemark = (EditText) findViewById(R.id.edt_remark);
        edtPrice = (EditText) findViewById(R.id.edt_price);
        bgModel = (RelativeLayout) findViewById(R.id.bg_model);
        bgQuantity = (RelativeLayout) findViewById(R.id.bg_quanlity);
        bgRemark = (RelativeLayout) findViewById(R.id.bg_remark);
        imgCb = (ImageView) findViewById(R.id.img_cb);

        edtPrice.setEnabled(false);
        edtQuantity.setEnabled(false);
        edtRemark.setEnabled(false);
        tvModel.setEnabled(false);

        // Each tap flips the flag and sets all four fields to match it, so their enabled state
        // follows mProduct.isCheck().
        imgCb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mProduct.isCheck()) {
                    imgCb.setImageResource(R.drawable.unchecked_checkbox);
                    mProduct.setIsCheck(false);
                    edtPrice.setEnabled(false);
                    edtQuantity.setEnabled(false);
                    tvModel.setEnabled(false);
                    edtRemark.setEnabled(false);
                } else {
                    imgCb.setImageResource(R.drawable.checked_checkbox);
                    mProduct.setIsCheck(true);
                    edtPrice.setEnabled(true);
                    edtQuantity.setEnabled(true);
                    tvModel.setEnabled(true);
                    edtRemark.setEnabled(true);
                }
            }
        });
        // Any edit turns the background back to white, clearing the highlight that isFillAll sets
        // on an empty field.
        edtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                edtPrice.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                edtPrice.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        edtQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                edtQuantity.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                edtQuantity.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        if (mProduct != null) {
            tvModel.setText(mProduct.getModel());
            // Price is prefilled from the product as text, so 12.5 shows as 12.5; quantity and
            // remark are not set here.
            edtPrice.setText(String.valueOf(mProduct.getPrice()));
        }
    }


    /**
     * Joins the current field text, escaped for XML, into one <prolist> element. Empty fields give empty tags, for
     * example <procount></procount>.
     */
    public String getValue() {
        return "<prolist><model>" + TextUtils.htmlEncode(tvModel.getText().toString())
                + "</model><price>" + TextUtils.htmlEncode(edtPrice.getText().toString())
                + "</price><procount>" + TextUtils.htmlEncode(edtQuantity.getText().toString())
                + "</procount><remarks>" + TextUtils.htmlEncode(edtRemark.getText().toString())
                + "</remarks></prolist>";
    }

    /**
     * Reads the flag on the Product, which the checkbox handler keeps in step with the tick image.
     */
    public boolean isCheck() {
        return mProduct.isCheck();
    }

    /**
     * Only price and quantity are required, and only by length, so a field holding just a space
     * counts as filled. For price 12 and an empty quantity it returns false and tints only the
     * quantity field; both non-empty returns true with no tint change.
     */
    public boolean isFillAll() {
        String price = edtPrice.getText().toString();
        String quanlity = edtQuantity.getText().toString();
        boolean fill = true;
        if (price.length() > 0 && quanlity.length() > 0) {
            fill = true;
        } else {
            fill = false;
            // highlight the empty fields
            if (price.length() == 0) {
                edtPrice.setBackgroundColor(Color.parseColor("#50e12727"));
            }
            if (quanlity.length() == 0) {
                edtQuantity.setBackgroundColor(Color.parseColor("#50e12727"));
            }
        }

        return fill;
    }


}
