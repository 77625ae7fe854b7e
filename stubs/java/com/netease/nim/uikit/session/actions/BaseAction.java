// Stand-in for the NetEase IM UI kit's BaseAction (com.netease.nim.uikit, never published as a package): an
// action of a session screen (a button with an icon and a title); the screen it is shown in hands it the
// session (account, type), sends its messages and passes it every activity result.
package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.session.SessionActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class BaseAction {

    private final int iconResId;
    private final int titleId;
    private SessionActivity container;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setContainer(SessionActivity container) {
        this.container = container;
    }

    public Activity getActivity() {
        return container;
    }

    /** The session's id: the other account, or the team id. */
    public String getAccount() {
        return container.getAccount();
    }

    public SessionTypeEnum getSessionType() {
        return container.getSessionType();
    }

    protected void sendMessage(IMMessage message) {
        container.sendMessage(message);
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
