package cn.daltara.office.chat.session;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import cn.daltara.office.chat.group.GroupVoiceActivity;
import cn.daltara.office.chat.session.action.GroupChatAction;
import cn.daltara.office.chat.session.extension.CustomAttachParser;
import cn.daltara.office.chat.session.extension.CustomAttachmentType;
import cn.daltara.office.chat.session.extension.GroupChatAttachment;
import cn.daltara.office.chat.session.viewholder.MsgViewHolderGroupVoice;

/**
 * 云信启动时注册：自定义附件解析、群会话的群体语音按钮、群体语音消息的展示，以及收到群体语音邀请（自定义通知id 10）时打开语音界面
 */
public class SessionHelper {

    public static void init() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimUIKit.registerTeamAction(GroupChatAction.class);
        NimUIKit.registerMsgItemViewHolder(GroupChatAttachment.class, MsgViewHolderGroupVoice.class);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification notification) {
                onInvite(notification.getContent());
            }
        }, true);
    }

    /**
     * {"id":10,"data":{"body":房间号,"account":邀请人}} 打开语音界面的被邀请一方
     */
    private static void onInvite(String content) {
        JSONObject object;
        try {
            object = JSON.parseObject(content);
        } catch (Exception e) {
            return;
        }
        if (object == null || object.getIntValue("id") != CustomAttachmentType.GroupChat) {
            return;
        }
        JSONObject data = object.getJSONObject("data");
        GroupVoiceActivity.start(NimUIKit.getContext(), data.getString("body"), null,
                GroupVoiceActivity.FROM_BROADCASTRECEIVER, data.getString("account"));
    }
}
