/*
 * Lists the logged-in user's claim applications page by page. onCreate takes the user id from the
 * local database and builds the views. When the network is up, it shows a progress dialog and runs
 * listRun on a new thread; listRun fetches page index of pageSize rows and posts either the page
 * or NO_DATA to handler. handler runs on the main thread: it dismisses the dialog, appends the
 * rows through the adapter and updates the footer's count text. The footer's load-more button
 * advances index and reruns listRun, and tapping a row opens ClaimsApplyDetailActivity with that
 * row's id.
 */
package cn.daltara.office;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.domain.ClaimsApplyInfo;
import cn.daltara.domain.ClaimsApplyList;
import cn.daltara.util.NetUtil;

import java.util.ArrayList;

/**
 * 我的申请
 */
public class ClaimsMyApplyActivity extends Activity {

	private ListView applyList;

	private applysAdapter adapter;

	private ProgressDialog mProgressDialog;

	/**
	 * User id sent with every page request; onCreate replaces it with the third value returned by
	 * queryAllInfo.
	 */
	private String id = "0";

	/**
	 * 1-based number of the last page requested; it goes up before each load-more request and back
	 * down if that request fails.
	 */
	private int index = 1; // 申请人查询-分页标记

	private int pageSize = 8;

	private Button load_more_btn;

	private View load_move_view;

	private TextView item_number_tv;

	private TextView title_tv;
	private TextView title_iv;

	private TextView memo_tv;

	protected static final int INIT_VIEW = 0;

	protected static final int NO_DATA = 1;

	Runnable listRun = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread, so it only fetches and posts; every view change waits for
			// handler. pageSize is passed as a string.
			ClaimsApplyInfo tempList = NetUtil.getAllApply(id, index, pageSize
					+ "");
			// A null result for the first page means nothing could be shown: the list is hidden and
			// the memo text appears instead.
			if (tempList == null) {
				Message msg = Message.obtain();
				msg.what = NO_DATA;
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.obj = tempList;
				msg.what = INIT_VIEW;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mProgressDialog.dismiss();
			switch (msg.what) {
			case INIT_VIEW:
				load_move_view.setVisibility(View.VISIBLE);
				load_more_btn.setEnabled(true);
				ClaimsApplyInfo temp = (ClaimsApplyInfo) msg.obj;
				adapter.changeAdapter(temp.getList(), temp.getTotal());
				// Everything is loaded once the requested pages cover the server total. With
				// pageSize 8 and total 12, page 1 gives 8 < 12 and shows "8 of 12"; page 2 gives
				// 16 >= 12, so it shows "12 of 12" and hides the button.
				if (index * pageSize >= adapter.total) {
					item_number_tv.setText("当前已显示" + adapter.total + "条"
							+ "/共" + adapter.total + "条");
					load_more_btn.setVisibility(View.GONE);

					Toast.makeText(getApplicationContext(), "数据全部加载完!",
							Toast.LENGTH_SHORT).show();

				} else {
					// The shown count is index times pageSize, which matches the rows held only
					// when every earlier page came back full.
					item_number_tv.setText("当前已显示" + index * pageSize + "条"
							+ "/共" + adapter.total + "条");
				}
				break;
			case NO_DATA:
				if (index > 1) {
					// A later page failed: the rows shown stay, and the next tap asks for that page again.
					index = index - 1;
					load_more_btn.setEnabled(true);
					break;
				}
				applyList.setVisibility(View.GONE);
				memo_tv.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_claims_myapply);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_claims);

		DBHelper dbHelper = DBHelper.getDBHelperInstance(this);
		id = dbHelper.queryAllInfo()[2];

