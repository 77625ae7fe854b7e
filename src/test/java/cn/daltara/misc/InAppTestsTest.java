/*
 * Runs the test methods of three AndroidTestCase classes from the app by reflection under
 * Robolectric. It collects every failure and checks them in a single assertion at the end.
 */
package cn.daltara.misc;

import static org.junit.Assert.assertEquals;

import android.test.AndroidTestCase;
import cn.daltara.backend.Backend;
import cn.daltara.test.DBTest;
import cn.daltara.test.LocalNameDBTest;
import cn.daltara.test.UrlTest;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app's in-app test classes (cn.daltara.test.*, written for the platform's AndroidTestCase): every
 * test method, with the app's context, against the back-end stand-in (the JVM's HTTP proxy).
 */
@RunWith(RobolectricTestRunner.class)
public class InAppTestsTest {

    @Test
    public void inAppTestsPass() throws Exception {
        // Starts the back end and resets its store, so every run begins from the same data.
        Backend.start().store.reset();
        StringBuilder failures = new StringBuilder();
        for (Class<?> c : new Class<?>[] {DBTest.class, LocalNameDBTest.class, UrlTest.class}) {
            Method[] methods = c.getMethods();
            // getMethods returns methods in no fixed order, so sorting by name fixes the run
            // order. The list also includes inherited public methods.
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method m : methods) {
                // Only public methods with no arguments whose names start with test are run.
                if (!m.getName().startsWith("test") || m.getParameterCount() != 0) {
                    continue;
                }
                // Each method gets a new instance with the Robolectric application as its context,
                // so fields set by one method are not seen by the next.
                AndroidTestCase test = (AndroidTestCase) c.getDeclaredConstructor().newInstance();
                test.setContext(RuntimeEnvironment.getApplication());
                System.out.println("in-app test " + c.getSimpleName() + "." + m.getName());
                try {
                    m.invoke(test);
                } catch (InvocationTargetException e) {
                    e.getCause().printStackTrace();
                    failures.append(c.getSimpleName()).append('.').append(m.getName()).append(": ")
                            .append(e.getCause()).append('\n');
                }
            }
        }
        // Comparing with the empty string puts every failed method and its cause into the
        // assertion message.
        assertEquals("", failures.toString());
    }
}
