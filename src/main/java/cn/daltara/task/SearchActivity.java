/*
 * Sets the search_activity layout when created; onCreate assigns none of the declared fields and
 * registers no listeners, so each of them stays at its default value.
 */
package cn.daltara.task;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.daltara.contract.SearchAutoAdapter;
import cn.daltara.db.DBHelper;
import cn.daltara.office.BaseFragmentActivity;
import cn.daltara.office.R;
import cn.daltara.util.CallAndMessageHandle;
import cn.daltara.widget.SwipeMenuListView;

import java.util.ArrayList;

public class SearchActivity extends BaseFragmentActivity {
	
	/**
	 * Public string constant that other classes can reference as SearchActivity.SEARCH_HISTORY.
	 */
	public final static String SEARCH_HISTORY = "search_history";
	private ArrayList<Person> personList;
	private boolean flag = false;
	private int personNum;
	
	private Button back_contract;
	private EditText etInput;
	private ImageView ivDlete;
	
	private DBHelper dbHelper;
	private SwipeMenuListView lvCompany;
	private SearchListAdapter searchListAdapter;
	private CallAndMessageHandle callAndMessageHandle;
	
	private ListView mAutoListView;
	private SearchAutoAdapter mSearchAutoAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any findViewById lookups for the fields above must come after this call.
		setContentView(R.layout.search_activity);
	}
}
