/*
 * Runs the app as an interactive console. main hands JUnit a Robolectric runner whose only method
 * is run, so run executes inside the sandbox with the shadows and graphics mode declared on Start.
 * run creates a Host, launches the app, then reads standard input line by line and passes each
 * action to answer, which picks a Host method by the first word. After each action answer prints
 * the events the Host collected. Unless the action produced its own output, it then prints the
 * screen listing, but only when it differs from the listing taken before the action.
 */
package cn.daltara.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the back-end stand-in, then the launcher activity with the app's Application under
 * Robolectric; then typed actions on standard input, answered with what the screen shows (see HELP).
 * Ends on "quit" or at the end of the input.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.CameraShadow.class, Host.SmsRadio.class})
public class Start {
    // The help action prints this text. Each line gives an action's syntax and what it does; quit
    // is handled by run's loop rather than by answer's switch.
    static final String HELP = String.join("\n",
            "launch                    start the app from its icon",
            "list                      the activity in front, its texts, fields, buttons, lists, dialogs",
            "type <id> <text>          type text into a field",
            "click <id or text>        click a view",
            "dialog <text|positive|negative|neutral>   click a dialog's button",
            "row <list-id> <index>     click a list row (\"list\" for a list without id)",
            "rowclick <list-id> <index> <id or text>   click a view inside a list row",
            "longclick <id or text>  |  longclick <list-id> <index>   a long press",
            "swipe <list-id> <index>   swipe a shown list row to the left",
            "back                      press back",
            "menu [title or id]        the options menu; picks an item when given",
            "start <Activity> [k=v ...]  start an activity of the app with string extras",
            "grant / deny              answer the pending permission request",
            "camera <file>             answer the camera or picture request (or the QR scan, or the camera's next shot) with a picture",
            "pictures <file> ...       put pictures in the device's gallery",
            "contact <name> <number>   put a contact in the device's address book",
            "gps <lat> <lng>           a GPS fix",
            "idle [seconds]            let time pass",
            "shot <file.png>           save a picture of the screen",
            "draw <id> <cells>         draw a pattern on a lock view, cells 1-9 row by row (e.g. 1235789)",
            "push <payload>            a push message as the push service delivers it",
            "sms ok|fail               the last SMS sent: delivered to the SMS gateway, or failed",
            "link <url> / links        follow a link of the web page shown / list its links",
            "leave [minutes]           send the app to the background for real minutes, then back",
            "quit");

