/*
 * Fills a ListView with one row per Order, showing name, phone, amount and time, and reuses rows
 * through a ViewHolder stored as the view's tag. Tapping a row opens MyOrderDetailActivity for
 * that order with a slide transition. getItem returns null and getItemId returns 0, so rows are
 * found only by position.
 */
package com.brivavel.dian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.dian.R;
import com.brivavel.dian.activity.MyOrderDetailActivity;
import com.brivavel.dian.model.Order;

import java.util.ArrayList;

public class BuyerAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Order> lsOrder = new ArrayList<Order>();

	public BuyerAdapter(Context context, ArrayList<Order> lsOrder) {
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
			// The inflater comes from the context cast to Activity, as does the transition in the
			// click handler.
			v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.row_buyer, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCompany = (TextView) v.findViewById(R.id.tv_company);
			viewHolder.tvPhone = (TextView) v.findViewById(R.id.tv_phone);
			viewHolder.tvPrice = (TextView) v.findViewById(R.id.tv_price);
			viewHolder.tvTime = (TextView) v.findViewById(R.id.tv_time);
			viewHolder.imgCheck = (ImageView) v.findViewById(R.id.imgCheck);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		final Order mOrder = lsOrder.get(position);
		if (mOrder != null) {
			viewHolder.tvCompany.setText(mOrder.getCname());
			viewHolder.tvPhone.setText(mOrder.getMobileno());
			// Appends the yuan sign to the amount; for example, 120 shows as 120元.
			viewHolder.tvPrice.setText(mOrder.getMoneys() + "元");
			viewHolder.tvTime.setText(mOrder.getDt());
			// The check icon is hidden only when checksta is 1.
			if (mOrder.getChecksta() == 1) {
				viewHolder.imgCheck.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.imgCheck.setVisibility(View.VISIBLE);
			}
		}
		// A new listener is attached on every bind, so a reused row opens the order now at its
		// position.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, MyOrderDetailActivity.class);
				// orderId is sent as a string and buyer as the int 0.
				mIntent.putExtra("orderId", "" + mOrder.getOrderid());
				mIntent.putExtra("buyer", 0);
				mContext.startActivity(mIntent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
		return v;
	}
	
	private static class ViewHolder{
		TextView tvCompany;
		TextView tvPhone;
		TextView tvPrice;
		TextView tvTime;
		ImageView imgCheck;
	}
}
