/*
 * The app's main screen: it shows summary figures and a paged list of orders for one chosen month,
 * and opens the other screens. Picking a month sets the static YEAR and MONTH. getRangeDate turns
 * them into the shared Define.FROM_DATE and Define.TO_DATE strings, and both XML request builders
 * read those strings. A selectdate reply fills the summary views and then asks for page 1 of
 * orders. The getorders replies fill lsOrder, which backs the pull-to-refresh list. The statics
 * YEAR, MONTH, lsYear and isChangeAll live on the class, so they outlast any one instance of this
 * activity, and other screens can set isChangeAll to force a reload when this one resumes.
 */
package com.brivavel.dian.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavel.dian.BaseActivity;
import com.brivavel.dian.R;
import com.brivavel.dian.adapter.DateAdapter;
import com.brivavel.dian.adapter.OrderAdapter;
import com.brivavel.dian.common.Define;
import com.brivavel.dian.listenner.AlarmReceiver;
import com.brivavel.dian.model.Order;
import com.brivavel.dian.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
		View.OnClickListener {

	private static String TAG = MainActivity.class.getSimpleName();
	/**
	 * Read and cleared in onResume; when set, the summary is requested again for the current
	 * range.
	 */
	public static boolean isChangeAll = false;
	public static boolean IS_UPDATE = false;
	// view
	private RecyclerView mRecyclerView;
	public DateAdapter mDateAdapter;
	/**
	 * Year choices for the horizontal year list, shared by every instance; InitCalendar fills it
	 * once with 30 entries, newest first.
	 */
	public static ArrayList<Integer> lsYear = new ArrayList<Integer>();
	public static boolean isUpdate = false;
	/**
	 * YEAR of 0 means the calendar has not been set up yet; InitCalendar only seeds YEAR, MONTH
	 * and lsYear from the device clock in that case. MONTH is 1-based, 1 to 12.
	 */
	public static int YEAR = 0;
	public static int MONTH = 0;
	private RelativeLayout layoutIncome, layoutProduct, layoutOrder, layoutDate;
	private TextView tvMyProduct, tvRankProduct, tvAmount, tvOrder, tvIncome;
	private Button tvAddNew, tvMyOrder, tvRound;
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10,
			btn11, btn12;
	private Button btnSelectDate;
	private LinearLayout layoutRe;
	private ImageView imgUser;
	TextView imgDate;
	private OrderAdapter mOrderAdapter;
	private PullToRefreshListView lvOrder;
	/**
	 * Orders shown in lvOrder; the same list instance is handed to OrderAdapter, so it is changed
	 * in place and never reassigned.
	 */
	public ArrayList<Order> lsOrder = new ArrayList<Order>();
	/**
	 * 1-based page of the order list most recently requested; the pull listeners move it and
	 * getError steps it back after a failed load.
	 */
	private int page = 1;
	private PendingIntent pendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		InitUI();

		// The restore runs after InitUI so that mOrderAdapter exists before notifyDataSetChanged
		// is called.
		if (savedInstanceState != null) {
			ArrayList<Order> savedList = savedInstanceState.getParcelableArrayList("list");
			if (savedList != null) {
				lsOrder.addAll(savedList);
			}
			// Restores the page reached before the activity was recreated, so a later pull-up
			// continues from there rather than from page 2.
			page = savedInstanceState.getInt("page");
			mOrderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds every view, registers this activity as the click handler, sets up the month range,
	 * and, for a logged-in user, requests the month summary. It then wires the order list: pulling
	 * down reloads page 1 and pulling up asks for the next page. A scroll listener swaps the
	 * header block for the floating tvRound button. Finally it loads the stored avatar URL into
	 * imgUser.
	 */
	public void InitUI() {
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_year);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		mDateAdapter = new DateAdapter(MainActivity.this, lsYear);
		mRecyclerView.setAdapter(mDateAdapter);
		imgDate = (TextView) findViewById(R.id.imgDate);
		layoutRe = (LinearLayout) findViewById(R.id.layoutre);
		imgUser = (ImageView) findViewById(R.id.imgUser);
		layoutIncome = (RelativeLayout) findViewById(R.id.layoutDueIncome);
		layoutProduct = (RelativeLayout) findViewById(R.id.layoutProduct);
		layoutOrder = (RelativeLayout) findViewById(R.id.layoutOrder);
		layoutDate = (RelativeLayout) findViewById(R.id.layoutDate);

		tvMyProduct = (TextView) findViewById(R.id.tvMyProduct);
		tvAmount = (TextView) findViewById(R.id.tvTotal);
		tvRankProduct = (TextView) findViewById(R.id.tvRankProduct);
		tvOrder = (TextView) findViewById(R.id.tvOrder);
		tvIncome = (TextView) findViewById(R.id.tvIncome);
		tvAddNew = (Button) findViewById(R.id.tvAddNew);
		tvMyOrder = (Button) findViewById(R.id.tvMyOrder);
		tvRound = (Button) findViewById(R.id.tvRound);

		btn1 = (Button) findViewById(R.id.button1);
		btn2 = (Button) findViewById(R.id.button2);
		btn3 = (Button) findViewById(R.id.button3);
		btn4 = (Button) findViewById(R.id.button4);
		btn5 = (Button) findViewById(R.id.button5);
		btn6 = (Button) findViewById(R.id.button6);
		btn7 = (Button) findViewById(R.id.button7);
		btn8 = (Button) findViewById(R.id.button8);
		btn9 = (Button) findViewById(R.id.button9);
		btn10 = (Button) findViewById(R.id.button10);
		btn11 = (Button) findViewById(R.id.button11);
		btn12 = (Button) findViewById(R.id.button12);
		btnSelectDate = (Button) findViewById(R.id.btnSelectDate);

		layoutDate.setOnClickListener(this);
		tvAddNew.setOnClickListener(this);
		tvMyOrder.setOnClickListener(this);
		imgDate.setOnClickListener(this);
		tvMyProduct.setOnClickListener(this);
		layoutIncome.setOnClickListener(this);
		layoutProduct.setOnClickListener(this);
		layoutOrder.setOnClickListener(this);
		imgUser.setOnClickListener(this);
		tvRound.setOnClickListener(this);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn10.setOnClickListener(this);
		btn11.setOnClickListener(this);
		btn12.setOnClickListener(this);

		btnSelectDate.setOnClickListener(this);

		lvOrder = (PullToRefreshListView) findViewById(R.id.lvOrder);

		// Must run before the request below, because createXml reads the Define date range that
		// InitCalendar sets.
		InitCalendar();
		if (isLogged())
			postData(false, "post", true, MainActivity.this,
				"https://www.orderapp.example/selectdate.asp", createXml());
		lvOrder = (PullToRefreshListView) findViewById(R.id.lvOrder);
		lvOrder.setMode(PullToRefreshBase.Mode.BOTH);
		mOrderAdapter = new OrderAdapter(MainActivity.this, lsOrder);
		lvOrder.setAdapter(mOrderAdapter);

		lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Page 1 also tells getResponse to clear lsOrder before adding rows, so a
				// pull-down replaces the list instead of appending to it.
				page = 1;
				getListOrder(false, page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request. If the load fails, getError lowers it
				// again, so the next pull retries the same page.
				page++;
				getListOrder(false, page);
			}

		});

		lvOrder.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Starts at 0 and only tracks the first visible row. A larger index than last time
			// counts as scrolling down, a smaller one as scrolling up, and an equal one changes
			// nothing.
			private int mLastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (mLastFirstVisibleItem < firstVisibleItem) {
					Log.i("SCROLLING DOWN", "TRUE");
					layoutRe.setVisibility(View.INVISIBLE);
					tvRound.setVisibility(View.VISIBLE);
				}
				if (mLastFirstVisibleItem > firstVisibleItem) {
					Log.i("SCROLLING UP", "TRUE");
					layoutRe.setVisibility(View.VISIBLE);
					tvRound.setVisibility(View.INVISIBLE);
				}
				mLastFirstVisibleItem = firstVisibleItem;
			}

		});
		String imgAvatar = Prefs.getValueString(MainActivity.this,
				"portrait");
		// Update Avatar
		if (isLogged() && imgAvatar.length() > 0) {
			Picasso.with(this).load(imgAvatar)
					.placeholder(R.drawable.ic_user).error(R.drawable.ic_user)
					.into(imgUser);
		}
	}

	/**
	 * On first use, seeds YEAR and MONTH from the current date and highlights that month's button.
	 * It fills lsYear with YEAR down to YEAR minus 29, which is 30 years. In every case it then
	 * recomputes the Define date range.
	 */
	public void InitCalendar() {
		if (YEAR == 0) {
			Calendar mCalendar = Calendar.getInstance();
			MONTH = mCalendar.get(Calendar.MONTH) + 1;
			YEAR = mCalendar.get(Calendar.YEAR);
			imgDate.setText(YEAR + "年" + MONTH + "月");

			changeButtonMonth(MONTH);
			if (lsYear.size() == 0) {
				lsYear.clear();
				for (int i = YEAR; i > (YEAR - 30); i--) {
					lsYear.add(i);
				}
				mDateAdapter.notifyDataSetChanged();
			}
		}

		if (Define.TO_DATE.length() == 0) {
			getRangeDate();
		}
		getRangeDate();

	}

	@Override
	public void onClick(View v) {
		if(!isLogged()){
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			MainActivity.this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}else{
			switch (v.getId()) {
			// Opens the month picker panel and flips the arrow upward; tapping layoutDate closes
			// it again without applying the choice.
			case R.id.imgDate:
				imgDate.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_top, 0);
				layoutDate.setVisibility(View.VISIBLE);
				break;
			// With a logged-in user this case opens the settings screen.
			case R.id.imgUser:
				if (!isLogged()) {
					Intent intentLogin = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intentLogin);
					MainActivity.this.overridePendingTransition(
							R.anim.slide_in_left, R.anim.slide_out_left);
				} else {
					Intent intentSetting = new Intent(MainActivity.this,
							SettingActivity.class);
					startActivity(intentSetting);
					MainActivity.this.overridePendingTransition(
							R.anim.slide_in_left, R.anim.slide_out_left);
				}
				break;
			case R.id.tvMyProduct:
				Intent intentProduct = new Intent(MainActivity.this,
						ProductActivity.class);
				startActivity(intentProduct);
				MainActivity.this.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
				break;
			case R.id.layoutOrder:
				Intent intentOrder = new Intent(MainActivity.this,
						OrderListActivity.class);
				startActivity(intentOrder);
				MainActivity.this.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
				break;
			case R.id.layoutDueIncome:
				Intent intentIncome = new Intent(MainActivity.this,
						IncomeActivity.class);
				startActivity(intentIncome);
				MainActivity.this.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
				break;
			case R.id.layoutProduct:
				Intent intentProductRank = new Intent(MainActivity.this,
						ProductRankActivity.class);
				startActivity(intentProductRank);
				MainActivity.this.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
				break;
	
			case R.id.tvAddNew:
				changeActivity(AddProductActivity.class);
				break;
			case R.id.tvMyOrder:
				changeActivity(BuyerActivity.class);
				break;
			case R.id.tvRound:
				changeActivity(AddProductActivity.class);
				break;
			case R.id.layoutDate:
				imgDate.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_bottom, 0);
				layoutDate.setVisibility(View.GONE);
				break;
			// The month buttons only change MONTH and the highlight. YEAR is not touched here, and
			// nothing is fetched until btnSelectDate is pressed.
			case R.id.button1:
				changeButtonMonth(1);
				break;
			case R.id.button2:
				changeButtonMonth(2);
				break;
			case R.id.button3:
				changeButtonMonth(3);
				break;
			case R.id.button4:
				changeButtonMonth(4);
				break;
			case R.id.button5:
				changeButtonMonth(5);
				break;
			case R.id.button6:
				changeButtonMonth(6);
				break;
			case R.id.button7:
				changeButtonMonth(7);
				break;
			case R.id.button8:
				changeButtonMonth(8);
				break;
			case R.id.button9:
				changeButtonMonth(9);
				break;
			case R.id.button10:
				changeButtonMonth(10);
				break;
			case R.id.button11:
				changeButtonMonth(11);
				break;
			case R.id.button12:
				changeButtonMonth(12);
				break;
			// Applies the picked month: it hides the panel, rebuilds the Define range, and
			// requests that month's summary, whose reply then reloads the order list.
			case R.id.btnSelectDate:
				layoutDate.setVisibility(View.GONE);
				imgDate.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_bottom, 0);
				getRangeDate();
				if(isLogged())
					postData(false, "post", true, MainActivity.this,
							"https://www.orderapp.example/selectdate.asp", createXml());
				break;
			}
		}
		
	}

	/**
	 * Builds the first and last day of YEAR/MONTH as yyyy-MM-dd strings in Define, and refreshes
	 * the header label. For example, MONTH 2 in a non-leap year gives FROM_DATE ending "-02-01"
	 * and TO_DATE ending "-02-28", since getActualMaximum returns 28.
	 */
	public void getRangeDate() {
		Calendar mCalendar = Calendar.getInstance();
		// start from the first day so a shorter month does not roll over
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.YEAR, YEAR);
		// Calendar months run from 0 to 11, so MONTH 1 maps to 0.
		mCalendar.set(Calendar.MONTH, MONTH - 1);
		imgDate.setText(YEAR + "年" + MONTH + "月");
		String s;
		// Pads single-digit months, so 3 becomes "03" while 11 stays "11".
		if (MONTH < 10) {
			s = "0" + MONTH;
		} else {
			s = "" + MONTH;
		}
		Define.FROM_DATE = YEAR + "-" + s + "-01";
		Define.TO_DATE = YEAR + "-" + s + "-"
				+ mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public boolean isPhone(String phone) {
		String phoneNumber = phone.trim();
		return (phoneNumber.matches("[0-9]+")
				&& (phoneNumber.startsWith("1") || phoneNumber.startsWith("2")) && phoneNumber
					.length() == 11);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Together with onCreate, keeps the loaded orders and page number across a rotation or a
		// process restart.
		outState.putParcelableArrayList("list", lsOrder);
		outState.putInt("page", page);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(getString(R.string.txt_exit_app))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private String checkString(int value) {
		return value < 10 ? "0" + value : "" + value;
	}

	/**
	 * Builds the selectdate request body from the stored mobile number, the token and the current
	 * Define range. getRangeDate must have run first, or the range values are stale or empty.
	 */
	private String createXml() {
		String xml = "<xml><selectdate><mobileno>"+ Prefs.getValueString(MainActivity.this, "mobile")
				+ "</mobileno><token>"+ Prefs.getValueString(MainActivity.this, "token")
				+ "</token><dtfrom>"+ Define.FROM_DATE + "</dtfrom><dtto>"+ Define.TO_DATE
				+ "</dtto></selectdate></xml>";
		Log.d(TAG, "xml select date: "+ Define.FROM_DATE + " - " + Define.TO_DATE);
		return xml;
	}

	/**
	 * Builds the getorders body for the same range and the given page, with the paid element
	 * always set to 1.
	 */
	private String createXmlGetListorder(int page) {
		return "<xml><getorders><mobileno>"
				+ Prefs.getValueString(MainActivity.this, "mobile")
				+ "</mobileno><token>"
				+ Prefs.getValueString(MainActivity.this, "token")
				+ "</token><dtfrom>" + Define.FROM_DATE + "</dtfrom><dtto>"
				+ Define.TO_DATE
				+ "</dtto><paid>1</paid><page>" + page + "</page></getorders></xml>";
	}

	/**
	 * isLoading is passed straight to postData. Pull-to-refresh passes false, and the load chained
	 * after a summary reply passes true.
	 */
	public void getListOrder(boolean isLoading, int page) {
		postData(false, "post", isLoading, MainActivity.this,
				"https://www.orderapp.example/getorders.asp", createXmlGetListorder(page));
	}
	
	@Override
	protected void getResponse(JSONObject response, String api) {
		super.getResponse(response, api);
		if (api.equalsIgnoreCase("https://www.orderapp.example/selectdate.asp")) {
			// The order reload starts before the summary is parsed, so a JSONException while
			// parsing does not stop the list from refreshing.
			page = 1;
			getListOrder(true, page);
			try {
				tvRankProduct.setText(response.getString("product"));
				// Amounts are re-rendered with two decimals, so an "amount" of "12.5" is shown as
				// 12.50.
				tvAmount.setText(String.format("%.2f",
						Double.parseDouble(response.getString("amount"))));
				tvIncome.setText(String.format("%.2f", Double.parseDouble(response.getString("dueincome"))));
				// Every occurrence of that character is removed from the server text before it is
				// shown.
				tvOrder.setText(response.getString("orderlist").replace("张", ""));
				
				
				String androidVer = response.getString("android_verion");
				String linkUpdate = response.getString("link_update");
				String contUpdate = response.getString("cont_update");
				String update = Prefs.getValueString(MainActivity.this, "update");
				// The update dialog appears only when the server version differs from
				// Define.VERSION, ignoring case, and no "update" preference is stored. Pressing
				// the remind button stores "1", which suppresses the dialog on later replies.
				if(!Define.VERSION.equalsIgnoreCase(androidVer) && update.length() == 0){
					dialogUpdate(linkUpdate, androidVer, contUpdate);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}else if(api.equalsIgnoreCase("https://www.orderapp.example/getorders.asp")){
			// get data list order
			lvOrder.onRefreshComplete();
			try {
				String arr = response.getString("orderslist");
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type ArrayList<Order>, so
				// Gson builds Order objects rather than generic maps.
				Type listType = new TypeToken<ArrayList<Order>>() {
				}.getType();
				// Uses the field page, which the caller set before requesting. On page 1 the list
				// is replaced, and on any later page the new rows are appended.
				if (page == 1) {
					lsOrder.clear();
				}
				ArrayList<Order> lsTemp = gson.fromJson(arr, listType);
				lsOrder.addAll(lsTemp);
				mOrderAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(api.contains("https://www.orderapp.example/orderset.asp")){
			postData(false, "post", true, MainActivity.this,
					"https://www.orderapp.example/selectdate.asp", createXml());
		}
	}

	@Override
	protected void getError() {
		super.getError();
		if (lvOrder.isRefreshing() && page > 1) page--;
		lvOrder.onRefreshComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the request, so one change elsewhere causes only one reload.
		if (isChangeAll) {
			isChangeAll = false;
			postData(false, "post", true, MainActivity.this,
					"https://www.orderapp.example/selectdate.asp", createXml());
		}
	}

	/**
	 * Stores the month and restyles the twelve buttons. All of them are first reset to the gray
	 * style, then only the one for index is turned red with white text. An index outside 1 to 12
	 * still sets MONTH but leaves every button gray.
	 */
	public void changeButtonMonth(final int index) {
		MONTH = index;
		btn1.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn1.setTextColor(Color.parseColor("#999999"));
		btn2.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn2.setTextColor(Color.parseColor("#999999"));
		btn3.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn3.setTextColor(Color.parseColor("#999999"));
		btn4.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn4.setTextColor(Color.parseColor("#999999"));
		btn5.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn5.setTextColor(Color.parseColor("#999999"));
		btn6.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn6.setTextColor(Color.parseColor("#999999"));
		btn7.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn7.setTextColor(Color.parseColor("#999999"));
		btn8.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn8.setTextColor(Color.parseColor("#999999"));
		btn9.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn9.setTextColor(Color.parseColor("#999999"));
		btn10.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn10.setTextColor(Color.parseColor("#999999"));
		btn11.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn11.setTextColor(Color.parseColor("#999999"));
		btn12.setBackgroundResource(R.drawable.round_corner_border_gray);
		btn12.setTextColor(Color.parseColor("#999999"));
		switch (index) {
		case 1:
			btn1.setBackgroundResource(R.drawable.round_corner_red);
			btn1.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 2:
			btn2.setBackgroundResource(R.drawable.round_corner_red);
			btn2.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 3:
			btn3.setBackgroundResource(R.drawable.round_corner_red);
			btn3.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 4:
			btn4.setBackgroundResource(R.drawable.round_corner_red);
			btn4.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 5:
			btn5.setBackgroundResource(R.drawable.round_corner_red);
			btn5.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 6:
			btn6.setBackgroundResource(R.drawable.round_corner_red);
			btn6.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 7:
			btn7.setBackgroundResource(R.drawable.round_corner_red);
			btn7.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 8:
			btn8.setBackgroundResource(R.drawable.round_corner_red);
			btn8.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 9:
			btn9.setBackgroundResource(R.drawable.round_corner_red);
			btn9.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 10:
			btn10.setBackgroundResource(R.drawable.round_corner_red);
			btn10.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 11:
			btn11.setBackgroundResource(R.drawable.round_corner_red);
			btn11.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 12:
			btn12.setBackgroundResource(R.drawable.round_corner_red);
			btn12.setTextColor(Color.parseColor("#ffffff"));
			break;
		}
	}
	
	/**
	 * Shows the new-version prompt and cannot be cancelled, so the user must pick one of its two
	 * buttons. The content text uses "|||" as the line separator, and each one becomes a newline.
	 */
	public void dialogUpdate(final String linkUpdate, String version, String content) {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		// Android requires requestWindowFeature to be called before setContentView, so these two
		// lines must stay in this order.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_update_version);
		final Button btnRemine = (Button) dialog.findViewById(R.id.btnRemine);
		final Button btnUpdate = (Button) dialog
				.findViewById(R.id.btnUpdate);
		final TextView tvVersion = (TextView) dialog
				.findViewById(R.id.tvVersion);
		final TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
		tvVersion.setText("发现新版本：" + version);
		tvContent.setText(content.replace("|||", "\n"));
		btnRemine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
				// A broadcast to AlarmReceiver is scheduled 48 hours ahead: 48 * 60 * 60 * 1000 is
				// 172,800,000 ms, which still fits in an int. RTC_WAKEUP lets the alarm wake the
				// device.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 48 * 60 * 60 * 1000, pendingIntent);
				Prefs.setValueString(MainActivity.this, "update", "1");
				dialog.dismiss();
				
			}
		});

		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the server-supplied link to whichever app handles ACTION_VIEW for it. No
				// "update" preference is stored here, so the prompt can show again on the next
				// summary reply.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUpdate));
				startActivity(browserIntent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