    // The exit code is 0 when run finished without a JUnit failure and 1 otherwise, after each
    // failure's trace has gone to standard error. System.exit ends the JVM even if non-daemon
    // threads are still alive.
    public static void main(String[] args) {
        // The property is only defaulted to false, so a value given with -D on the command line
        // wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result;
        try {
            // InitializationError can only come from building the Runner; it is rethrown unchecked
            // because main declares no exceptions.
            result = new JUnitCore().run(Request.runner(new Runner()));
        } catch (InitializationError e) {
            throw new IllegalStateException(e);
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The flush makes sure the last answer reaches the console before System.exit.
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs run() under Robolectric; Start is no test (nothing in it is @Test), so test runs leave it out. */
    public static class Runner extends RobolectricTestRunner {
        Runner() throws InitializationError {
            super(Start.class);
        }

        @Override
        protected List<FrameworkMethod> computeTestMethods() {
            try {
                return List.of(new FrameworkMethod(Start.class.getMethod("run")));
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected org.robolectric.internal.SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> type)
                throws InitializationError {
            return new HelperTestRunner(type) {
                @Override
                protected void collectInitializationErrors(List<Throwable> errors) {
                    // run() is the one method, with no @Test
                }
            };
        }
    }

    // Creates the Host together with its back end and launches the app. It then loops over
    // standard input until the input ends or a line, once trimmed, is exactly quit.
    public void run() throws Exception {
        Host host = new Host();
        System.out.println("backend on 127.0.0.1:" + host.backend.port() + " (the app's HTTP proxy); type help");
        // An empty before-listing differs from any non-empty listing, so the first screen is
        // printed right after launch.
        answer(host, "launch", "");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, which lets a script of actions
            // carry comments.
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                // The listing before the action lets answer print the screen only when it changed.
                // For type the before-listing is null, so typing prints events but never the
                // screen.
                answer(host, line, line.startsWith("type ") ? null : host.list());
            }
        }
    }

    /** Does one action and prints what happened, and the screen when the action changed it (before: its listing). */
    private static void answer(Host host, String line, String before) {
        // w holds at most three parts: the action, its first word, and everything after that. This
        // lets type keep spaces in its text. rest is everything after the first space. For
        // example, "click Save draft" gives w[1] = "Save" and rest = "Save draft".
        String[] w = line.split("\\s+", 3);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        String shown = null;
        try {
            // Each case either drives the Host and leaves shown null, so the screen comparison
            // below decides what is printed, or sets shown to text that is printed instead.
            switch (w[0]) {
                case "launch": host.launch(); break;
                case "help": shown = HELP; break;
                case "list": shown = host.list(); break;
                case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "click": host.click(rest); break;
                case "dialog": host.dialog(rest); break;
                // A missing or non-numeric index throws, and the catch below turns that into an
                // error line.
                case "row": host.row(w[1], Integer.parseInt(w[2])); break;
                case "rowclick":
                    // rest is split again so the id or text inside the row may contain spaces.
                    // Without a third part, rowClick receives null.
                    String[] r = rest.split("\\s+", 3);
                    host.rowClick(r[0], Integer.parseInt(r[1]), r.length > 2 ? r[2] : null);
                    break;
                case "longclick":
                    // It counts as a row press only with exactly two arguments, where the second
                    // is all digits and the first names an AdapterView. Otherwise the whole rest
                    // is an id or text and the index is -1. For example, "longclick Delete 3" on a
                    // button labelled "Delete 3" looks up "Delete", finds no list, and
                    // long-presses "Delete 3".
                    boolean isRow = w.length == 3 && w[2].matches("\\d+") && host.find(w[1]) instanceof android.widget.AdapterView;
                    host.longClick(isRow ? w[1] : rest, isRow ? Integer.parseInt(w[2]) : -1);
                    break;
                case "swipe": host.swipe(w[1], Integer.parseInt(w[2])); break;
                case "link": host.link(rest); break;
                case "links": shown = String.join("\n", host.links()); break;
                // Any argument other than exactly ok counts as a failure, so both "sms fail" and a
                // bare "sms" report failure.
                case "sms": host.sms("ok".equals(rest)); break;
                // With no minutes given, the app leaves for 0 minutes; a non-numeric value throws.
                case "leave": host.leave(rest.isEmpty() ? 0 : Double.parseDouble(rest)); break;
                case "pictures":
                    List<File> files = new ArrayList<>();
                    // Each whitespace-separated word is one file path, so a path cannot contain
                    // spaces.
                    for (String f : rest.split("\\s+")) {
                        files.add(new File(f));
                    }
                    host.pictures(files);
                    break;
                case "contact": host.contact(w[1], w[2]); break;
                case "back": host.back(); break;
                // A bare "menu" passes null. The lines menu returns are printed whether or not an
                // item was picked.
                case "menu": shown = String.join("\n", host.menu(rest.isEmpty() ? null : rest)); break;
                case "start":
                    Map<String, String> extras = new LinkedHashMap<>();
                    // Only words containing = become extras, split at the first =, so "start X
                    // url=a=b" gives url → a=b. The first word is the activity name, and
                    // LinkedHashMap keeps the typed order.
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
                // The absolute path is printed so that a relative file name can be found
                // afterwards.
                case "shot": host.shot(new File(rest)); shown = "saved " + new File(rest).getAbsolutePath(); break;
                case "draw": host.draw(w[1], w[2]); break;
                case "push": host.push(rest); break;
                default: shown = "unknown action " + w[0] + "; type help";
            }
        } catch (Throwable e) {
            shown = "error: " + e;
            // The full stack trace is printed only when the top frame is outside cn.daltara.host,
            // or there is no trace. Errors raised by the driver itself therefore stay a single
            // line.
            if (e.getStackTrace().length == 0 || !e.getStackTrace()[0].getClassName().startsWith("cn.daltara.host.")) {
                e.printStackTrace();
            }
            // For the exception and each of its causes, the first frame from the app's own
            // packages (cn.daltara but not cn.daltara.host) is appended. This shows where in the
            // app each layer failed.
            for (Throwable c = e; c != null; c = c.getCause()) {
                for (StackTraceElement s : c.getStackTrace()) {
                    if (s.getClassName().startsWith("cn.daltara.") && !s.getClassName().startsWith("cn.daltara.host.")) {
                        shown += "\n  at " + s;
                        break;
                    }
                }
            }
        }
        // Events are printed first, even when the action failed.
        for (String event : host.events()) {
            System.out.println(event);
        }
        // When no text was set and a before-listing exists, the current listing is shown only if
        // it differs from that before-listing.
        if (shown == null && before != null) {
            shown = host.list();
            shown = shown.equals(before) ? null : shown;
        }
        if (shown != null) {
            // One trailing newline is dropped because println adds its own.
            System.out.println(shown.endsWith("\n") ? shown.substring(0, shown.length() - 1) : shown);
        }
        System.out.flush();
    }
}
