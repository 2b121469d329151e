/*
 * Lists orders with company, phone, amount and time, and marks each row with status icons worked
 * out from the order's delsta, dsta and sta values. Rows are inflated from row_order and recycled
 * through a ViewHolder in the view tag, so every bind must reset each icon's visibility. Tapping a
 * row opens OrderActivity for that order with a buyer flag of 1. createXml builds an orderset
 * request body from the stored mobile and token preferences.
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
import com.brivavel.dian.activity.OrderActivity;
import com.brivavel.dian.model.Order;
import com.brivavel.dian.utils.Prefs;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Order> lsOrder = new ArrayList<Order>();


    public OrderAdapter(Context context, ArrayList<Order> lsOrder) {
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
            v = inflater.inflate(R.layout.row_order, null);
            viewHolder = new ViewHolder();
            viewHolder.tvCompany = (TextView) v.findViewById(R.id.tv_company);
            viewHolder.tvPhone = (TextView) v.findViewById(R.id.tv_phone);
            viewHolder.tvPrice = (TextView) v.findViewById(R.id.tv_price);
            viewHolder.tvTime = (TextView) v.findViewById(R.id.tv_time);
            viewHolder.imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
            viewHolder.imgPaid = (ImageView) v.findViewById(R.id.imgPaid);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        final Order mOrder = lsOrder.get(position);

        if (mOrder != null) {
            viewHolder.tvCompany.setText(mOrder.getCtname());
            viewHolder.tvPhone.setText(mOrder.getCtmobileno());
            // Amount text is the value with 元 appended, such as 8 giving 8元.
            viewHolder.tvPrice.setText(String.valueOf(mOrder.getMoneys()) + "元");
            viewHolder.tvTime.setText(mOrder.getDt());


            // Branches are checked in order and each one sets both icons, so nothing carries over
            // from a recycled row. delsta 1 wins over everything and shows the recycle icon.
            // Otherwise dsta 0 shows the undelivered icon, with imgPaid visible unless sta is 1.
            // dsta 1 with sta 1 shows the paid icon. Any other mix, for example dsta 1 and sta 0,
            // hides imgDelete and shows imgPaid.
            if (mOrder.getDelsta() == 1) {
                viewHolder.imgDelete.setVisibility(View.VISIBLE);
                viewHolder.imgDelete.setImageResource(R.drawable.recycle);
                viewHolder.imgPaid.setVisibility(View.INVISIBLE);
            } else if (mOrder.getDsta() == 0) {
                viewHolder.imgDelete.setVisibility(View.VISIBLE);
                viewHolder.imgDelete.setImageResource(R.drawable.ic_undelivered);
                if (mOrder.getSta() == 1) {
                    viewHolder.imgPaid.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.imgPaid.setVisibility(View.VISIBLE);
                }
            } else if (mOrder.getDsta() == 1 && mOrder.getSta() == 1) {
                viewHolder.imgDelete.setVisibility(View.VISIBLE);
                viewHolder.imgDelete.setImageResource(R.drawable.paid);
                viewHolder.imgPaid.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.imgDelete.setVisibility(View.INVISIBLE);
                viewHolder.imgPaid.setVisibility(View.VISIBLE);
            }
        }
        // Set on each bind so the tap opens the order currently shown in this recycled row.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, OrderActivity.class);
                mIntent.putExtra("orderId", mOrder.getOrderid() + "");
                // 1 = opened from the buyer side
                mIntent.putExtra("buyer", 1);
                mContext.startActivity(mIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });


        return v;
    }

    /**
     * Values are spliced in as they are, with type filling the delsta element; for orderId "7" and
     * type 1 the body ends <orderid>7</orderid><delsta>1</delsta></orderset></xml>.
     */
    private String createXml(Context mContext, String orderId, int type) {
        return "<xml><orderset><mobileno>" + Prefs.getValueString(mContext, "mobile") + "</mobileno><token>" + Prefs.getValueString(mContext, "token") + "</token><orderid>" + orderId + "</orderid><delsta>" + type + "</delsta></orderset></xml>";
    }


    private static class ViewHolder {
        TextView tvCompany;
        TextView tvPhone;
        TextView tvPrice;
        TextView tvTime;
        ImageView imgDelete, imgPaid;
    }
}
