/*
 * Lists the products of an order, each row showing model, count, price and, in the tv_sum column,
 * the product's remarks. Rows come from row_product_order and are recycled through a ViewHolder in
 * the view tag. Tapping a row calls dialogReceive, which opens a title-less dialog filled with
 * that product's image, name, model, stock, price and remarks. The context must be an Activity for
 * the inflater cast.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavel.dian.R;
import com.brivavel.dian.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderProductAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Product> lsProducts = new ArrayList<Product>();


    public OrderProductAdapter(Context context, ArrayList<Product> lsProducts) {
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
            v = inflater.inflate(R.layout.row_product_order, null);
            viewHolder = new ViewHolder();
            viewHolder.tvModel = (TextView) v.findViewById(R.id.tv_model);
            viewHolder.tvQuality = (TextView) v.findViewById(R.id.tv_quanlity);
            viewHolder.tvPrice= (TextView) v.findViewById(R.id.tv_price);
            viewHolder.tvSum = (TextView) v.findViewById(R.id.tv_sum);
            viewHolder.layoutBg = (LinearLayout) v.findViewById(R.id.layout_bg);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        final Product mProduct = lsProducts.get(position);
        if (mProduct != null) {
            viewHolder.tvModel.setText(mProduct.getModel());
            // The count is turned into text by concatenation, so 3 shows as 3.
            viewHolder.tvQuality.setText(mProduct.getProcount() + "");
            viewHolder.tvPrice.setText(String.valueOf(mProduct.getPrice()));
            viewHolder.tvSum.setText(String.valueOf(mProduct.getremarks()));
        }

        // The listener captures this position's product and is replaced on every bind, so a
        // recycled row opens the product it now shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReceive(mProduct);
            }
        });

        return v;
    }


    /**
     * Builds a new Dialog on every call, cancelable with back, with a transparent window so the
     * layout's own background gives it its shape.
     */
    public void dialogReceive(Product mProduct) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_product_detail);

        ImageView imgPro = (ImageView) dialog.findViewById(R.id.img_pro);
        EditText edtModel = (EditText) dialog.findViewById(R.id.edt_models);
        EditText edtProname = (EditText) dialog.findViewById(R.id.edt_names);
        EditText edtRemark = (EditText) dialog.findViewById(R.id.edt_remark);
        EditText edtStock = (EditText) dialog.findViewById(R.id.edt_stock);
        EditText edtPrice = (EditText) dialog.findViewById(R.id.edt_prices);


        // The image is loaded only for a non-empty URL, with the image drawable shown while
        // loading and on error; otherwise the view keeps what the layout gives it.
        if (mProduct.getPropic() != null && mProduct.getPropic().length() > 0) {
            Picasso.with(mContext).load(mProduct.getPropic())
                    .placeholder(R.drawable.image).error(R.drawable.image).into(imgPro);
            Picasso.with(mContext).load(mProduct.getPropic()).into(imgPro);
        }

        edtProname.setText(mProduct.getProname());
        edtModel.setText(mProduct.getModel());
        // Stock goes through String.valueOf and price through concatenation, both giving plain
        // text such as 10 or 4.5.
        edtStock.setText(String.valueOf(mProduct.getStock()));
        edtPrice.setText(mProduct.getPrice() + "");
        edtRemark.setText(mProduct.getremarks() + "");
        dialog.show();
    }


    private static class ViewHolder {
        TextView tvModel;
        TextView tvName;
        TextView tvQuality;
        TextView tvPrice;
        TextView tvSum;
        LinearLayout layoutBg;
    }
}
