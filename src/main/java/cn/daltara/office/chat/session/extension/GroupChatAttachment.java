package cn.daltara.office.chat.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.ArrayList;

/**
 * 群体语音邀请：房间号和被邀请的帐号
 */
public class GroupChatAttachment implements MsgAttachment {

    private static final String KEY_ROOM_ID = "room_id";
    private static final String KEY_UIDS = "uids";

    private String room_id;
    private ArrayList<String> uids;

    public GroupChatAttachment() {
    }

    public GroupChatAttachment(JSONObject data) {
        room_id = data.getString(KEY_ROOM_ID);
        uids = data.containsKey(KEY_UIDS) ? new ArrayList<String>(data.getJSONArray(KEY_UIDS).toJavaList(String.class)) : new ArrayList<String>();
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setUids(ArrayList<String> uids) {
        this.uids = uids;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        data.put(KEY_ROOM_ID, room_id);
        data.put(KEY_UIDS, uids);
        return CustomAttachParser.packData(CustomAttachmentType.GroupChat, data);
    }
}
