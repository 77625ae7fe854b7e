package cn.daltara.host;

import android.app.Activity;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the back-end stand-in, then the launcher activity with the app's Application under
 * Robolectric; then typed actions on standard input, answered with what the screen shows (see HELP).
 * Ends on "quit" or at the end of the input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final String HELP = String.join("\n",
            "launch                    start the app from its icon",
            "list                      the activity in front, its texts, fields, buttons, lists, dialogs",
            "type <id> <text>          type text into a field",
            "click <id or text>        click a view",
            "dialog <text|positive|negative|neutral>   click a dialog's button",
            "row <list-id> <index>     click a list row (\"list\" for a list without id)",
            "back                      press back",
            "menu [title or id]        the options menu; picks an item when given",
            "start <Activity> [k=v ...]  start an activity of the app with string extras",
            "grant / deny              answer the pending permission request",
            "camera <file>             answer the pending camera or picture request with a picture",
            "gps <lat> <lng>           a GPS fix",
            "idle [seconds]            let time pass",
            "shot <file.png>           save a picture of the screen",
            "draw <id> <cells>         draw a pattern on a lock view, cells 1-9 row by row (e.g. 1235789)",
            "push <payload>            a push message as the push service delivers it",
            "quit");

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        System.out.println("backend on 127.0.0.1:" + host.backend.port() + " (the app's HTTP proxy); type help");
        answer(host, "launch", null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                answer(host, line, host.front());
            }
        }
    }

    private static void answer(Host host, String line, Activity before) {
        String[] w = line.split("\\s+", 3);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        String shown = null;
        try {
            switch (w[0]) {
                case "launch": host.launch(); break;
                case "help": shown = HELP; break;
                case "list": shown = host.list(); break;
                case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "click": host.click(rest); break;
                case "dialog": host.dialog(rest); break;
                case "row": host.row(w[1], Integer.parseInt(w[2])); break;
                case "back": host.back(); break;
                case "menu": shown = String.join("\n", host.menu(rest.isEmpty() ? null : rest)); break;
                case "start":
                    Map<String, String> extras = new LinkedHashMap<>();
                    for (String pair : rest.split("\\s+")) {
                        if (pair.contains("=")) {
                            extras.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                        }
                    }
                    host.start(rest.split("\\s+")[0], extras);
                    break;
                case "grant": host.permissions(true); break;
                case "deny": host.permissions(false); break;
                case "camera": host.camera(new File(rest)); break;
                case "gps": host.gps(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
                case "idle": host.idle(rest.isEmpty() ? 0 : Double.parseDouble(rest)); break;
                case "shot": host.shot(new File(rest)); shown = "saved " + new File(rest).getAbsolutePath(); break;
                case "draw": host.draw(w[1], w[2]); break;
                case "push": host.push(rest); break;
                default: shown = "unknown action " + w[0] + "; type help";
            }
        } catch (Throwable e) {
            shown = "error: " + e;
            if (e.getStackTrace().length == 0 || !e.getStackTrace()[0].getClassName().startsWith("cn.daltara.host.")) {
                e.printStackTrace();
            }
            for (Throwable c = e; c != null; c = c.getCause()) {
                for (StackTraceElement s : c.getStackTrace()) {
                    if (s.getClassName().startsWith("cn.daltara.") && !s.getClassName().startsWith("cn.daltara.host.")) {
                        shown += "\n  at " + s;
                        break;
                    }
                }
            }
        }
        for (String event : host.events()) {
            System.out.println(event);
        }
        if (shown == null && (host.front() != before || host.windows().size() > 1)) {
            shown = host.list();
        }
        if (shown != null) {
            System.out.println(shown.endsWith("\n") ? shown.substring(0, shown.length() - 1) : shown);
        }
        System.out.flush();
    }
}
