// Stand-in for the NetEase IM UI kit's session screen (com.netease.nim.uikit, never published as a package):
// a plain screen titled with the session (the other account's name, or the team's), listing its messages
// from the real SDK's MsgService and those that arrive, with a text box whose text is sent through
// MsgService; a team session also shows the actions registered with NimUIKit.registerTeamAction, and its
// team id is saved in the kit's UserPreferences under "sessionId".
package com.netease.nim.uikit.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserPreferences;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

import cn.daltara.office.R;

public class SessionActivity extends AppCompatActivity {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_TYPE = "type";

    private String account;
    private SessionTypeEnum sessionType;
    private final List<BaseAction> actions = new ArrayList<BaseAction>();
    private ArrayAdapter<String> rows;
    private EditText input;

    public static void start(Context context, String account, SessionTypeEnum type) {
        Intent intent = new Intent(context, SessionActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_TYPE, type.name());
        context.startActivity(intent);
    }

    public String getAccount() {
        return account;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_session);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        sessionType = SessionTypeEnum.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
        if (sessionType == SessionTypeEnum.Team) {
            UserPreferences.saveString("sessionId", account);
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(account);
            setTitle(team != null && team.getName() != null ? team.getName() : account);
            LinearLayout bar = (LinearLayout) findViewById(R.id.session_actions);
            for (Class<? extends BaseAction> c : NimUIKit.getTeamActions()) {
                try {
                    final BaseAction action = c.newInstance();
                    action.setContainer(this);
                    actions.add(action);
                    Button b = new Button(this);
                    b.setText(action.getTitleId());
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            action.onClick();
                        }
                    });
                    bar.addView(b);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            setTitle(NimUIKit.getContactProvider().getUserDisplayName(account));
        }
        rows = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.session_messages)).setAdapter(rows);
        input = (EditText) findViewById(R.id.session_input);
        findViewById(R.id.session_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    input.setText("");
                    sendMessage(MessageBuilder.createTextMessage(account, sessionType, text));
                }
            }
        });
        NIMClient.getService(MsgService.class).queryMessageListEx(
                MessageBuilder.createEmptyMessage(account, sessionType, System.currentTimeMillis()),
                QueryDirectionEnum.QUERY_OLD, 50, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                if (messages != null) {
                    for (IMMessage m : messages) {
                        rows.add(rowText(m));
                    }
                }
            }
        });
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
        NIMClient.getService(MsgService.class).clearUnreadCount(account, sessionType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseAction action : actions) {
            action.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Sends through the SDK's MsgService and shows the message in the list. */
    public void sendMessage(IMMessage message) {
        rows.add(rowText(message));
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(SessionActivity.this, "发送失败, code:" + code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(SessionActivity.this, "发送失败: " + exception, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private final Observer<List<IMMessage>> incoming = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage m : messages) {
                if (account.equals(m.getSessionId()) && sessionType == m.getSessionType()) {
                    rows.add(rowText(m));
                }
            }
        }
    };

    private String rowText(IMMessage m) {
        Class<? extends MsgViewHolderText> c = m.getAttachment() == null ? null
                : NimUIKit.getMsgItemViewHolder(m.getAttachment().getClass());
        MsgViewHolderText holder;
        try {
            holder = c == null ? new MsgViewHolderText() : c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return NimUIKit.getContactProvider().getUserDisplayName(m.getFromAccount()) + ": " + holder.getText(m);
    }
}
