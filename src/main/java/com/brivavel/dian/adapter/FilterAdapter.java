/*
 * Feeds a list view from a list of strings, one row per entry, each row inflated from row_filter
 * with the string shown in its single text view. Rows are recycled: a ViewHolder kept in the
 * view's tag saves the view lookup on reuse. The context must be an Activity, since getView casts
 * it to get the inflater.
 */
package com.brivavel.dian.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavel.dian.R;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> lsUser = new ArrayList<String>();


    public FilterAdapter(Context context, ArrayList<String> lsUser) {
        this.mContext = context;
        // The caller's list is kept by reference, so later edits to it appear after
        // notifyDataSetChanged.
        this.lsUser = lsUser;
    }

    @Override
    public int getCount() {
        return lsUser.size();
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
            v = inflater.inflate(R.layout.row_filter, null);
            viewHolder = new ViewHolder();
            viewHolder.tvUser = (TextView) v.findViewById(R.id.tvUser);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        String mUser = lsUser.get(position);
        viewHolder.tvUser.setText(mUser);
        return v;
    }



    private static class ViewHolder {
        TextView tvUser;
    }
}
