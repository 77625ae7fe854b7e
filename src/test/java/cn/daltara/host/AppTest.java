package cn.daltara.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import cn.daltara.db.DBHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The base of the app's tests: each test gets a fresh Host (the back-end stand-in with its seed data as the HTTP
 * proxy, the app with its own Application) and drives the app as the start does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.CameraShadow.class, Host.SmsRadio.class})
public abstract class AppTest {
    protected Host host;

    @Before
    public void startHost() throws java.io.IOException {
        ReflectionHelpers.setStaticField(DBHelper.class, "dbHelperInstance", null); // a fresh install: no database yet
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear(); // storage roots of an earlier test
        host = new Host();
    }

    /** The app's process ends with each test: its timers don't run on into the next test's start. */
    @After
    public void endApp() throws IllegalAccessException {
        host.end();
    }

    /** Launches the app and logs in on the login screen; answers the permission request it makes. */
    protected Activity login(String user, String password) {
        host.launch();
        host.type("username", user);
        host.type("password", password);
        host.click("login");
        if (host.events().stream().anyMatch(e -> e.startsWith("permission request"))) {
            host.permissions(true);
        }
        return host.front();
    }

    /** Logs in from the app's start and waits for the main screen. */
    protected void loginToMain(String user, String password) {
        login(user, password);
        awaitFront("MainActivity");
    }

    /** Lets the app work until the activity (simple class name) is in front; fails when it does not come. */
    protected void awaitFront(String activity) {
        for (int i = 0; i < 20 && !front().equals(activity); i++) {
            host.settle();
        }
        assertEquals(host.list(), activity, front());
    }

    /** The simple class name of the activity in front. */
    protected String front() {
        return host.front().getClass().getSimpleName();
    }

    /** The text of a text view shown in front (id name or text). */
    protected String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A view shown in front by id name or text; fails when none. */
    protected View view(String target) {
        View v = host.find(target);
        assertNotNull("shown: " + target + "\n" + host.list(), v);
        return v;
    }

    /** The last intent the app started (an activity, a service or another app), or null. */
    protected Intent lastStarted() {
        return host.started.isEmpty() ? null : host.started.get(host.started.size() - 1);
    }
}
