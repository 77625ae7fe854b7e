/*
 * A multi-party voice-room screen that either joins the named room at once or rings first and
 * waits for the user to accept, depending on the fromType extra. In the room, the buttons mute the
 * microphone, toggle the speaker or leave. The activity observes call state and keeps a set of
 * participant accounts, and the set's size is shown as the headcount. onDestroy undoes the
 * observer registration made in onCreate, stops the ringtone and leaves the room, so closing the
 * screen ends the session. On the incoming path, microphone permission is requested and the result
 * is routed through PermissionGen by request code 100.
 */
package cn.daltara.office.chat.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.office.R;
import cn.daltara.office.chat.avchat.AVChatSoundPlayer;
import cn.daltara.office.chat.config.preference.Preferences;

import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatOptionalConfig;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.HashSet;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class GroupVoiceActivity extends AppCompatActivity implements View.OnClickListener, AVChatStateObserver {
    /**
     * 基础
     */
    private boolean muteOn = false;
    private boolean paOn = false;
    /**
     * Accounts counted as present, starting with the local user's own; its size is the number
     * shown in avchat_audio_notify.
     */
    private HashSet<String> userSet;

    /**
     * These are the values of the fromType extra: 0 makes initChatroomView join at once, while any
     * other value, such as 1 here, shows refuse/receive and rings first.
     */
    public static int FROM_INVITE_ACTION = 0;
    public static int FROM_BROADCASTRECEIVER = 1;

    // 对方的account
    private String account;
    /**
     * Name of the room that joinRoom passes to the manager, read from the launching intent.
     */
    public String roomName;
    public String extraMessage;

    /**
     * 语音聊天界面
     */
    public RelativeLayout avchat_audio_layout;// 音频布局
    public HeadImageView avchat_audio_head;// 音频头像
    public TextView avchat_audio_nickname;// 昵称
    public Chronometer avchat_audio_time;// 已通话时间
    public TextView avchat_audio_notify;// 提示
    public TextView avchat_audio_netunstable;// 网络状态
    public LinearLayout avchat_audio_mute_speaker_huangup;// 静音、扬声器、挂断
    public RelativeLayout avchat_audio_mute;// 静音
    public RelativeLayout avchat_audio_speaker;// 扬声器
    public RelativeLayout avchat_audio_record;// 录制
    public RelativeLayout avchat_audio_switch_video;// 切换为视频
    public LinearLayout avchat_audio_refuse_receive;// 拒绝、接收
    public TextView refuse;// 拒绝
    public TextView receive;// 接收
    public Button avchat_audio_hangup;// 接通后挂断

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 设置窗口属性： 保持屏幕长亮
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**
         * bing layout
         */
        setContentView(R.layout.activity_group_voice);

        /**
         * 获取传递的数据
         */
        roomName = getIntent().getStringExtra("roomName");
        extraMessage = getIntent().getStringExtra("extraMessage");
        // The set is seeded with the local account before initChatroomView reads its size, so the
        // first headcount shown is 1.
        userSet = new HashSet<>();
        userSet.add(Preferences.getUserAccount());

        // Registered before initChatroomView, which may call joinRoom, so join and leave events
        // from the room reach this activity; onDestroy removes the registration.
        AVChatManager.getInstance().observeAVChatState(this, true);

        /**
         * 创建、初始化各个控件
         */
        findViewById();
        // Must run after findViewById, because it dereferences the view fields assigned there.
        initChatroomView();

        /**
         * 增加监听器
         */
        setListener();
    }

    /**
     * Packs room name, message, launch mode and account as extras. NEW_TASK allows launching from
     * a non-Activity context, and SINGLE_TOP reuses an instance already on top instead of stacking
     * another.
     */
    public static void start(Context context, String roomName, String extraMessage, int fromType, String account) {
        Intent intent = new Intent();
        intent.setClass(context, GroupVoiceActivity.class);
        intent.putExtra("roomName", roomName);
        intent.putExtra("extraMessage", extraMessage);
        intent.putExtra("fromType", fromType);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 加入语音室
     */
    public void joinRoom() {
        AVChatOptionalConfig avChatOptionalParam = new AVChatOptionalConfig();
        // A stored value of -1 is treated as no preference, so the SDK's default
        // picture-in-picture mode is kept.
        int mode = Preferences.getAVChatPip();
        if (mode != -1) {
            avChatOptionalParam.setLivePIPMode(mode);
        }
        String audioEffect = Preferences.getAudioEffectMode();
        avChatOptionalParam.setAudioEffectNSMode(audioEffect);
        avChatOptionalParam.enableAudienceRole(false);//设置为主播

        // The result is reported only by a toast, and the screen stays open on failure or
        // exception. Participant changes arrive separately through onUserJoined and onUserLeave.
        AVChatManager.getInstance().joinRoom(roomName, AVChatType.AUDIO, avChatOptionalParam, new AVChatCallback<AVChatData>() {

            /**
             * 成功回调
             * @param data
             */
            @Override
            public void onSuccess(AVChatData data) {
                Toast.makeText(GroupVoiceActivity.this, "进入语音室成功", Toast.LENGTH_LONG).show();
            }

            /**
             * 失败回调
             * @param i
             */
            @Override
            public void onFailed(int i) {
                Toast.makeText(GroupVoiceActivity.this, "进入语音室失败", Toast.LENGTH_LONG).show();
            }

            /**
             * 异常回调
             * @param throwable
             */
            @Override
            public void onException(Throwable throwable) {
                Toast.makeText(GroupVoiceActivity.this, "进入语音室异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 创建、初始化各个控件
     */
    public void findViewById() {
        // This method takes no arguments, so it overloads rather than overrides
        // Activity.findViewById(int), which each call here resolves to. Each cast must match the
        // view type in activity_group_voice, or a ClassCastException is thrown.
        avchat_audio_layout = (RelativeLayout) findViewById(R.id.avchat_audio_layout);
        avchat_audio_switch_video = (RelativeLayout) findViewById(R.id.avchat_audio_switch_video);
        avchat_audio_head = (HeadImageView) findViewById(R.id.avchat_audio_head);
        avchat_audio_nickname = (TextView) findViewById(R.id.avchat_audio_nickname);
        avchat_audio_time = (Chronometer) findViewById(R.id.avchat_audio_time);
        avchat_audio_notify = (TextView) findViewById(R.id.avchat_audio_notify);
        avchat_audio_netunstable = (TextView) findViewById(R.id.avchat_audio_netunstable);
        avchat_audio_mute_speaker_huangup = (LinearLayout) findViewById(R.id.avchat_audio_mute_speaker_huangup);
        avchat_audio_mute = (RelativeLayout) findViewById(R.id.avchat_audio_mute);
        avchat_audio_speaker = (RelativeLayout) findViewById(R.id.avchat_audio_speaker);
        avchat_audio_record = (RelativeLayout) findViewById(R.id.avchat_audio_record);
        avchat_audio_refuse_receive = (LinearLayout) findViewById(R.id.avchat_audio_refuse_receive);
        refuse = (TextView) findViewById(R.id.refuse);
        receive = (TextView) findViewById(R.id.receive);
        avchat_audio_hangup = (Button) findViewById(R.id.avchat_audio_hangup);
    }

    /**
     * 非视频部分初始化
     * 1.隐藏切换视频控件
     * 2.隐藏头像、昵称、已通话时间
     * 3.隐藏网络状态
     * 4.显示当前人数，判断是接收到邀请还是自己邀请别人
     * 	 --自己邀请别人：
     * 	   a.显示mute、speaker、挂断
     * 	   b.隐藏拒绝、接收
     * 	   c.隐藏录制
     * 	   d.直接进入语音房间
     * 	 --接收到邀请
     * 	   a.不进入房间
     * 	   b.隐藏mute、speaker、挂断
     * 	   c.显示拒绝、接收
     * 	   d.播放来电铃声并申请录音权限
     */
    private void initChatroomView() {
        /**
         * 1
         */
        avchat_audio_switch_video.setVisibility(View.INVISIBLE);

        /**
         * 2
         */
        avchat_audio_head.setVisibility(View.INVISIBLE);
        avchat_audio_nickname.setVisibility(View.INVISIBLE);
        avchat_audio_time.setVisibility(View.INVISIBLE);

        /**
         * 3
         */
        avchat_audio_netunstable.setVisibility(View.INVISIBLE);

        /**
         * 4
         */
        avchat_audio_notify.setText("当前" + userSet.size() + "人");
        // When the extra is absent, fromType defaults to FROM_INVITE_ACTION, so such a launch
        // joins immediately. The incoming branch defers joinRoom until receive is pressed.
        if (getIntent().getIntExtra("fromType", FROM_INVITE_ACTION) == FROM_INVITE_ACTION) {
            avchat_audio_mute_speaker_huangup.setVisibility(View.VISIBLE);
            avchat_audio_refuse_receive.setVisibility(View.GONE);
            avchat_audio_record.setVisibility(View.GONE);
            joinRoom();
        } else {
            avchat_audio_mute_speaker_huangup.setVisibility(View.GONE);
            avchat_audio_refuse_receive.setVisibility(View.VISIBLE);
            // 来电铃声
            AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);

            // Only the incoming branch requests RECORD_AUDIO; the outgoing branch joins without
            // asking.
            requestPermission();
        }
    }

    /**
     * 设置监听器
     */
    public void setListener() {
        // The record and switch-video views get no listener, so clicks on them do nothing; each
        // view registered here is dispatched by id in onClick.
        avchat_audio_mute.setOnClickListener(this);
        avchat_audio_speaker.setOnClickListener(this);
        refuse.setOnClickListener(this);
        receive.setOnClickListener(this);
        avchat_audio_hangup.setOnClickListener(this);
    }

    /**
     * 监听点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avchat_audio_mute:
                toggleMute();
                break;
            case R.id.avchat_audio_speaker:
                toggleSpeaker();
                break;
            case R.id.avchat_audio_hangup:
                hangUp();
                break;
            case R.id.refuse:// 拒绝接听
                // Refusing only finishes the screen; the ringtone is stopped and the room left in
                // onDestroy.
                finish();
                break;
            case R.id.receive:// 接听邀请
                // Silences the ring, then applies the same control swap as the outgoing branch of
                // initChatroomView before joining.
                AVChatSoundPlayer.instance().stop();
                avchat_audio_mute_speaker_huangup.setVisibility(View.VISIBLE);
                avchat_audio_refuse_receive.setVisibility(View.GONE);
                avchat_audio_record.setVisibility(View.GONE);
                joinRoom();
                break;
        }
    }

    /**
     * 切换开/闭麦
     */
    public void toggleMute() {
        // Reads the muted state from the manager instead of a local flag, so the button follows
        // the real microphone state: muted means selected.
        if (!AVChatManager.getInstance().isLocalAudioMuted()) {
            // 闭麦
            AVChatManager.getInstance().muteLocalAudio(true);
            avchat_audio_mute.setSelected(true);
        } else {
            // 开麦
            AVChatManager.getInstance().muteLocalAudio(false);
            avchat_audio_mute.setSelected(false);
        }
    }

    /**
     * 切换扬声器
     */
    public void toggleSpeaker() {
        // Inverts the manager's current speaker state: if it is enabled, this sets false and
        // deselects the button; if disabled, it sets true and selects it.
        boolean speakerModeOn = true;
        if (AVChatManager.getInstance().speakerEnabled()) {
            speakerModeOn = false;
        }
        AVChatManager.getInstance().setSpeaker(speakerModeOn);
        avchat_audio_speaker.setSelected(speakerModeOn);
    }

    /**
     * 挂断通话
     */
    private void hangUp() {
        // The activity finishes only when leaving succeeds; on failure or exception nothing
        // happens and the screen stays open.
        AVChatManager.getInstance().leaveRoom(new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                finish();
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    /**
     * 音视频网络实时状态实现
     */
    @Override
    public void onTakeSnapshotResult(String s, boolean b, String s1) {

    }

    /**
     * These state callbacks are ignored; only user join and leave events change this screen.
     */
    @Override
    public void onConnectionTypeChanged(int i) {

    }

    @Override
    public void onLocalRecordEnd(String[] strings, int i) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String s) {

    }

    @Override
    public void onVideoFpsReported(String s, int i) {

    }

    @Override
    public void onJoinedChannel(int i, String s, String s1) {

    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onUserJoined(String account) {
        // A repeated join by the same account is not counted twice; for example, the local user
        // plus two different joins shows 当前3人.
        userSet.add(account);
        avchat_audio_notify.setText("当前" + userSet.size() + "人");
    }

    @Override
    public void onUserLeave(String account, int type) {
        // Removing an account that is not in the set leaves the count unchanged.
        userSet.remove(account);
        avchat_audio_notify.setText("当前" + userSet.size() + "人");
    }

    @Override
    public void onProtocolIncompatible(int i) {

    }

    @Override
    public void onDisconnectServer() {

    }

    @Override
    public void onNetworkQuality(String s, int i) {

    }

    @Override
    public void onCallEstablished() {

    }

    @Override
    public void onDeviceEvent(int i, String s) {

    }

    @Override
    public void onFirstVideoFrameRendered(String s) {

    }

    @Override
    public void onVideoFrameResolutionChanged(String s, int i, int i1, int i2) {

    }

    @Override
    public int onVideoFrameFilter(AVChatVideoFrame frame) {
        // Returns 0 without touching the frame, as the audio filter below does too.
        return 0;
    }

    @Override
    public int onAudioFrameFilter(AVChatAudioFrame frame) {
        return 0;
    }

    @Override
    public void onAudioOutputDeviceChanged(int i) {

    }

    @Override
    public void onReportSpeaker(Map<String, Integer> map, int i) {

    }

    @Override
    public void onStartLiveResult(int i) {

    }

    @Override
    public void onStopLiveResult(int i) {

    }

    public void onAudioMixingEvent(int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ringtone in case the screen closes while still ringing, for example after
        // refuse or back.
        AVChatSoundPlayer.instance().stop();
        // Unregisters the observer added in onCreate, so the manager no longer calls back into
        // this destroyed activity.
        AVChatManager.getInstance().observeAVChatState(this, false);
        // Leaves with a null callback, so no outcome is reported; this also runs on the refuse
        // path, where joinRoom was never called.
        AVChatManager.getInstance().leaveRoom(null);
    }


    /*************************** 录音权限 ***************************/

    private void requestPermission() {
        // Request code 100 ties this request to the methods annotated @PermissionSuccess and
        // @PermissionFail below.
        PermissionGen.needPermission(this, 100, new String[]{"android.permission.RECORD_AUDIO"});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system's result to PermissionGen with its request code, so the annotated
        // handler for code 100 can be chosen.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 录音权限授权成功回调
     */
    @PermissionSuccess(requestCode = 100)
    public void doLogin() {
    }

    /**
     * 录音权限授权失败回调：
     * 提示用户授权
     */
    @PermissionFail(requestCode = 100)
    public void notice() {
        // Shows only a toast; the room and its controls are left as they are when the permission
        // is refused.
        Toast.makeText(this, "未授权无法使用某些功能，请授权", Toast.LENGTH_LONG).show();
    }
}
