/*
 * Binds a list of Product items to rows showing model, name, procount and a Picasso-loaded
 * picture, and can open a dialog with one product's details. getView reuses recycled rows through
 * a ViewHolder kept in each row's tag, so findViewById runs only when a row is first inflated. The
 * list given to the constructor is held by reference, and its size is what getCount reports. The
 * context must be an Activity, because getView casts it to get the inflater.
 */
package com.brivavel.dian.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.dian.R;
import com.brivavel.dian.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Product rank adapter
 */
public class ProductRankAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<Product> mLsProduct = new ArrayList<>();

    public ProductRankAdapter(Context context, ArrayList<Product> lsProduct) {
        this.mContext = context;
        this.mLsProduct = lsProduct;
    }

    /**
     * Caches one row's child views; it is stored with setTag on the row and read back on reuse.
     */
    private static class ViewHolder {
        TextView tvModel;
        TextView tvName;
        TextView tvQuality;
        ImageView img;
        ImageView imgLock;
    }

    @Override
    public int getCount() {
        return mLsProduct.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        if (v == null) {
            // The ClassCastException risk here is why the constructor's context must be an
            // Activity.
            final LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            // Inflated without a parent, so the row is not attached here; the list widget attaches
            // the returned view.
            v = layoutInflater.inflate(R.layout.row_product_rank, null);
            viewHolder = new ViewHolder();
            viewHolder.tvModel = (TextView) v.findViewById(R.id.tv_model);
            viewHolder.tvName = (TextView) v.findViewById(R.id.tv_name);
            viewHolder.tvQuality = (TextView) v.findViewById(R.id.tv_quality);
            viewHolder.img = (ImageView) v.findViewById(R.id.img_pro);
            viewHolder.imgLock = (ImageView) v.findViewById(R.id.imgLock);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // Position indexes the list directly; if the entry is null the recycled row keeps whatever
        // it showed before.
        final Product mProduct = mLsProduct.get(position);
        if (mProduct != null) {
            viewHolder.tvModel.setText(mProduct.getModel());
            viewHolder.tvName.setText(mProduct.getProname());
            // String.valueOf on an Integer yields the text "null" when procount is null, rather
            // than throwing.
            viewHolder.tvQuality.setText(String.valueOf(mProduct.getProcount()));
            // A non-empty URL is loaded with a placeholder while pending and an error image on
            // failure.
            if(mProduct.getPropic() != null && mProduct.getPropic().length() > 0) {
                Picasso.with(mContext).load(mProduct.getPropic())
                        .placeholder(R.drawable.round_corner_image)
                        .error(R.drawable.image_error)
                        .into(viewHolder.img);
            } else {
                // A recycled row may still have a pending load from an earlier product, so it is
                // cancelled before the default image is set.
                Picasso.with(mContext).cancelRequest(viewHolder.img);
                viewHolder.img.setImageResource(R.drawable.image);
            }
        }
        /**
         * Click on a row item
         */
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return v;
    }

    /**
     * Builds and shows a cancelable dialog filled with the product's fields; the product must be
     * non-null.
     */
    public void dialogReceive(Product mProduct){
        final Dialog dialog = new Dialog(mContext);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must run before setContentView, as Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_product_detail);

        ImageView img = (ImageView) dialog.findViewById(R.id.img_pro);
        EditText edtModels = (EditText) dialog.findViewById(R.id.edt_models);
        EditText edtNames = (EditText) dialog.findViewById(R.id.edt_names);
        EditText edtRemark = (EditText) dialog.findViewById(R.id.edt_remark);
        EditText edtStock = (EditText) dialog.findViewById(R.id.edt_stock);
        EditText edtPrices = (EditText) dialog.findViewById(R.id.edt_prices);

        if(mProduct.getPropic()!=null && mProduct.getPropic().length()>0){
            Picasso.with(mContext).load(mProduct.getPropic())
                    .placeholder(R.drawable.round_corner_image)
                    .error(R.drawable.image_error)
                    .into(img);
            Picasso.with(mContext).load(mProduct.getPropic()).into(img);
        }
        edtNames.setText(mProduct.getProname());
        edtModels.setText(mProduct.getModel());
        // A null stock becomes the text "null" through String.valueOf.
        edtStock.setText(String.valueOf(mProduct.getStock()));
        // A price of 12.5 is shown as "12.5 "; a null price shows a single space.
        if(mProduct.getPrice() == null)
            edtPrices.setText(" ");
        else
            edtPrices.setText(mProduct.getPrice() + " ");
        if(mProduct.getremarks() == null)
            edtRemark.setText("");
        else
            edtRemark.setText(mProduct.getremarks() + " ");

        dialog.show();
    }
}
