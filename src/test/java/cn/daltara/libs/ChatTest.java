/*
 * Exercises the app's chat on the NIM SDK inside Robolectric, with no IM server reachable, so the
 * IM login never completes. Before each test, nimBinders binds the SDK's two services to real
 * service instances. Tests that need messages open ME's local message store and save incoming
 * messages through MsgService as if they had arrived. After each test, closeLocalStore logs out.
 * Tests then check the screen listing, the front activity, SDK queries and the back end's stored
 * records.
 */
package cn.daltara.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import cn.daltara.host.AppTest;
import cn.daltara.office.MainActivity;
import cn.daltara.office.chat.config.preference.Preferences;
import cn.daltara.office.chat.group.GroupVoiceActivity;
import cn.daltara.office.chat.session.extension.CustomAttachParser;
import cn.daltara.office.chat.session.extension.GroupChatAttachment;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.session.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.service.NimService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/**
 * Chat (issue 12) on the real NIM SDK: the IM cloud is not here, so the IM login stays unanswered; the user's
 * local message store is opened as a previous IM session leaves it (AuthService.openLocalCache) where a job
 * needs messages.
 */
public class ChatTest extends AppTest {
    /**
     * ME is the account whose store is opened and whose sent lines are shown. PEER sends every
     * received message and is the partner reached from the contact card.
     */
    private static final String ME = "ha8001", PEER = "ha8002";

    @org.junit.After
    public void closeLocalStore() {
        // Runs after every test and logs out through AuthService, including after tests that
        // opened the local store.
        NIMClient.getService(AuthService.class).logout();
    }

