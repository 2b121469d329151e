/*
 * Shows a product's stock entries in a ListView, one row each with the entry's date and its stock
 * value after a localized label. The adapter keeps the caller's list reference, and getView
 * inflates a row only when no recycled view is passed in.
 */
package com.brivavel.dian.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavel.dian.R;
import com.brivavel.dian.model.Stocklist;

import java.util.ArrayList;

/**
 * A product's stock entries, one a row.
 */
public class StocAdapter extends BaseAdapter {
    /**
     * getView casts this to Activity to reach its layout inflater, so it must be an Activity
     * context.
     */
    private Context mContext;
    private ArrayList<Stocklist> lsStock;

    public StocAdapter(Context context, ArrayList<Stocklist> lsStock) {
        this.mContext = context;
        this.lsStock = lsStock;
    }

    @Override
    public int getCount() {
        return lsStock.size();
    }

    @Override
    public Object getItem(int position) {
        return lsStock.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever entries move in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // The parent supplies layout params, but attachToRoot is false because the ListView
            // adds the row itself.
            v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.row_stock, parent, false);
        }
        // The stock is a Double joined with default formatting, so a stock of 5 shows as the
        // label, a colon and 5.0.
        Stocklist mStock = lsStock.get(position);
        ((TextView) v.findViewById(R.id.tv_time)).setText(mStock.getDt());
        ((TextView) v.findViewById(R.id.tv_stock)).setText(mContext.getString(R.string.txt_stock) + ":" + mStock.getStock());
        return v;
    }
}
