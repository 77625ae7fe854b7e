// Stand-in for the NetEase IM UI kit's contact picker (com.netease.nim.uikit, never published as a package):
// a plain screen listing the team members handed in (NimUIKit.startContactSelect), each with a check box, at
// most option.maxSelectNum of them; OK returns the chosen accounts under "RESULT_DATA".
package com.netease.nim.uikit.contact_selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.nim.uikit.NimUIKit;

import java.io.Serializable;
import java.util.ArrayList;

import cn.daltara.office.R;

public class ContactSelectActivity extends Activity {

    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_MEMBERS = "EXTRA_MEMBERS";
    public static final String RESULT_DATA = "RESULT_DATA";

    public enum ContactSelectType {
        /**
         * Only TEAM_MEMBER exists here; the kit's enum also has FRIEND and TEAM.
         */
        TEAM_MEMBER
    }

    public static class Option implements Serializable {
        public String title;
        public String teamId;
        public ContactSelectType type;
        public int maxSelectNum = Integer.MAX_VALUE;
        public String maxSelectedTip;
    }

    private ArrayList<String> accounts;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_contact_select);
        final Option option = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        // The members come in the intent from NimUIKit.startContactSelect and option.teamId is not
        // read, whereas the kit's picker loads the team's members itself.
        accounts = getIntent().getStringArrayListExtra(EXTRA_MEMBERS);
        setTitle(option.title);
        ArrayList<String> names = new ArrayList<String>();
        for (String a : accounts) {
            names.add(NimUIKit.getContactProvider().getUserDisplayName(a) + " (" + a + ")");
        }
        list = (ListView) findViewById(R.id.contact_select_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > option.maxSelectNum) {
                    list.setItemChecked(position, false);
                    Toast.makeText(ContactSelectActivity.this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.contact_select_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<String>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < accounts.size(); i++) {
                    if (checked.get(i)) {
                        chosen.add(accounts.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_DATA, chosen));
                finish();
            }
        });
    }
}
