/*
 * Keeps two parallel lists, the SDK's RecentContact objects and one title/content row map for
 * each, so a clicked row's position also indexes its contact. The rows are rebuilt from a fresh
 * query on every resume and on each recent-contact change from the SDK observer. That observer is
 * registered when the view is created and removed when it is destroyed. Each rebuild posts the
 * summed unread count.
 */
package cn.daltara.office.chat.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.daltara.domain.MsgNumberAttach;
import cn.daltara.office.R;
import de.greenrobot.event.EventBus;

/**
 * 消息页：最近会话列表（云信MsgService），点击进入会话；未读总数通过EventBus(MsgNumberAttach)交给主界面的标签
 */
public class SessionListFragment extends Fragment {

    /**
     * After each showContacts call, this list has the same order and size as rows, and onItemClick
     * depends on that.
     */
    private final List<RecentContact> contacts = new ArrayList<>();
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.session_list);
        emptyView = (TextView) view.findViewById(R.id.session_list_empty);
        list.setEmptyView(emptyView);
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                RecentContact contact = contacts.get(position);
                // Team sessions open the team chat; every other session type opens as a one-to-one
                // chat.
                if (contact.getSessionType() == SessionTypeEnum.Team) {
                    NimUIKit.startTeamSession(getActivity(), contact.getContactId());
                } else {
                    NimUIKit.startP2PSession(getActivity(), contact.getContactId(), null);
                }
            }
        });
        // Registered here and unregistered in onDestroyView, so each created view holds one
        // registration.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume triggers a full re-query, in addition to the observer's updates.
        loadRecentContacts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
    }

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            loadRecentContacts();
        }
    };

    private void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (code != ResponseCode.RES_SUCCESS || result == null) {
                    // 云信未登录（本地消息库未打开）或查询失败
                    emptyView.setText(R.string.session_list_unavailable);
                    // On failure an empty list still goes through showContacts, so old rows are
                    // cleared and an unread total of 0 is posted.
                    result = new ArrayList<>();
                } else {
                    emptyView.setText(R.string.session_list_empty);
                }
                showContacts(result);
            }
        });
    }

    private void showContacts(List<RecentContact> result) {
        contacts.clear();
        contacts.addAll(result);
        rows.clear();
        int unread = 0;
        // The format has month, day, hours and minutes but no year, so messages a year apart show
        // the same text.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        for (RecentContact c : contacts) {
            // Sums every session's unread count; for example, counts 2, 0 and 5 give 7, which is
            // posted below.
            unread += c.getUnreadCount();
            Map<String, String> row = new HashMap<>();
            String title = sessionName(c);
            if (c.getUnreadCount() > 0) {
                // A session with 3 unread shows as "Name (3)"; a session with none shows the bare
                // name.
                title += " (" + c.getUnreadCount() + ")";
            }
            row.put("title", title);
            row.put("content", format.format(new Date(c.getTime())) + "  " + c.getContent());
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        // Posted on every refresh, even when the total has not changed.
        EventBus.getDefault().post(new MsgNumberAttach(unread));
    }

    private String sessionName(RecentContact c) {
        if (c.getSessionType() == SessionTypeEnum.Team) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(c.getContactId());
            // Falls back to the team id when the team is not in the local store or has no name.
            return team != null && team.getName() != null ? team.getName() : c.getContactId();
        }
        // One-to-one names come from UIKit's contact provider.
        return NimUIKit.getContactProvider().getUserDisplayName(c.getContactId());
    }
}
