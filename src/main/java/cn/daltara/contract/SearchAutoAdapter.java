package cn.daltara.contract;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltara.office.R;
import cn.daltara.task.SearchActivity;

import java.util.ArrayList;

/**
 * Lists the saved searches (preferences file and key SearchActivity.SEARCH_HISTORY, comma-joined,
 * newest first) that contain the text typed so far, at most maxMatch of them (-1: all).
 */
public class SearchAutoAdapter extends BaseAdapter {

	private Context mContext;
	private int mMaxMatch;
	private ArrayList<SearchAutoData> mHistory = new ArrayList<SearchAutoData>();
	private ArrayList<SearchAutoData> mShown = new ArrayList<SearchAutoData>();
	private String mText = "";

	/** A row is picked through the list's item click; onClickListener is the caller's, for no view here. */
	public SearchAutoAdapter(Context context, int maxMatch, View.OnClickListener onClickListener) {
		mContext = context;
		mMaxMatch = maxMatch;
		initSearchHistory();
	}

	/** Reads the saved searches again and filters them by the last text. */
	public void initSearchHistory() {
		String history = mContext.getSharedPreferences(SearchActivity.SEARCH_HISTORY, Context.MODE_PRIVATE)
				.getString(SearchActivity.SEARCH_HISTORY, "");
		mHistory.clear();
		for (String text : history.split(",")) {
			if (text.length() > 0) {
				mHistory.add(new SearchAutoData(text));
			}
		}
		performFiltering(mText);
	}

	public void performFiltering(CharSequence text) {
		mText = text == null ? "" : text.toString().trim();
		mShown.clear();
		for (SearchAutoData data : mHistory) {
			if ((mMaxMatch < 0 || mShown.size() < mMaxMatch) && data.getContent().contains(mText)) {
				mShown.add(data);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Object getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_auto_item, parent, false);
		}
		TextView content = (TextView) convertView.findViewById(R.id.auto_content);
		content.setText(mShown.get(position).getContent());
		return convertView;
	}
}
