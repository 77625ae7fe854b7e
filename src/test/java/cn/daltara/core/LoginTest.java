/*
 * Robolectric tests that drive the login flow through the host inherited from AppTest. Each test
 * types credentials or launches the app, lets the main looper settle, then checks the front
 * activity, the collected event strings, and what was written to the local database and shared
 * preferences. loginAndWait is the shared entry point: it keeps gathering events until the login
 * screen is left or a toast appears. The last test checks that LoginService's DES and Base64
 * helpers round-trip with the app's DESUtils in both directions.
 */
package cn.daltara.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import cn.daltara.backend.LoginService;
import cn.daltara.db.DBHelper;
import cn.daltara.entity.RoleBody;
import cn.daltara.host.AppTest;
import cn.daltara.office.LoginActivity;
import cn.daltara.office.MainActivity;
import cn.daltara.util.DESUtils;
import cn.daltara.util.SharedPreferencesUtils;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging in from the app's start against the back-end stand-in (issue 4). */
public class LoginTest extends AppTest {

    /** Logs in and lets the app run until it leaves the login screen or says why not; returns what happened. */
    private List<String> loginAndWait(String user, String password) {
        List<String> events = new ArrayList<>();
        login(user, password);
        // Events raised by login itself are kept before the loop starts, because host.events()
        // hands back what has built up since the last call.
        events.addAll(host.events());
        // Runs at most 20 settle rounds. It stops early once another activity is in front or any
        // toast has been collected, since a toast is how a refused login reports back. Each
        // round's events are appended so none are lost between calls.
        for (int i = 0; i < 20 && host.front() instanceof LoginActivity
                && events.stream().noneMatch(e -> e.startsWith("toast:")); i++) {
            host.settle();
            events.addAll(host.events());
        }
        return events;
    }

    private DBHelper db() {
        return DBHelper.getDBHelperInstance(host.app);
    }

    @Test
    public void rightPasswordSavesUserAndMenuAndOpensMainScreen() {
        List<String> events = loginAndWait("zhangsan", "123456");
        assertTrue(host.list(), host.front() instanceof MainActivity);
        assertTrue(events.toString(), events.contains("toast: 张三登录成功"));
        // queryAllInfo returns the single stored user row as a string array, or null when no user
        // is stored.
        String[] user = db().queryAllInfo();
        // The row is trimmed to five entries, so any further columns do not affect the comparison.
        assertArrayEquals(new String[] {"zhangsan", "", "1001", "8001", "张三"}, java.util.Arrays.copyOf(user, 5)); // no password kept
        assertEquals("", SharedPreferencesUtils.getString(host.app, "password", null));
        List<RoleBody> menu = db().GetMenuList();
        assertEquals(9, menu.size());
        RoleBody claims = db().findMenu("1806");
        assertEquals("理赔服务", claims.getTitle());
        assertEquals((byte) 0x89, claims.getPhotobyte()[0]); // the icon fetched from the icon path: a PNG
        // One more settle lets pending work finish before the uid preference is read.
        host.settle();
        assertEquals("6f1c2a4e-0b7d-4c1e-9a53-2d8e7f1a1001", SharedPreferencesUtils.getString(host.app, "uid", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        List<String> events = loginAndWait("zhangsan", "654321");
        assertTrue(events.toString(), events.contains("toast: 用户名或密码错误"));
        assertTrue(host.front() instanceof LoginActivity);
        // A refused login must leave no user row behind.
        assertNull(db().queryAllInfo());
    }

    @Test
    public void emptyPasswordIsCheckedBeforeAnyRequest() {
        host.launch();
        host.type("username", "zhangsan");
        host.click("login");
        List<String> events = host.events();
        assertTrue(events.toString(), events.contains("toast: 请输入密码"));
        // Having no permission-request event shows that the empty-field check stopped the login
        // before any request began.
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("permission request")));
        assertTrue(host.front() instanceof LoginActivity);
    }

    @Test
    public void recentStoredLoginGoesStraightToMainScreenAndAnOldOneIsDropped() {
        loginAndWait("lisi", "abc123");
        assertTrue(host.front() instanceof MainActivity);
        // A relaunch with a fresh stored login skips the login screen entirely.
        host.launch();
        assertTrue(host.list(), host.front() instanceof MainActivity);

        // Backdating LoginTime on row _id 1 makes the stored login count as expired on the next
        // launch. That launch must then clear both the user row and the menu table.
        ContentValues old = new ContentValues();
        old.put("LoginTime", "2000-01-01 08:00:00");
        db().updateInfo(old, "_id=?", new String[] {"1"});
        host.launch();
        assertNotNull(host.events().stream().filter(e -> e.equals("toast: 账号过期，请重新登录!")).findFirst().orElse(null));
        assertTrue(host.front() instanceof LoginActivity);
        assertNull(db().queryAllInfo());
        assertEquals(0, db().GetMenuList().size());
    }

    @Test
    public void kickOutFromTheImBringsTheLoginScreenWithItsNotice() {
        LoginActivity.start(host.app, true); // what DemoApplication's online-status observer does on KICKOUT
        host.settle();
        assertTrue(host.front() instanceof LoginActivity);
        // Searches every dialog shown so far for an AlertDialog whose title and message both
        // match.
        assertTrue(host.list(), ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "下线通知".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
                && "你的帐号在移动端登录，被迫下线".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
    }

    @Test
    public void standInDesAndBase64MatchTheAppsDesUtils() throws Exception {
        String text = "{\"flag\":\"1\",\"errorMessage\":\"用户名\"}";
        // The first check encrypts with DESUtils under key 12345678 and decrypts with
        // LoginService. The second goes the other way: LoginService.encrypt yields Base64 text,
        // which is decoded to bytes before DESDecrypt. Both must return the original JSON.
        assertEquals(text, LoginService.decrypt(DESUtils.DESEncrypt(text, "12345678")));
        assertEquals(text, DESUtils.DESDecrypt("12345678", Base64.getDecoder().decode(LoginService.encrypt(text))));
    }
}
