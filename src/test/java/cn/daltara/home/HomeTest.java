/*
 * Robolectric tests of the main screen, its tabs, push handling, the gesture lock, settings and
 * the sign-in features. Each test starts from a login through the AppTest host. Tests act on the
 * UI through host helpers (click, row, dialog, draw, type) or by dispatching raw MotionEvents.
 * They read results back from collected events, the view listing in host.list(), started intents,
 * and the backend's JSON store. Several tests seed or change that store, or replace a route,
 * before acting, to steer what the app receives. common() and drag() read and change the order of
 * the frequent programs.
 */
package cn.daltara.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.GridView;
import cn.daltara.backend.HomeService;
import cn.daltara.backend.Reply;
import cn.daltara.db.DBHelper;
import cn.daltara.host.AppTest;
import cn.daltara.util.SharedPreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

/** The main screen (issue 14) and the me tab / settings (issue 5), driven from the app's start. */
public class HomeTest extends AppTest {

    /**
     * The backend store's home object, holding the arrays and objects that tests seed and inspect,
     * such as common, version, slides, suggestions and devices.
     */
    private JsonObject home() {
        return host.backend.store.object("home");
    }

    private String common() {
        StringBuilder tags = new StringBuilder();
        JsonArray rows = home().getAsJsonArray("common");
        // Keeps only the rows of user 1001, sorts them by OrderNum ascending and joins their
        // PageTag values with spaces. For example, rows with OrderNum 2, 0, 1 and tags A, B, C
        // give "B C A".
        rows.asList().stream().map(JsonElement::getAsJsonObject).filter(r -> r.get("userid").getAsString().equals("1001"))
                .sorted((a, b) -> a.get("OrderNum").getAsInt() - b.get("OrderNum").getAsInt())
                .forEach(r -> tags.append(r.get("PageTag").getAsString()).append(' '));
        // trim drops the space appended after the last tag.
        return tags.toString().trim();
    }

    /** Logs in from the app's start up to the main screen. */
    private void main() {
        loginToMain("zhangsan", "123456");
        // The settle lets the main screen's startup work finish. Calling events() then takes up
        // what startup raised, so later checks see only new events.
        host.settle();
        host.events();
    }


