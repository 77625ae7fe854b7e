/*
 * Lets the user start a group voice call from the chat input panel. onClick checks the network,
 * sets up a member picker for the team named by the stored "sessionId", fetches the team members
 * and opens the picker with request code 1280. onActivityResult takes the chosen accounts, asks
 * ChatRoomHttpClient for a room and hands the returned id to createChannel. createChannel opens an
 * AV chat room under that id, then sends a message, notifies the invitees and opens the voice
 * screen. The uids field carries the selection from the picker result into the channel callback.
 */
package cn.daltara.office.chat.session.action;

import android.content.Intent;
import android.widget.Toast;

import cn.daltara.office.R;
import cn.daltara.office.chat.config.preference.Preferences;
import cn.daltara.office.chat.education.module.ChatRoomHttpClient;
import cn.daltara.office.chat.group.GroupVoiceActivity;
import cn.daltara.office.chat.session.extension.CustomAttachmentType;
import cn.daltara.office.chat.session.extension.GroupChatAttachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserPreferences;
import com.netease.nim.uikit.cache.SimpleCallback;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频聊天
 */
public class GroupChatAction extends BaseAction {

    /**
     * Replaced by the picker result in onActivityResult and read later inside createChannel's
     * success callback, so it must be set before the channel is created.
     */
    private ArrayList<String> uids = new ArrayList<>();
    /**
     * Reused across clicks; each onClick overwrites the fields it needs before launching the
     * picker.
     */
    ContactSelectActivity.Option option = new ContactSelectActivity.Option();

    public GroupChatAction() {
        super(R.drawable.message_plus_audio_chat_selector, R.string.input_panel_group_call);
    }

    @Override
    public void onClick() {
        // Offline, no picker opens and no room is requested; only a toast is shown.
        if (NetworkUtil.isNetAvailable(getActivity())) {
            option.title = "邀请成员";
            // The team id comes from the stored "sessionId" preference, the same key used for the
            // member fetch below.
            option.teamId = UserPreferences.getString("sessionId");
            option.type = ContactSelectActivity.ContactSelectType.TEAM_MEMBER;
            // Selection stops at 199 members; the tip shown at that point is formatted with the
            // number 200.
            option.maxSelectNum = 199;
            option.maxSelectedTip = getActivity().getString(R.string.reach_team_member_capacity, 200);
            TeamDataCache.getInstance().fetchTeamMemberList(UserPreferences.getString("sessionId"), new SimpleCallback<List<TeamMember>>() {

                @Override
                public void onResult(boolean success, List<TeamMember> result) {
                    // Request code 1280 here must match the check in onActivityResult; the picker
                    // opens whatever the success flag is, with the list the cache returned.
                    NimUIKit.startContactSelect(getActivity(), option, 1280, result);
                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and a null intent are ignored; resultCode is not examined.
        if (requestCode == 1280 && data != null) {
            // The new selection fully replaces any earlier list.
            uids = data.getStringArrayListExtra("RESULT_DATA");
            // The returned room id is also used as the AV channel name in createChannel, so both
            // rooms share one id.
            ChatRoomHttpClient.getInstance().createRoom(getAccount(), "群体语音", new ChatRoomHttpClient.ChatRoomHttpCallback<String>() {

                @Override
                public void onSuccess(String roomid) {
                    createChannel(roomid);
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    // An HTTP failure stops the flow here: no channel, message or notification is
                    // created.
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(getActivity(), "创建房间失败, code:" + code + ", errorMsg:" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * On success the steps run in this order: message to the current session, direct
     * notifications, then the voice screen as inviter.
     */
    private void createChannel(final String roomId) {
        AVChatManager.getInstance().createRoom(roomId, "avchat test", new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo info) {
                DialogMaker.dismissProgressDialog();

                GroupChatAttachment attachment = new GroupChatAttachment();
                attachment.setRoom_id(roomId);
                attachment.setUids(uids);
                // Sent to the current session and carrying the whole uid list, including the
                // current user if they were selected.
                IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "群体语音", attachment);
                sendMessage(message);

                createNotifications(uids, roomId);

                GroupVoiceActivity.start(getActivity(), roomId, "avchat test", GroupVoiceActivity.FROM_INVITE_ACTION, Preferences.getUserAccount());
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();

                Toast.makeText(getActivity(), "创建频道失败, code:" + code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable throwable) {
                // An exception only dismisses the dialog and shows no toast.
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     * 发送自定义通知
     */
    public void createNotifications(List<String> uids, String room) {
        // The current user is skipped, so for uids [me, a, b] only a and b get a notification.
        for (String uid : uids
        ) {
            // 不给自己发送通知
            if (Preferences.getUserAccount().equals(uid)) continue;
            createSingleNotification(uid, room);
        }
    }

    /**
     * 发送自定义通知
     */
    public void createSingleNotification(String account, String room) {
        // Each invitee gets a separate one-to-one notification addressed by account.
        CustomNotification command = new CustomNotification();
        command.setSessionId(account);
        command.setSessionType(SessionTypeEnum.P2P);

        JSONObject jsonObject = new JSONObject();
        // Payload shape is {"id": GroupChat type, "data": {"body": room id, "account": sender}}.
        jsonObject.put("id", CustomAttachmentType.GroupChat);//消息类型
        JSONObject data = new JSONObject();
        data.put("body", room);//消息内容
        data.put("account", Preferences.getUserAccount());//消息来自
        jsonObject.put("data", data);
        command.setContent(jsonObject.toString());
        // Delivery is not limited to users who are online at the moment of sending.
        command.setSendToOnlineUserOnly(false);
        //推送配置
        CustomNotificationConfig customNotificationConfig = new CustomNotificationConfig();
        // With push and unread count both off, the notification raises no push alert and changes
        // no unread counter.
        customNotificationConfig.enablePush = false;
        customNotificationConfig.enableUnreadCount = false;
        command.setConfig(customNotificationConfig);

        NIMClient.getService(MsgService.class).sendCustomNotification(command);
    }

}
