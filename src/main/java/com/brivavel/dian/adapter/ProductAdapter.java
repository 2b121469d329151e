/*
 * Lists products with model, name, price, stock, a picture and a lock mark, using row_my_product
 * rows recycled through a ViewHolder in the view tag. Pictures load asynchronously with Picasso.
 * Tapping a row hands the product to EditProActivity through its static mProduct field and starts
 * it with a slide animation. The context must be an Activity for the inflater cast and the
 * transition.
 */
package com.brivavel.dian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.dian.R;
import com.brivavel.dian.activity.EditProActivity;
import com.brivavel.dian.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Product> lsProducts = new ArrayList<Product>();


    public ProductAdapter(Context context, ArrayList<Product> lsProducts) {
        this.mContext = context;
        this.lsProducts = lsProducts;
    }

    @Override
    public int getCount() {
        return lsProducts.size();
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
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            v = inflater.inflate(R.layout.row_my_product, null);
            viewHolder = new ViewHolder();
            viewHolder.tvModel = (TextView) v.findViewById(R.id.tv_model);
            viewHolder.tvName = (TextView) v.findViewById(R.id.tv_name);
            viewHolder.tvPrice = (TextView) v.findViewById(R.id.tv_price);
            viewHolder.tvStock = (TextView) v.findViewById(R.id.tv_stock);
            viewHolder.imgProduct = (ImageView) v.findViewById(R.id.img_pro);
            viewHolder.imgLock = (ImageView) v.findViewById(R.id.imgLock);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        final Product mProduct = lsProducts.get(position);
        if (mProduct != null) {
            viewHolder.tvModel.setText(mProduct.getModel());
            viewHolder.tvName.setText(mProduct.getProname());
            // Price gets the fixed 价格： label in front, so 9.9 shows as 价格：9.9.
            viewHolder.tvPrice.setText("价格：" + String.valueOf(mProduct.getPrice()));
            // The stock label comes from the txt_stock string resource, followed by a colon and
            // the number, so a stock of 20 ends in ":20".
            viewHolder.tvStock.setText(mContext.getString(R.string.txt_stock) + ":" + mProduct.getStock());


            // Picasso is called only for a non-empty URL. It shows a placeholder while loading and
            // image_error if the load fails. A row without one drops its pending load.
            if (mProduct.getPropic() != null && mProduct.getPropic().length() > 0) {
                Picasso.with(mContext).load(mProduct.getPropic()).placeholder(R.drawable.round_corner_image).error(R.drawable.image_error)
                        .into(viewHolder.imgProduct);

            } else {
                Picasso.with(mContext).cancelRequest(viewHolder.imgProduct);
                // Setting the default picture after the cancel keeps a late load for the row's
                // earlier product from replacing it.
                viewHolder.imgProduct.setImageResource(R.drawable.image);
            }

            // Both branches set the lock's visibility so a recycled row does not keep the mark
            // from its earlier product; only delsta 1 shows it.
            if (mProduct.getDelsta() == 1) {
                viewHolder.imgLock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgLock.setVisibility(View.INVISIBLE);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, EditProActivity.class);
                    // The product is passed by a static field, not an Intent extra, and is
                    // assigned before startActivity so it is in place when the activity is
                    // launched.
                    EditProActivity.mProduct = mProduct;
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });


        }
        return v;
    }


    private static class ViewHolder {
        TextView tvModel;
        TextView tvName;
        TextView tvStock;
        TextView tvPrice;
        ImageView imgProduct, imgLock;

    }
}
