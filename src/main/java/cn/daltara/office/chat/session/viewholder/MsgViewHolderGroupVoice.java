/*
 * Shows a group voice message through the text message layout, always displaying the fixed text
 * "群组语音" whatever the attachment contains.
 */
package cn.daltara.office.chat.session.viewholder;

import cn.daltara.office.chat.session.extension.GroupChatAttachment;

import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;

/**
 * 群组语音消息展示ViewHolder
 */
public class MsgViewHolderGroupVoice extends MsgViewHolderText {

    public MsgViewHolderGroupVoice() {
        super();
    }

    @Override
    protected String getDisplayText() {
        GroupChatAttachment attachment = (GroupChatAttachment) message.getAttachment();
        return "群组语音";
    }
}