    @Test
    public void homeGridShowsTheProgramsAndOpensThem() {
        main();
        long t = android.os.SystemClock.uptimeMillis(); // a swipe on the message tab
        // Actions 0, 2, 2, 1 are DOWN, MOVE, MOVE, UP. x falls from 300 to 40 at a fixed y of 300,
        // a 260-pixel swipe to the left, and each event's time is 10 ms after the previous one.
        for (float[] e : new float[][] {{0, 300}, {2, 200}, {2, 100}, {1, 40}}) {
            host.front().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 10, (int) e[0], e[1], 300, 0));
        }
        host.settle();
        assertTrue(host.events().contains("toast: 左滑"));
        host.click("btn_frontpage");
        String grid = host.list();
        // host.list() renders grid rows as "index: label", followed by " | count" when a badge is
        // shown. Here the notices entry shows 3.
        assertTrue(grid, grid.contains("0: 考勤签到\n") && grid.contains("1: 通知公告 | 3\n") && grid.contains("2: 理赔服务\n")
                && grid.contains("3: 添加\n"));
        host.click("img_viewpager"); // the slide shown (they turn every 5 s)
        String news = host.front().getIntent().getStringExtra("url");
        // The slide index depends on how far the timer has turned, so any id from 1 to 3 is
        // accepted.
        assertTrue(news, news.matches("http://web\\.service\\.example/hmservice/news/NewsDetail\\.aspx\\?id=[123]"));
        host.back();
        // Grid row 2 opens the claims screen, and row 1 opens the notice list in the browser with
        // the user's id in its URL.
        host.row("front_gridview", 2);
        assertEquals("ClaimsActivity", front());
        host.back();
        host.row("front_gridview", 1);
        assertEquals("BrowserActivity", front());
        assertEquals("http://oa.example/oaservice/news/newslist.aspx?id=1001", host.front().getIntent().getStringExtra("url"));
        host.back();
        host.click("btn_work");
        // Row 5 of the work tab's list opens the task screen.
        host.row("mylistview", 5);
        assertEquals("MyTaskActivity", front());
    }

    @Test
    public void frequentProgramsAreAddedRemovedAndOrdered() {
        main();
        host.click("btn_frontpage");
        host.click("front_add");
        assertEquals("ChooseProgramActivity", front());
        AdapterView<?> list = (AdapterView<?>) view("lv_choose_list");
        list.getChildAt(2).findViewById(cn.daltara.office.R.id.add_always_icon).performClick(); // 巡店签到 on
        host.settle();
        // Checked right after the toggle, before going back, to confirm the store was already
        // updated.
        assertEquals("1807 1812 1806 1811", common());
        host.back();
        assertTrue(host.list(), host.list().contains("3: 巡店签到\n"));
        GridView grid = (GridView) view("front_gridview");
        // Calling the long-click listener directly enters delete mode without needing a real long
        // press.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0); // delete mode, 考勤签到 picked up
        host.settle();
        // Drops the picked-up item on the cell at position 2. The stored order goes from 1807 1812
        // 1806 1811 to 1812 1806 1807 1811, so 1807 moves from first to third.
        drag(grid, 0, 2);
        assertEquals("1812 1806 1807 1811", common());
        grid.getChildAt(1).findViewById(cn.daltara.office.R.id.always_del_btn).performClick(); // 理赔服务
        host.settle();
        // After the delete only three tags remain, and the added program moves up to grid row 2.
        assertEquals("1812 1807 1811", common());
        assertTrue(host.list(), host.list().contains("2: 巡店签到\n"));
    }

    @Test
    public void updateCheckOffersTheNewerVersionAndFetchesIt() throws Exception {
        home().getAsJsonObject("version").addProperty("vercode", "1.1.1"); // not one number: told apart from 1.0 all the same
        main();
        host.dialog("立即更新"); // the main screen's own check at its start
        // The download is shown by a DownloadService start among all started intents. The last
        // intent is then a VIEW, the install step.
        assertTrue(host.started.stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals("cn.daltara.download.DownloadService")));
        assertEquals(android.content.Intent.ACTION_VIEW, lastStarted().getAction());
        host.click("btn_setting");
        host.click("relative_check_update");
        assertTrue(host.list(), host.list().contains("发现新版本1.1"));
        host.dialog("立即更新");
        android.content.Intent install = lastStarted();
        assertEquals(android.content.Intent.ACTION_VIEW, install.getAction());
        // The install intent's data URI is read through the content resolver and must hold the
        // package text the backend serves.
        try (java.io.InputStream in = host.app.getContentResolver().openInputStream(install.getData())) {
            assertEquals("stand-in installation package of 移动办公 1.1", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void pushMessagesOpenTheirScreens() {
        main();
        host.push("http://web.service.example/hmservice/news/NewsDetail.aspx?id=2");
        List<String> opened = host.events();
        // A news-URL push must open exactly one screen: the browser showing that URL.
        assertEquals(opened.toString(), 1, opened.stream().filter(e -> e.startsWith("opened")).count());
        assertEquals("BrowserActivity", front());
        assertEquals("http://web.service.example/hmservice/news/NewsDetail.aspx?id=2", host.front().getIntent().getStringExtra("url"));
        // A push of "003" opens the task screen instead.
        host.push("003");
        assertEquals("MyTaskActivity", front());
    }

    @Test
    public void aPushedOrderOpensWithItsParametersAfterTheLogin() {
        host.launch();
        // Before login the push only leads to the login screen. After login the browser opens with
        // the order, its "$" replaced by "&": "orderid=58$type=2" becomes "?orderid=58&type=2".
        host.push("t://orderid=58$type=2");
        assertEquals("LoginActivity", front());
        login("zhangsan", "123456");
        awaitFront("BrowserActivity");
        assertEquals("http://web.portal.example/cu.html?orderid=58&type=2", host.front().getIntent().getStringExtra("url"));
    }

    @Test
    public void pushesForTheUsersPagesAskForTheLoginFirst() {
        host.launch();
        host.push("000001|/Order/OrderDetail.aspx");
        host.push("000002|/Car/CheckItem.aspx");
        // Both pushes need a user first, so the last started intent targets the login activity.
        assertEquals("cn.daltara.office.LoginActivity", lastStarted().getComponent().getClassName());
    }

    @Test
    public void readingANewsItemLowersTheNoticeBadge() throws Exception {
        main();
        host.click("btn_frontpage");
        assertTrue(host.list(), host.list().contains("1: 通知公告 | 3\n"));
        host.row("front_gridview", 1);
        assertEquals("BrowserActivity", front());
        List<String> links = host.links();
        assertTrue(links.toString(), links.contains("http://web.service.example/hmservice/news/NewsDetail.aspx?id=2"));
        // Opening one news item from the list marks it read. After leaving the browser, the badge
        // falls from 3 to 2.
        host.link("http://web.service.example/hmservice/news/NewsDetail.aspx?id=2");
        host.click("browesBackBtn"); // the list again
        host.click("browesBackBtn"); // out of the browser
        assertEquals("MainActivity", front());
        assertTrue(host.list(), host.list().contains("1: 通知公告 | 2\n"));
    }

    @Test
    public void aNoticeCountThatIsNoNumberHidesTheBadge() {
        // Replaces the notice-count route with a non-numeric reply. The finally block re-registers
        // HomeService so the normal routes are back even when an assertion fails.
        host.backend.route("haveNewsV1", r -> Reply.text("error"));
        try {
            main();
            host.click("btn_frontpage");
            assertTrue(host.list(), host.list().contains("1: 通知公告\n"));
            host.click("btn_work");
            // With no usable count, the grid label loses its badge, and the work list shows the
            // item's description after the pipe.
            assertTrue(host.list(), host.list().contains("3: 通知公告 | 公司通知与新闻\n"));
        } finally {
            new HomeService().register(host.backend);
        }
    }

    @Test
    public void checkInFirstActivatesTheDeviceBySms() throws Exception {
        main();
        host.click("btn_frontpage");
        host.row("front_gridview", 0); // 考勤签到: the device has no key yet
        host.dialog("激活");
        assertEquals("SmsSendActivity", front());
        host.click("sendMsgBtn");
        // Grants the permissions the send asks for, so the text goes out.
        host.permissions(true);
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690000100", sms.getDestinationAddress());
        // The test delivers the captured text to the gateway itself, then reports the SMS as sent
        // through its sent intent. After that the activation completes and the check-in screen
        // opens.
        java.net.HttpURLConnection gateway = (java.net.HttpURLConnection) new java.net.URL("http://sms.gateway.example/ReceiveSms?to="
                + sms.getDestinationAddress() + "&text=" + java.net.URLEncoder.encode(sms.getText(), "UTF-8")).openConnection();
        assertEquals(200, gateway.getResponseCode());
        sms.getSentIntent().send(android.app.Activity.RESULT_OK);
        host.settle();
        assertTrue(host.events().toString(), front().equals("CheckInActivity"));
    }

    @Test
    public void workTabActivationStopsWhenOfflineAndWaitsAgainForAnSmsSentByHand() throws Exception {
        main();
        host.click("btn_work");
        host.row("mylistview", 1); // 考勤签到: the device has no key yet
        host.dialog("激活");
        host.click("sendMsgBtn");
        host.permissions(true);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null); // the network drops as the text goes out
        shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(android.app.Activity.RESULT_OK);
        host.settle();
        // With no active network, activation ends with the network toast and leaves no progress
        // text on screen.
        assertTrue(host.events().contains("toast: 未获取数据，请检查网络"));
        assertTrue(host.list(), !host.list().contains("正在激活设备"));
        // Network restored, the second attempt's text is never posted to the gateway, so the app
        // later offers sending through the system SMS app.
        shadowOf(cm).setActiveNetworkInfo(net);
        host.row("mylistview", 1);
        host.dialog("激活");
        host.click("sendMsgBtn");
        shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(android.app.Activity.RESULT_OK);
        host.settle();
        // The wait uses real time, so this test takes at least a minute.
        Thread.sleep(60000); // the text never reaches the gateway
        host.settle();
        host.dialog("通过系统短信激活");
        android.content.Intent byHand = lastStarted(); // the phone's SMS app, where the user sends it
        // The intent's scheme-specific part holds the number and its sms_body extra the text.
        // Posting both to the gateway imitates the user sending the text by hand.
        new java.net.URL("http://sms.gateway.example/ReceiveSms?to=" + byHand.getData().getSchemeSpecificPart()
                + "&text=" + java.net.URLEncoder.encode(byHand.getStringExtra("sms_body"), "UTF-8")).openStream().close();
        host.dialog("已发送");
        awaitFront("CheckInActivity");
    }

    @Test
    public void slidesTurnPastTheThirdAndAWithdrawnProgramLeavesTheChoice() throws Exception {
        JsonArray slides = home().getAsJsonArray("slides");
        slides.add(slides.get(0).deepCopy()); // a fourth slide
        main();
        host.click("btn_frontpage");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view("front_viewpager");
        pager.setCurrentItem(2); // swiped to the third; the timer turns on to the fourth
        // Polls up to 30 times at 200 ms, about 6 s, for the timer to turn the pager to index 3.
        for (int i = 0; i < 30 && pager.getCurrentItem() != 3; i++) {
            Thread.sleep(200);
            host.settle();
        }
        assertEquals(3, pager.getCurrentItem());
        JsonArray programs = host.backend.store.find("users", "ID", "1001").getAsJsonArray("roleBody");
        // Removing the user's last program in the store, then returning from the claims screen,
        // makes the home screen refetch. The choice list then has 8 rows instead of the 9 the
        // login saved.
        programs.remove(programs.size() - 1); // 我的服务 withdrawn
        host.row("front_gridview", 2); // 理赔服务, and back: the home screen asks for the programs again
        host.back();
        host.click("front_add");
        assertTrue(host.list(), host.list().contains("list lv_choose_list (8 rows)"));
    }

    @Test
    public void gestureIsSetThenAskedForOnReturn() {
        main();
        host.click("btn_setting");
        host.click("gesture_password");
        host.click("gesture_toggle");
        assertEquals("GestureActivity", front());
        host.draw("gesture_set_password", "123"); // too short: not taken as the first drawing
        // Three points are refused, while a four-point pattern is taken and must be drawn again to
        // confirm.
        assertTrue(host.list(), !host.list().contains("再次绘制解锁图案"));
        host.draw("gesture_set_password", "1235");
        assertTrue(host.list().contains("再次绘制解锁图案"));
        host.draw("gesture_set_password", "1235");
        assertEquals("GestureSettingActivity", front());
        assertEquals("1235", SharedPreferencesUtils.getString(host.app, "gestureCode", ""));
        cn.daltara.office.DemoApplication.getInstance().setActive(false); // a fresh process
        host.events();
        host.start("MainActivity", new HashMap<>()); // the app opened again from its shortcut
        List<String> opened = host.events();
        // The restart must open the gesture screen exactly once.
        assertEquals(opened.toString(), 1, opened.stream().filter(e -> e.equals("opened cn.daltara.office.GestureActivity")).count());
        host.draw("gesture_set_password", "14789");
        // After one wrong pattern, four tries remain.
        assertTrue(host.list(), host.list().contains("密码错了，还可以绘制4次"));
        host.draw("gesture_set_password", "1235");
        assertEquals(host.events().toString(), "MainActivity", front());
    }

    @Test
    public void gestureIsResetThenTurnedOff() {
        main();
        SharedPreferencesUtils.saveString(host.app, "gestureCode", "1235");
        SharedPreferencesUtils.saveBoolean(host.app, "isGestureOpen", true);
        host.click("btn_setting");
        host.click("gesture_password");
        host.click("reset_gesture");
        host.draw("gesture_set_password", "1235"); // the old one, then a new one twice
        host.draw("gesture_set_password", "7895");
        host.draw("gesture_set_password", "7895");
        assertEquals("7895", SharedPreferencesUtils.getString(host.app, "gestureCode", ""));
        host.click("gesture_toggle"); // off: asks for the pattern
        host.draw("gesture_set_password", "7895");
        assertEquals("GestureSettingActivity", front());
        assertEquals(false, SharedPreferencesUtils.getBoolean(host.app, "isGestureOpen", true));
    }

    @Test
    public void tooManyWrongGesturesSendTheUserToLogIn() {
        main();
        SharedPreferencesUtils.saveString(host.app, "gestureCode", "1235");
        SharedPreferencesUtils.saveBoolean(host.app, "isGestureOpen", true);
        host.start("MainActivity", new HashMap<>());
        // Five wrong patterns use up every try: one failure leaves four, so the fifth leaves none.
        // The dialog then sends the user to log in, which clears the stored user.
        for (int i = 0; i < 5; i++) {
            host.draw("gesture_set_password", "159");
        }
        host.dialog("重新登录");
        assertEquals("LoginActivity", front());
        assertNull(DBHelper.getDBHelperInstance(host.app).queryAllInfo());
    }

    @Test
    public void workStateIsReadAndSwitched() {
        main();
        host.click("btn_setting");
        host.click("rl_workstate");
        // The state is read from the store as offline. Clicking state_on writes UserStatus "1" for
        // user 1001, and the label switches to working.
        assertTrue(host.list(), host.list().contains("工作状态 | 离线"));
        host.click("state_on");
        assertEquals("1", host.backend.store.object("home").getAsJsonArray("workStates").asList().stream()
                .map(JsonElement::getAsJsonObject).filter(r -> r.get("UserID").getAsString().equals("1001"))
                .findFirst().get().get("UserStatus").getAsString());
        assertTrue(host.list(), host.list().contains("工作状态 | 工作"));
    }

    @Test
    public void suggestionIsCheckedAndSent() {
        main();
        host.click("btn_setting");
        host.click("rl_suggestion");
        // Submitting with both fields empty is refused on the device with a toast.
        host.click("suggestion_submit");
        assertTrue(host.events().contains("toast: 反馈内容和联系方式都不能为空。"));
        host.type("suggestion_edit", "希望增加夜间模式");
        host.type("suggestion_connect", "13800000001");
        host.click("suggestion_submit");
        assertTrue(host.events().contains("toast: 提交意见反馈成功"));
        // The first suggestions row holds the content, the contact and the user's display name.
        JsonObject row = home().getAsJsonArray("suggestions").get(0).getAsJsonObject();
        assertEquals("希望增加夜间模式|13800000001|张三", row.get("content").getAsString() + "|" + row.get("contact").getAsString()
                + "|" + row.get("name").getAsString());
        // With the network removed, submitting brings up a network-settings prompt, and cancelling
        // it must leave no dialog open.
        shadowOf((android.net.ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.type("suggestion_edit", "希望增加夜间模式");
        host.type("suggestion_connect", "13800000001");
        host.click("suggestion_submit");
        host.dialog("取消"); // the network-settings prompt
        assertTrue(host.list(), !host.list().contains("dialog:"));
    }

    @Test
    public void logOutClearsTheUserAndShowsTheLogin() {
        main();
        host.click("btn_setting");
        host.click("btn_logout");
        assertEquals("LoginActivity", front());
        assertNull(DBHelper.getDBHelperInstance(host.app).queryAllInfo());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void scanSignPostsTheScannedCode() throws Exception {
        main();
        host.click("btn_work");
        host.row("mylistview", 6); // 扫码登录
        host.permissions(true);
        assertEquals("MyCaptureActivity", front());
        // Encodes the text as a 200 by 200 QR matrix, painting set modules black (0) and the rest
        // white (0xffffff) into an RGB image.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode("WEBLOGIN-7f3a",
                com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        java.io.File png = java.io.File.createTempFile("scan", ".png");
        javax.imageio.ImageIO.write(image, "png", png);
        // The decoded code leads the app to post it together with the uid saved at login, both of
        // which land in scanSigns.
        assertTrue(com.uuzuche.lib_zxing.activity.CaptureFragment.scanFile(png.getPath()));
        host.settle();
        assertTrue(host.events().contains("toast: 扫描登录成功"));
        JsonObject scan = home().getAsJsonArray("scanSigns").get(0).getAsJsonObject();
        assertEquals("WEBLOGIN-7f3a 6f1c2a4e-0b7d-4c1e-9a53-2d8e7f1a1001", scan.get("data").getAsString() + " " + scan.get("oid").getAsString());
    }

    @Test
    public void quickSignSendsTheFixAndKeepsTheReply() throws Exception {
        main();
        shadowOf(host.app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // quikeCheck is private, so it is reached through reflection and given longitude, latitude
        // and address strings.
        java.lang.reflect.Method quick = cn.daltara.office.MainActivity.class.getDeclaredMethod("quikeCheck", String.class, String.class, String.class);
        quick.setAccessible(true);
        quick.invoke(host.front(), "120.15", "30.28", "杭州市西湖区");
        host.settle();
        // Without a device key, the marker stored is 0001 and quickType is 0. The default 9 would
        // show if quickType were never written.
        assertEquals("0001 0", SharedPreferencesUtils.getString(host.app, "quickMarker", "") + " " + SharedPreferencesUtils.getInt(host.app, "quickType", 9));
        JsonObject device = home().getAsJsonArray("devices").get(0).getAsJsonObject(); // the other user's, activated
        device.addProperty("uid", "6f1c2a4e-0b7d-4c1e-9a53-2d8e7f1a1001");
        device.addProperty("deviceKey", "k1");
        // Giving the store's device and the preferences the same key k1 changes the result to
        // marker 0000 and type 1. The second quickSigns row then holds the fix, the user's number
        // and signed true.
        SharedPreferencesUtils.saveString(host.app, "deviceKey", "k1");
        quick.invoke(host.front(), "120.15", "30.28", "杭州市西湖区");
        host.settle();
        assertEquals("0000 1", SharedPreferencesUtils.getString(host.app, "quickMarker", "") + " " + SharedPreferencesUtils.getInt(host.app, "quickType", 9));
        JsonObject sign = home().getAsJsonArray("quickSigns").get(1).getAsJsonObject();
        assertEquals("120.15 30.28 杭州市西湖区 8001 true", sign.get("Longitude").getAsString() + " " + sign.get("Latitude").getAsString() + " "
                + sign.get("address").getAsString() + " " + sign.get("num").getAsString() + " " + sign.get("signed").getAsBoolean());
    }

    @Test
    public void autoSignSettingsAreReadAndSent() throws Exception {
        main();
        // The saved check-in record in the oacheck file is what send_check_history uploads as
        // FileByte.
        cn.daltara.util.FileService.fileSave("oacheck", "2026-12-17 08:59 签到成功");
        host.start("AutoSettingActivity", new HashMap<>());
        // No reminder time shows before the toggle. Turning it on sends SignInStatus 1,
        // SignOutStatus 0 and a 10-minute reminder.
        assertTrue(host.list(), !host.list().contains("上班前10分钟"));
        host.click("checkNotifyToggle");
        assertTrue(host.events().contains("toast: 设置成功"));
        assertTrue(host.list(), host.list().contains("上班前10分钟"));
        JsonObject row = home().getAsJsonArray("notifySettings").get(0).getAsJsonObject();
        assertEquals("1001 1 0 10", row.get("userID").getAsString() + " " + row.get("SignInStatus").getAsString() + " "
                + row.get("SignOutStatus").getAsString() + " " + row.get("SignInRemandTime").getAsString());
        host.click("send_check_history");
        assertTrue(host.events().contains("toast: 上传成功"));
        assertEquals("2026-12-17 08:59 签到成功", home().getAsJsonArray("checkHistory").get(0).getAsJsonObject().get("FileByte").getAsString());
        host.back();
        // Reopening the screen reads the sent settings back, so the reminder time shows again.
        host.start("AutoSettingActivity", new HashMap<>());
        assertTrue(host.list(), host.list().contains("上班前10分钟"));
    }

    @Test
    public void cancelledReminderTimesAreNotSent() {
        main();
        host.start("AutoSettingActivity", new HashMap<>());
        host.click("checkNotifyToggle");
        host.click("leaveNotifyToggle");
        host.click("setCheckNotifyTime");
        // The picker change is dropped with Cancel here, and with Back for the leave time below,
        // so neither time is sent.
        scrollPicker();
        host.dialog("取消");
        host.click("setLeaveNotifyTime");
        scrollPicker();
        host.back(); // out of the dialog without a button
        // Leaving the dialog without a button must leave the leave-time control usable.
        assertTrue(view("setLeaveNotifyTime").isClickable());
        host.click("weekendNotifyToggle"); // sends the settings
        JsonObject row = home().getAsJsonArray("notifySettings").get(0).getAsJsonObject();
        // Both reminder times stay at 10 when the weekend toggle sends the settings.
        assertEquals("10 10", row.get("SignInRemandTime").getAsString() + " " + row.get("SignoutRemandTime").getAsString());
    }

    /** Drags the time picker of the dialog in front up by a few rows. */
    private void scrollPicker() {
        // The picker is the parent view of its input field.
        android.view.View picker = (android.view.View) host.find("numberpicker_input").getParent();
        long t = android.os.SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        // Eleven events run from DOWN, through nine MOVEs, to UP. Each is a tenth of the picker's
        // height higher than the last, so the finger ends one full height above the middle.
        for (int i = 0; i <= 10; i++) {
            picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, x, y - i * picker.getHeight() / 10f, 0));
        }
        host.settle();
        // The value shown must have moved away from 10.
        assertTrue(host.list(), !host.list().contains("numberpicker_input = \"10\""));
    }

    @Test
    public void screensNothingStartsOpenAndWork() {
        main();
        host.start("SelfMsgActivity", new HashMap<>());
        assertTrue(host.list(), host.list().contains("张三  8001"));
        host.click("selfMsgBackBtn");
        host.start("LimiteActivity", new HashMap<>());
        host.click("limiteBackBtn");
        host.start("AboutUsActivity", new HashMap<>());
        assertTrue(host.list(), host.list().contains("About.aspx"));
        host.click("aboutUsBackBtn");
        host.start("SettingActivity", new HashMap<>());
        host.row("lvItemList", 0);
        host.idle(3);
        host.dialog("立即更新");
        // The UpdateService start carries the package's download URL in its url extra.
        assertEquals("http://oa.example/oaservice/download/office_1.1.apk", host.started.stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().endsWith("UpdateService")).findFirst().get().getStringExtra("url"));
        assertEquals(android.content.Intent.ACTION_VIEW, lastStarted().getAction());
        host.click("btn_logout");
        assertEquals("LoginActivity", front());
    }

    @Test
    public void mainScreenRecreatedKeepsItsTabs() {
        main();
        // A second MainActivity is built and set up directly with Robolectric, outside the host.
        org.robolectric.android.controller.ActivityController<cn.daltara.office.MainActivity> main =
                org.robolectric.Robolectric.buildActivity(cn.daltara.office.MainActivity.class).setup();
        host.settle(); // its work tab's icon download ends first
        // recreate destroys the activity and rebuilds it from saved state. The new instance must
        // still show the mineTap fragment when its tab is clicked.
        main.recreate();
        cn.daltara.office.MainActivity again = main.get();
        again.onTabClicked(again.findViewById(cn.daltara.office.R.id.btn_setting));
        // Idling the main looper lets the pending fragment transaction run before visibility is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("mineTap").isVisible());
    }

    @Test
    public void mainScreenRecreatedOnATabShowsThatTabAlone() {
        main();
        org.robolectric.android.controller.ActivityController<cn.daltara.office.MainActivity> main =
                org.robolectric.Robolectric.buildActivity(cn.daltara.office.MainActivity.class).setup();
        host.settle();
        main.get().onTabClicked(main.get().findViewById(cn.daltara.office.R.id.btn_setting));
        main.recreate(); // a rotation on the me tab
        cn.daltara.office.MainActivity again = main.get();
        // Recreated while on the me tab, that tab's button stays selected.
        assertTrue(again.findViewById(cn.daltara.office.R.id.btn_setting).isSelected());
        again.onTabClicked(again.findViewById(cn.daltara.office.R.id.btn_frontpage));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Switching to the front page must hide mineTap, so only one tab's fragment shows.
        assertTrue(!again.getSupportFragmentManager().findFragmentByTag("mineTap").isVisible());
    }

    @Test
    public void failedLocationKeepsNoZeroPosition() {
        main();
        com.amap.api.location.AMapLocation failed = new com.amap.api.location.AMapLocation("");
        failed.setErrorCode(12); // as the location SDK reports a request without the location permission
        ((cn.daltara.office.MainActivity) host.front()).onLocationChanged(failed);
        host.settle();
        // A location that reports an error code must not be stored as longitude 0.0.
        assertTrue(!"0.0".equals(SharedPreferencesUtils.getString(host.app, "mLongitude", "")));
    }

    @Test
    public void mainScreenOfAnExpiredLoginAsksToLogInAgain() {
        main();
        android.content.ContentValues old = new android.content.ContentValues();
        old.put("LoginTime", "2020-01-01 08:00:00");
        // A null where clause backdates every user row, so the shortcut launch finds the login
        // expired.
        DBHelper.getDBHelperInstance(host.app).updateInfo(old, null, null);
        host.start("MainActivity", new HashMap<>()); // the home-screen shortcut
        assertTrue(host.events().contains("toast: 账号过期，请重新登录!"));
        assertEquals("LoginActivity", front());
        assertNull(DBHelper.getDBHelperInstance(host.app).queryAllInfo());
    }

    private void drag(GridView grid, int from, int to) {
        // Sends only MOVE and UP at the centre of the cell at position to. It relies on the long
        // click before it to have picked up the item.
        android.view.View target = grid.getChildAt(to);
        long t = android.os.SystemClock.uptimeMillis();
        float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }
}
