/*
 * Lists orders as rows of phone, company, amount and time, inflated from row_income and recycled
 * through a ViewHolder kept in the view tag. Tapping a row starts OrderActivity for that order
 * with a slide animation, passing the order id as a string and a buyer flag of 2. The context must
 * be an Activity, as getView casts it for the inflater and for the transition.
 */
package com.brivavel.dian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavel.dian.R;
import com.brivavel.dian.activity.OrderActivity;
import com.brivavel.dian.model.Order;

import java.util.ArrayList;

public class IncomeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Order> lsOrder = new ArrayList<Order>();


    public IncomeAdapter(Context context, ArrayList<Order> lsOrder) {
        this.mContext = context;
        this.lsOrder = lsOrder;
    }

    @Override
    public int getCount() {
        return lsOrder.size();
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
            v = inflater.inflate(R.layout.row_income, null);
            viewHolder = new ViewHolder();
            viewHolder.tvPhone = (TextView) v.findViewById(R.id.tv_phone);
            viewHolder.tvCompany = (TextView) v.findViewById(R.id.tv_company);
            viewHolder.tvPrice = (TextView) v.findViewById(R.id.tv_price);
            viewHolder.tvTime = (TextView) v.findViewById(R.id.tv_time);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        final Order mOrder = lsOrder.get(position);

        if (mOrder != null) {
            viewHolder.tvPhone.setText(mOrder.getCtmobileno());
            viewHolder.tvCompany.setText(mOrder.getCtname());
            // The amount is printed with 元 appended, for example a value of 25.5 gives 25.5元.
            viewHolder.tvPrice.setText(String.valueOf(mOrder.getMoneys()) + "元");
            viewHolder.tvTime.setText(mOrder.getDt());
        }

        // A new listener is set on every bind, replacing the one left by the row's earlier use, so
        // a tap opens the order the row now shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, OrderActivity.class);
                // The id goes as a String extra built by concatenation, for example an id of 42
                // becomes "42".
                mIntent.putExtra("orderId", mOrder.getOrderid() + "");
                // 2 = opened from the seller side
                mIntent.putExtra("buyer", 2);
                // The slide transition is applied right after the start call, which is where
                // Android expects overridePendingTransition to be called.
                mContext.startActivity(mIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        return v;
    }



    private static class ViewHolder {
        TextView tvPhone;
        TextView tvCompany;
        TextView tvPrice;
        TextView tvTime;
    }
}
