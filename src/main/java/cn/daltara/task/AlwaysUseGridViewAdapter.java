/*
 * Backs a draggable grid of frequently used app tiles built from RoleBody items, followed by one
 * trailing "add" tile. getView builds each tile fresh: it picks an icon from the item's data,
 * shows a delete button in delete mode, and for ids "1812" and "1817" shows a badge count. The
 * badge is read at once from a SharedPreferences cache, then refreshed by a GET whose result is
 * saved back into that cache. Deleting a tile removes it from the local database and the list,
 * then sends a GET to the server. reorderItems moves one item and posts the full new order.
 * userInfo[2] is sent as the user id in every request.
 */
package cn.daltara.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltara.db.DBHelper;
import cn.daltara.entity.RoleBody;
import cn.daltara.office.R;
import cn.daltara.office.adapter.DragGridBaseAdapter;
import cn.daltara.util.Config;
import cn.daltara.util.Key;
import cn.daltara.util.SharedPreferencesUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlwaysUseGridViewAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private int mCount = 0;

	private Activity activity;

	private List<RoleBody> listMenu = new ArrayList<RoleBody>();

	/**
	 * Fallback icon, used when an item has no image or is marked "0".
	 */
	private Integer defaultIcon = R.drawable.logo;

	/**
	 * -1 hides no tile, since positions start at 0.
	 */
	private int mHidePosition = -1;

	private DBHelper dbHelper = null;
	
	private boolean isDelShow;
	private int[] forEnd;
	
	/**
	 * Only index 2 is read, as the user id, so the array needs at least three entries.
	 */
	private String[] userInfo;

	public boolean isDelShow() {
		return isDelShow;
	}

	/**
	 * Redraws every tile so the delete buttons appear or disappear at once.
	 */
	public void setDelShow(boolean isDelShow) {
		this.isDelShow = isDelShow;
		notifyDataSetChanged();
	}

	public AlwaysUseGridViewAdapter(Activity activity, List<RoleBody> listMenu, String[] userInfo) {

		this.activity = activity;
		this.listMenu = listMenu;
		this.userInfo = userInfo;
		// Obtained through DBHelper's static accessor and used here only to delete single items.
		dbHelper = DBHelper.getDBHelperInstance(activity);
	}

	@Override
	public int getCount() {
		// 加一是为了，最后有个添加应用按钮
		 return listMenu.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The async badge callbacks below write to the views created in this call, which is one reason
	 * each call inflates a new view.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewMumber viewMumber = new ViewMumber();

		// convertView is replaced on every call, so no state set on an earlier tile, such as
		// INVISIBLE or a visible badge, carries over.
		convertView = LayoutInflater.from(activity).inflate(R.layout.always_use_gridview_item, null);
		viewMumber.llGridView = (LinearLayout) convertView.findViewById(R.id.ll_gridview);
		viewMumber.ivFlag = (ImageView) convertView.findViewById(R.id.iv_gridview_flag);
		viewMumber.tvTitle = (TextView) convertView.findViewById(R.id.tv_gridview_title);
		viewMumber.front_corner = (TextView) convertView.findViewById(R.id.front_corner);
		viewMumber.always_del_btn = (ImageButton) convertView.findViewById(R.id.always_del_btn);


		// The last position is the "add" tile: with 3 items getCount is 4, so position 3 shows the
		// add button and reads no item.
		if (position == getCount() - 1) {
			viewMumber.ivFlag.setImageResource(R.drawable.add_app_btn);
			viewMumber.tvTitle.setText("添加");
		} else {
			// "0" in imgv forces the default icon; otherwise the stored bytes are decoded, and
			// null or empty bytes also fall back to the default.
			if (listMenu.get(position).getImgv().equalsIgnoreCase("0")) {
				viewMumber.ivFlag.setImageResource(defaultIcon);
			} else {
				if (listMenu.get(position).getPhotobyte() == null || listMenu.get(position).getPhotobyte().length == 0) {
					viewMumber.ivFlag.setImageResource(defaultIcon);
				} else {
					// BitmapFactory returns null for bytes it cannot decode, which leaves the
					// ImageView empty.
					Bitmap bmp = BitmapFactory.decodeByteArray(listMenu.get(position).getPhotobyte(), 0, listMenu.get(position).getPhotobyte().length);
					viewMumber.ivFlag.setImageBitmap(bmp);
				}
			}
			viewMumber.tvTitle.setText(listMenu.get(position).getTitle());

		}
		// Only the hidden position is changed; the other tiles are new views and keep their
		// default visibility.
		if (position == mHidePosition) {
			convertView.setVisibility(View.INVISIBLE);
		}
		
		if (isDelShow) {
			if (position != getCount() - 1) {
				// Tiles "1812" and "1817", the two badge tiles, never get a delete button.
				if ("1812".equals(listMenu.get(position).getId()) || "1817".equals(listMenu.get(position).getId())) {
					viewMumber.always_del_btn.setVisibility(View.GONE);
				} else {
					viewMumber.always_del_btn.setVisibility(View.VISIBLE);
					viewMumber.always_del_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The id is read for the URL and the database delete before
							// listMenu.remove, because after removal this position holds the next
							// item.
							String url = Config.DEL_APPS + "?userid=" + userInfo[2] + "&pagetag=" + listMenu.get(position).getId() + "&appkey=" + Key.getAppKey(new String[]{userInfo[2], listMenu.get(position).getId()});
							dbHelper.deleteSingleAlways(listMenu.get(position).getId());
							listMenu.remove(position);
							// The grid is rebuilt with new listeners, so the captured position is
							// never used again after this removal.
							notifyDataSetChanged();
							HttpUtils http = new HttpUtils("utf-8");
							RequestParams params = new RequestParams();
							// Both callbacks are empty, so the local removal stands whatever the
							// server returns.
							http.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									
								}

								@Override
								public void onFailure(HttpException error, String msg) {
								}
							});
						}
					});
				}
			} else {
				viewMumber.always_del_btn.setVisibility(View.GONE);
			}
		} else {
			viewMumber.always_del_btn.setVisibility(View.GONE);
		}
		
		// Badge logic runs only for real items, because the add tile has no id.
		if (position != getCount() - 1) {
			String id = listMenu.get(position).getId();
			if ("1817".equals(id) || "1812".equals(id)) {
				HttpUtils http = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("id", userInfo[2]);
				params.addQueryStringParameter("appkey", Key.getAppKey(new String[]{userInfo[2]}));
				String url = Config.GET_SIGN_NUM + "id=" + userInfo[2];
				if ("1812".equals(id)) {
					// A non-zero cached count shows the badge before the request returns: 42 shows
					// "42" and 150 shows "...".
					int num = SharedPreferencesUtils.getInt(activity, "sign_num", 0);
					if (SharedPreferencesUtils.getInt(activity, "sign_num", 0) != 0) {
						viewMumber.front_corner.setVisibility(View.VISIBLE);
						if (num > 99) {
							viewMumber.front_corner.setText("...");
						} else {
							viewMumber.front_corner.setText(num+"");
						}
					}
					// Clearing the xUtils shared GET cache makes the count request below reach the
					// server instead of getting an earlier cached reply.
					HttpUtils.sHttpCache.clear();
					http.send(HttpRequest.HttpMethod.GET, Config.GET_SIGN_NUM + "?id=" + userInfo[2] + "&appkey=" + Key.getAppKey(new String[]{userInfo[2]}),
							new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String content = responseInfo.result;
							// A reply longer than 100 characters, or one that is not a whole
							// number, is treated as not a count and hides the badge.
							if (content.length() > 100 || !content.matches("\\d+")) {
								viewMumber.front_corner.setVisibility(View.GONE);
							} else {
								// A digit string beyond int range, such as "3000000000", passes
								// the check above and Integer.parseInt then throws
								// NumberFormatException.
								int count = Integer.parseInt(content);
								if (count > 0) {
									viewMumber.front_corner.setVisibility(View.VISIBLE);
									viewMumber.front_corner.setText(count + "");
									if (count > 99) {
										viewMumber.front_corner.setText("...");
									} else {
										viewMumber.front_corner.setText(count + "");
									}
								} else {
									viewMumber.front_corner.setVisibility(View.GONE);
								}
								// Zero is saved as well, so the next build does not show a stale
								// cached badge.
								SharedPreferencesUtils.saveInt(activity, "sign_num", count);
							}
						}
					});
				} else {
					// Tile "1817" follows the same cache-then-fetch flow, using the "approve_num"
					// key and the approve-count URL.
					int num = SharedPreferencesUtils.getInt(activity, "approve_num", 0);
					if (SharedPreferencesUtils.getInt(activity, "approve_num", 0) != 0) {
						viewMumber.front_corner.setVisibility(View.VISIBLE);
						if (num > 99) {
							viewMumber.front_corner.setText("...");
						} else {
							viewMumber.front_corner.setText(num+"");
						}
					}
					HttpUtils.sHttpCache.clear();
					http.send(HttpRequest.HttpMethod.GET, Config.GET_APPROVE_NUM + "?id=" + userInfo[2] + "&appkey=" + Key.getAppKey(new String[]{userInfo[2]}),
							new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String content = responseInfo.result;
							// Same rule as the sign count: more than 100 characters or anything
							// not all digits hides the badge and leaves the cache unchanged.
							if (content.length() > 100 || !content.matches("\\d+")) {
								viewMumber.front_corner.setVisibility(View.GONE);
							} else {
								int count = Integer.parseInt(content);
								if (count > 0) {
									viewMumber.front_corner.setVisibility(View.VISIBLE);
									if (count > 99) {
										viewMumber.front_corner.setText("...");
									} else {
										viewMumber.front_corner.setText(count + "");
									}
								} else {
									viewMumber.front_corner.setVisibility(View.GONE);
								}
								// Saved for the next getView, which shows it before its own
								// request completes.
								SharedPreferencesUtils.saveInt(activity, "approve_num", count);
							}
						}
					});
				}
			}
		} 
		return convertView;
	}

	/**
	 * Groups one tile's views for a single getView call; it is never set as a tag, so it is not
	 * reused.
	 */
	public class ViewMumber {
		private LinearLayout llGridView;
		private ImageView ivFlag;
		private TextView tvTitle;
		private TextView front_corner;
		private ImageButton always_del_btn;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		RoleBody temp = listMenu.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(listMenu, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(listMenu, i, i - 1);
			}
		}
		listMenu.set(newPosition, temp);
		// Encodes the whole order as "id|rank" pairs joined by "$", with ranks starting at 1: ids
		// 7 and 9 give "7|1$9|2".
		StringBuffer buffer = new StringBuffer();
		int size = listMenu.size();
		for (int i = 0; i < size; i++) {
			// The last pair gets no trailing "$".
			if (i == size - 1) {
				buffer.append(listMenu.get(i).getId() + "|" + (i+1));
			} else {
				buffer.append(listMenu.get(i).getId() + "|" + (i+1) + "$");
			}
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("userid", userInfo[2]);
		params.addBodyParameter("pagetag", buffer.toString());
		// The appkey is computed from the same user id and order string that are sent in the body.
		params.addQueryStringParameter("appkey", Key.getAppKey(new String[]{userInfo[2], buffer.toString()}));
		// The whole order is posted after every move, and the callbacks ignore the result either
		// way.
		http.send(HttpRequest.HttpMethod.POST,Config.UPDATE_ORDER,params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
		});
	}

	@Override
	public void setHideItem(int hidePosition) {
		// Passing -1 shows every tile again, because the redraw rebuilds all tiles.
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	@Override
	public void setDeleteShow(boolean isShow) {
		// The DragGridBaseAdapter entry point, which routes to setDelShow so the grid redraws.
		setDelShow(isShow);
	}
}
