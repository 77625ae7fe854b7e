/*
 * Checks that launching with no stored user brings up the login activity, with edit fields for
 * username and password and an enabled login button.
 */
package cn.daltara.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import org.junit.Test;

public class LauncherTest extends AppTest {

    @Test
    public void launcherWithNoStoredUserShowsTheLoginFields() {
        assertEquals("cn.daltara.office.LoginActivity", host.launch().getClass().getName());
        assertTrue(view("username") instanceof EditText);
        assertTrue(view("password") instanceof EditText);
        assertTrue(view("login").isEnabled());
    }
}