		// 初始化 页面组件
		initView();
		boolean isConnect = NetUtil.checkNet(getApplicationContext());
		if (isConnect) {
			mProgressDialog.show();
			new Thread(listRun).start();
		} else {
			// Offline: nothing is requested, the footer is hidden and NetUtil.setNetworkMethod is
			// given this activity. The list stays empty until the screen is opened again.
			load_move_view.setVisibility(View.GONE);
			NetUtil.setNetworkMethod(this);
		}
	}

	public void initView() {
		load_move_view = this.getLayoutInflater().inflate(R.layout.load_more,
				null);
		load_more_btn = (Button) load_move_view.findViewById(R.id.load_more_btn);
		item_number_tv = (TextView) load_move_view
				.findViewById(R.id.item_number);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载...");

		title_tv = (TextView) findViewById(R.id.claims_title_tv);
		title_iv = (TextView) findViewById(R.id.title_clamis_tv);

		memo_tv = (TextView) findViewById(R.id.claims_myapply_tv);

		ArrayList<ClaimsApplyList> list = new ArrayList<ClaimsApplyList>();
		// Starts empty with total "0", so the first INIT_VIEW fills in both the rows and the
		// total.
		adapter = new applysAdapter(list, "0", this);
		applyList = (ListView) findViewById(R.id.claims_applylist);
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView after an adapter is set. It is not selectable: only its button reacts.
		applyList.addFooterView(load_move_view, null, false);
		applyList.setAdapter(adapter);
		title_tv.setText("我的申请");

		// Positions map straight into adapter.list because the footer sits after the last row and,
		// added as not selectable, produces no item clicks.
		applyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				boolean isConnect = NetUtil
						.checkNet(getApplicationContext());
				if (isConnect) {

					Bundle bundle = new Bundle();
					bundle.putString("id",
							adapter.list.get(position)
									.getId());

					Intent intent = new Intent(getApplicationContext(),
							ClaimsApplyDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					NetUtil.setNetworkMethod(ClaimsMyApplyActivity.this);
				}
			}

		});

		title_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClaimsMyApplyActivity.this.finish();
			}
		});

		load_more_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isConnect = NetUtil
						.checkNet(getApplicationContext());
				if (isConnect) {
					load_more_btn.setText(R.string.load_now);
					// Incremented before the thread starts, so listRun requests the next page. The
					// button stays disabled until that page's answer comes, so one page loads at a time.
					load_more_btn.setEnabled(false);
					index = index + 1;
					new Thread(listRun).start();
					load_more_btn.setText(R.string.load_more);
				} else {
					NetUtil.setNetworkMethod(ClaimsMyApplyActivity.this);
				}

			}
		});
	}

	/**
	 * Keeps a row's four TextViews in its tag so that recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		private TextView name;
		private TextView card;
		private TextView car_no;
		private TextView applyTime;
	}

	/**
	 * Holds every row loaded so far, since pages are appended and never replaced, plus the
	 * server's total count in total.
	 */
	class applysAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ClaimsApplyList> list;

		private int total;

		public applysAdapter(ArrayList<ClaimsApplyList> list, String total,
				Context context) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.total = Integer.valueOf(total);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; the click listener reads adapter.list directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A null convertView means a fresh row, which is inflated and given a new holder in
			// its tag; otherwise the recycled row's holder is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.row_claims_applys,
						null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.claims_applylist_name);
				viewHolder.card = (TextView) convertView
						.findViewById(R.id.claims_applylist_cardno);
				viewHolder.car_no = (TextView) convertView
						.findViewById(R.id.claims_applylist_carno);
				viewHolder.applyTime = (TextView) convertView
						.findViewById(R.id.claims_applylist_time);
				convertView.setTag(viewHolder); // 将Holder存储到convertView中
			} else {
				viewHolder = (ViewHolder) convertView.getTag(); // 从convertView中获取Holder
			}

			final ClaimsApplyList item = list.get(position);

			viewHolder.name.setText(item.getMemberName());
			viewHolder.card.setText(item.getMemberCard());
			viewHolder.car_no.setText(item.getCarNo());
			viewHolder.applyTime.setText(item.getApplyTime());

			return convertView;
		}

		/**
		 * Appends one page and takes the new total from its string. Integer.valueOf throws
		 * NumberFormatException if that string is not a number, and the rows are then not added.
		 */
		private void changeAdapter(ArrayList<ClaimsApplyList> temlist,
				String total) {
			if (list != null) {
				this.total = Integer.valueOf(total);
				list.addAll(temlist);
				notifyDataSetChanged();
			}
		}
	}
}
