/*
 * Shows the frequent contacts stored in the local database and opens a peer-to-peer chat when a
 * row is tapped. onCreateView builds the list and attaches an adapter only if the query returns
 * rows. search reloads later.
 */
package cn.daltara.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.daltara.db.DBHelper;
import cn.daltara.office.R;

import com.netease.nim.uikit.NimUIKit;

import java.util.ArrayList;

public class OftenTalkFragment extends Fragment {
	

	
	private int personNum;
	private boolean flag = false;
	private	 	DBHelper dbHelper;
	private ListView lvAlwaysTalk;
	private OftenTalkAdapter oftenTalkAdapter;
	private ArrayList<Person> personList;
	private ArrayList<Person> sqlPersonList;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.often_talk_fragment, null);
		dbHelper = DBHelper.getDBHelperInstance(getActivity());
        personList = new ArrayList<Person>();
        sqlPersonList = new ArrayList<Person>();
        /**在此处初始化*/
        lvAlwaysTalk = (ListView)view.findViewById(R.id.lv_always_talk);
        
        // Replaces the empty list made above; sqlPersonList is the same list the adapter shows.
        sqlPersonList = dbHelper.selectAllOftenTalk();
        
        // With no rows no adapter is set, the list stays blank, and the click listener cannot
        // fire.
        if(sqlPersonList.size() != 0){
        	oftenTalkAdapter = new OftenTalkAdapter(getActivity(), sqlPersonList);
        	lvAlwaysTalk.setAdapter(oftenTalkAdapter);
        }
        /*point2p*/
        lvAlwaysTalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			// The account passed to the chat is "ha" followed by the work number, the same
        			// form PersonActivity uses. The listener reads the field sqlPersonList when
        			// tapped, so after search it sees the reloaded list.
        			NimUIKit.startP2PSession(getActivity(), "ha" + sqlPersonList.get(position).getWorkNumber(), null);
            } 
    	}); 
        return view;

    }
    
    //查询新的数据
    public void search(){
    	// Reloads from the database. lvAlwaysTalk must already exist, so call this only after
    	// onCreateView. An empty result replaces an earlier adapter, so no stale row stays clickable.
    	sqlPersonList = dbHelper.selectAllOftenTalk();
        
        // Example: on the first load 0 rows leaves oftenTalkAdapter null. A later search that
        // finds 3 rows builds an adapter, and a search after that with 0 rows still replaces it.
        if(sqlPersonList.size() != 0 || oftenTalkAdapter != null){
        	oftenTalkAdapter = new OftenTalkAdapter(getActivity(), sqlPersonList);
        	lvAlwaysTalk.setAdapter(oftenTalkAdapter);
        	oftenTalkAdapter.notifyDataSetChanged();
        }
    }
       
}
