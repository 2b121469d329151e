/*
 * Shows year buttons from a list of integers and keeps the chosen year in the static
 * MainActivity.YEAR, so the selection is shared through that field rather than held by the
 * adapter. Binding paints the button that matches that year red with white text, and the others
 * gray. A tap writes its year to the static field and rebinds every row, which moves the highlight
 * to the tapped year. dialogAdd builds a bottom sheet for editing a Product that reports back to
 * AddProductActivity.
 */
package com.brivavel.dian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavel.dian.R;
import com.brivavel.dian.activity.AddProductActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.model.Product;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.CustomViewHolder> {
	
	private Context mContext;
	ArrayList<Integer> lsYear;

	public DateAdapter(Context context, ArrayList<Integer> lsYear) {
		mContext = context;
		this.lsYear = lsYear;
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_date, viewGroup, false);
		final CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
		final Integer mYear = lsYear.get(position);
		if(mYear == MainActivity.YEAR){
			customViewHolder.btnYear.setBackgroundResource(R.drawable.round_corner_red);
			customViewHolder.btnYear.setTextColor(Color.parseColor("#ffffff"));
		}else{
			customViewHolder.btnYear.setBackgroundResource(R.drawable.round_corner_border_gray);
			customViewHolder.btnYear.setTextColor(Color.parseColor("#999999"));
		}
		// Appending an empty string turns the Integer into text; passed directly, it would unbox
		// and select setText(int), which treats the value as a resource id.
		customViewHolder.btnYear.setText(mYear+"");
		customViewHolder.btnYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any row can change the selection, so all rows are rebound to clear the previous
				// highlight.
				MainActivity.YEAR = mYear;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return lsYear.size();
	}

	public class CustomViewHolder extends RecyclerView.ViewHolder {
		Button btnYear;
		public CustomViewHolder(View view) {
			super(view);
			btnYear = (Button) view.findViewById(R.id.btnYear);
		}
	}

	/**
	 * Prefills the sheet with the product's price and count, and loads the picture only when
	 * propic is non-empty.
	 */
	private void dialogAdd(final Product mProduct) {
		final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.Material_App_BottomSheetDialog);
		View v = LayoutInflater.from(mContext).inflate(R.layout.layout_add, null);
		ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
		TextView tvAdd = (TextView) v.findViewById(R.id.tvAdd);
		final EditText edtNumber = (EditText) v.findViewById(R.id.edtNumber);
		final EditText edtPrice = (EditText) v.findViewById(R.id.edtPrice);
		final EditText edtRemark = (EditText) v.findViewById(R.id.edtRemark);
		ImageView imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
		edtPrice.setText(String.valueOf(mProduct.getPrice()));
		// A null count shows an empty field rather than the text null.
		edtNumber.setText(String.valueOf(mProduct.getProcount() == null ? "" : mProduct.getProcount()));

		String img_product = mProduct.getPropic();
		if (img_product != null && img_product.length() > 0) {
			Picasso.with(mContext).load(img_product).into(imgProduct);
		}
		tvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = edtNumber.getText().toString();
				String price = edtPrice.getText().toString();
				String remark = edtRemark.getText().toString();
				// Count and price must both parse to values above zero: 2 and 9.9 pass, while an
				// empty count shows the toast. Non-numeric text makes the parse calls throw.
				if ((number != null && number.length() > 0 && Integer.parseInt(number) > 0) && (price != null && price.length() > 0 && Double.parseDouble(price) > 0)) {
					mProduct.setPrice(Double.parseDouble(price));
					mProduct.setProcount(Integer.parseInt(number));
					mProduct.setremarks(remark+"");
					mProduct.setIsCheck(true);
					notifyDataSetChanged();
					((AddProductActivity) mContext).updateUI();
					mBottomSheetDialog.dismiss();
				} else {
					Toast.makeText(mContext, R.string.txt_pls_inout_all_infomation, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mBottomSheetDialog.heightParam(WindowManager.LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.contentView(v).show();
	}
}
