// Stand-in for the NetEase IM UI kit's MsgViewHolderText (com.netease.nim.uikit, never published as a
// package): gives the text a message row of the session screen shows; subclasses registered with
// NimUIKit.registerMsgItemViewHolder show their own attachment's text.
package com.netease.nim.uikit.session.viewholder;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgViewHolderText {

    protected IMMessage message;

    public MsgViewHolderText() {
    }

    public String getText(IMMessage message) {
        this.message = message;
        return getDisplayText();
    }

    protected String getDisplayText() {
        return message.getContent();
    }
}