    @Before
    public void nimBinders() {
        // For NimService and NimService.Aux, a real service is set up and its binder is registered
        // for an intent naming that component. The SDK's bindService calls for these components
        // then receive those binders.
        ShadowApplication sa = shadowOf(host.app);
        // With this set to false, unbindService does not call the connection's
        // onServiceDisconnected.
        sa.setUnbindServiceCallsOnServiceDisconnected(false);
        for (Class<? extends Service> k : Arrays.<Class<? extends Service>>asList(NimService.class, NimService.Aux.class)) {
            ComponentName cn = new ComponentName(host.app, k);
            sa.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn,
                    Robolectric.setupService(k).onBind(new Intent()));
        }
    }

    private void loginWithLocalStore() {
        // Fails the test if the SDK will not open ME's local store.
        loginToMain();
        assertTrue(NIMClient.getService(AuthService.class).openLocalCache(ME));
    }

    /** An incoming message from PEER in session (P2P PEER or a team), saved as the SDK saves what arrives. */
    private void receive(String session, SessionTypeEnum type, IMMessage m) {
        // The message is marked incoming from PEER and unread, then saved with the notify flag
        // set, as an arriving message would be. idle(2) gives the app time to react.
        m.setDirect(MsgDirectionEnum.In);
        m.setFromAccount(PEER);
        m.setStatus(MsgStatusEnum.unread);
        NIMClient.getService(MsgService.class).saveMessageToLocal(m, true);
        host.idle(2);
    }

    private void loginToMain() {
        // Logs in with a fixed account, lets three seconds of app time pass, and asserts
        // MainActivity is in front; the assertion message is the screen listing.
        loginToMain("zhangsan", "123456");
        host.idle(3);
        assertTrue(host.list(), host.front() instanceof MainActivity);
    }

    @Test
    public void imLoginUnansweredLeavesMainScreenUsable() {
        loginToMain();
        assertNotEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertNull("no IM token is kept without an IM login", Preferences.getUserToken());
        assertTrue(host.list(), host.list().contains("消息服务未登录"));
        host.click("btn_list");
        host.click("btn_message");
        assertTrue(host.front() instanceof MainActivity);
        assertTrue(host.list().contains("session_list_empty"));
    }

    @Test
    public void messageTabListsRecentSessionsWithUnreadOnTheTab() {
        loginWithLocalStore();
        receive(PEER, SessionTypeEnum.P2P, MessageBuilder.createTextMessage(PEER, SessionTypeEnum.P2P, "下午开会"));
        String screen = host.list();
        assertTrue(screen, screen.contains(PEER + " (1)") && screen.contains("下午开会"));
        assertTrue(screen, screen.contains("unread_number_tip \"1\""));
        host.row("session_list", 0);
        assertTrue(host.front() instanceof SessionActivity);
        assertTrue(host.list().contains(PEER + ": 下午开会"));
        host.back();
        assertFalse("read after opening", host.list().contains("unread_number_tip"));
    }

    @Test
    public void oneToOneChatFromContactCardSendsThroughMsgService() {
        loginWithLocalStore();
        host.start("cn.daltara.task.PersonActivity", Map.of("PersonName", "李四", "WorkNumber", "8002",
                "MobilePhone", "13800000002"));
        host.click("tv_chat");
        assertTrue(host.front() instanceof SessionActivity);
        assertEquals(PEER, host.front().getTitle().toString());
        host.type("session_input", "收到");
        host.click("session_send");
        assertTrue(host.list(), host.list().contains(ME + ": 收到"));
        // The recent contacts are read synchronously, and the first entry is taken.
        RecentContact sent = NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0);
        assertEquals(PEER, sent.getContactId());
        assertEquals("收到", sent.getContent());
    }

    @Test
    public void groupCallFromTeamSessionCreatesRoomAtAppServer() {
        loginWithLocalStore();
        GroupChatAttachment invite = new GroupChatAttachment();
        invite.setRoom_id("41");
        invite.setUids(new ArrayList<>(Arrays.asList(PEER, ME)));
        receive("team9", SessionTypeEnum.Team,
                MessageBuilder.createCustomMessage("team9", SessionTypeEnum.Team, "群体语音", invite));
        host.row("session_list", 0);
        assertTrue(host.list(), host.list().contains(PEER + ": 群组语音"));
        host.click("群体语音");
        host.idle(31); // the team's members: the SDK asks the IM cloud, which does not answer here
        assertTrue(host.front() instanceof ContactSelectActivity);
        host.back(); // the pick is cancelled: no room
        assertTrue(host.front() instanceof SessionActivity);
        assertEquals(0, host.backend.store.list("chatRooms").size());
        host.click("群体语音");
        host.idle(31);
        host.click("contact_select_ok");
        assertEquals(1, host.backend.store.list("chatRooms").size());
        assertEquals("team9", host.backend.store.list("chatRooms").get(0).getAsJsonObject().get("creator").getAsString());
        host.idle(31); // the AV room needs the IM link, which is not here
        assertTrue(String.valueOf(host.events()).contains("toast: 创建频道失败, code:408"));
    }

    @Test
    public void invitedSideRingsAndRefuses() {
        loginToMain();
        GroupVoiceActivity.start(host.app, "41", null, GroupVoiceActivity.FROM_BROADCASTRECEIVER, PEER);
        host.settle();
        String screen = host.list();
        assertTrue(screen, screen.contains("当前1人") && screen.contains("refuse") && !screen.contains("avchat_audio_hangup"));
        assertTrue(host.events().toString().contains("android.permission.RECORD_AUDIO"));
        host.click("refuse");
        assertTrue(host.front() instanceof MainActivity);
    }

    @Test
    public void attachmentParserKeepsGroupCallAndDropsUnknown() {
        GroupChatAttachment a = new GroupChatAttachment();
        a.setRoom_id("7");
        a.setUids(new ArrayList<>(Arrays.asList(PEER)));
        CustomAttachParser parser = new CustomAttachParser();
        assertEquals(a.toJson(true), parser.parse(a.toJson(true)).toJson(true));
        assertNull(parser.parse("{\"type\":99,\"data\":{}}"));
        assertNull(parser.parse("not json"));
    }
}
