// Stand-in for the NetEase IM UI kit's NimUIKit (com.netease.nim.uikit, never published as a package): the
// kit's entry points the app calls, on the real NIM SDK. The kit's chat screens are replaced by a plain
// session screen (SessionActivity: the messages of a session, a text box that sends through the SDK's
// MsgService, a team session's actions) and a plain team-member picker (ContactSelectActivity).
package com.netease.nim.uikit;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.contact_selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.session.SessionActivity;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NimUIKit {

    public interface ContactProvider {
        String getUserDisplayName(String account);
    }

    private static Context context;
    private static final List<Class<? extends BaseAction>> teamActions = new ArrayList<Class<? extends BaseAction>>();
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderText>> viewHolders =
            new HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderText>>();

    /** The user's name from the SDK's user info when it is known, else the account. */
    private static final ContactProvider contactProvider = new ContactProvider() {
        @Override
        public String getUserDisplayName(String account) {
            NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(account);
            return info != null && info.getName() != null && info.getName().length() > 0 ? info.getName() : account;
        }
    };

    public static void init(Context context) {
        NimUIKit.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static ContactProvider getContactProvider() {
        return contactProvider;
    }

    /** Adds an action (made with its no-argument constructor) to every team session screen. */
    public static void registerTeamAction(Class<? extends BaseAction> action) {
        if (!teamActions.contains(action)) {
            teamActions.add(action);
        }
    }

    public static List<Class<? extends BaseAction>> getTeamActions() {
        return teamActions;
    }

    /** Messages with this attachment are shown by the given holder's getDisplayText(). */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderText> holder) {
        viewHolders.put(attach, holder);
    }

    public static Class<? extends MsgViewHolderText> getMsgItemViewHolder(Class<? extends MsgAttachment> attach) {
        return viewHolders.get(attach);
    }

    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        SessionActivity.start(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String teamId) {
        SessionActivity.start(context, teamId, SessionTypeEnum.Team);
    }

    /** Opens the picker over members; the chosen accounts come back to the activity under "RESULT_DATA". */
    public static void startContactSelect(Context context, ContactSelectActivity.Option option, int requestCode,
                                          List<TeamMember> members) {
        ArrayList<String> accounts = new ArrayList<String>();
        if (members != null) {
            for (TeamMember m : members) {
                accounts.add(m.getAccount());
            }
        }
        Intent intent = new Intent(context, ContactSelectActivity.class);
        intent.putExtra(ContactSelectActivity.EXTRA_DATA, option);
        intent.putStringArrayListExtra(ContactSelectActivity.EXTRA_MEMBERS, accounts);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
