/*
 * Plays the device and system around the app under Robolectric, so tests can drive it through a
 * task stack of screens. The constructor prepares the back end, permissions, receivers, the two
 * bound NimService classes, the providers and the static camera state. Each action (launch, click,
 * type, gps, push and the rest) changes something and then calls settle(). settle() keeps calling
 * step() until the main looper, the back end and the app's own threads have been quiet for
 * QUIET_MS. step() moves Robolectric's queues of started activities and services into the stack
 * and service map, and records permission requests and toasts as events. Screen reading treats the
 * front activity's window as the base and any later window as a dialog on top of it.
 */
package cn.daltara.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.webkit.WebView;
import cn.daltara.backend.Backend;
import com.netease.nimlib.service.NimService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Android system around the app under Robolectric, for the start (Start) and the tests (AppTest): it starts
 * the back-end stand-in as the HTTP proxy, runs the activities and services the app starts (a task stack with
 * results), answers permission and camera requests, feeds GPS fixes and push messages, and reads, clicks and
 * types on the screen in front.
 */
public class Host {
    /**
     * settle() returns once nothing has happened for QUIET_MS, or after LIMIT_MS in all, so a
     * timer that keeps posting work cannot hold a test forever. For example, if the last work is
     * seen at 1000 ms, the first poll at or after 1300 ms returns.
     */
    private static final long QUIET_MS = 300, LIMIT_MS = 20000;
    /**
     * Runtime permissions are left ungranted by the constructor, so the app's own request goes
     * through open() and permissions(); every other permission the manifest requests is granted up
     * front.
     */
    private static final Set<String> DANGEROUS = Set.of(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);

    /** An activity on the stack; caller and requestCode say where its result goes. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * The screen that was in front when this one opened; null for the first screen of the
         * stack.
         */
        final Screen caller;
        /**
         * The code the screen was started with; a negative code, as a plain startActivity gives,
         * means closeFinished() delivers no result.
         */
        final int requestCode;
        /**
         * These track the lifecycle state this class has driven the controller into, so pause,
         * stop and restart are each called only from the matching state.
         */
        boolean started, resumed;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Started and reset by the constructor; the tests read its store through this field.
     */
    public final Backend backend;
    public final Application app;
    /** Every intent the app started (activities, services, other apps), oldest first. */
    public final List<Intent> started = new ArrayList<>();
    /** What happened since the last call of events(): starts, requests, toasts. */
    private final List<String> events = new ArrayList<>();
    /**
     * The task stack, bottom first; its last entry is front(). Only open() adds entries and only
     * closeFinished() removes them.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Running services keyed by class name. An entry lives from creation until stopService()
     * destroys it, so a second start of the same class reuses the running instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The screen that was in front when the app started something outside itself; result() sends
     * the answer there.
     */
    private Screen outsideCaller;
    /**
     * The last start that left the app (camera, picker, another app); camera() answers it, and
     * result() clears it.
     */
    private IntentForResult outside;
    /**
     * The request last reported as an event, compared by identity, so step() reports each request
     * once and permissions() answers only that one.
     */
    private PermissionsRequest permissionAsked;
    /**
     * The intent of the system's permission dialog, handed back in receiveResult so the activity
     * matches the answer to its pending request.
     */
    private Intent permissionDialog;
    /**
     * toastsSeen counts the toasts already turned into events; startId numbers onStartCommand
     * calls 1, 2, 3 and so on across all services.
     */
    private int toastsSeen, startId;
    /** Every fragment the app's screens created (see end()). */
    private final List<Fragment> fragments = new ArrayList<>();
    /** The device's address book. */
    private final Contacts contacts;

    public Host() throws java.io.IOException {
        // Reset right after the start, so each Host begins from the back end's initial data.
        backend = Backend.start();
        backend.store.reset();
        app = RuntimeEnvironment.getApplication();
        for (String p : packageInfo(PackageManager.GET_PERMISSIONS).requestedPermissions) {
            // Only normal permissions are granted here; the dangerous ones wait for the app to
            // ask.
            if (!DANGEROUS.contains(p)) {
                shadowOf(app).grantPermissions(p); // granted at install
            }
        }
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers are enabled, so the app's location requests find a provider and gps()
        // locations reach listeners on either one.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Done before any activity starts, so broadcasts such as push() already have receivers.
        registerReceivers();
        // Registered before launch, so every fragment the app creates is seen and kept for end().
        app.registerActivityLifecycleCallbacks(new FragmentsKept());
        // Robolectric is told not to call onServiceDisconnected when the app unbinds, so an unbind
        // leaves the connection as it was.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Each NimService class is created once through service(), so step() treats it as running.
        // Its onBind binder is then what any bindService to that component gets back.
        for (Class<? extends Service> type : List.of(NimService.class, NimService.Aux.class)) {
            android.content.ComponentName name = new android.content.ComponentName(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                    service(type.getName(), new Intent().setComponent(name)).get().onBind(new Intent()));
        }
        // Reports external storage as mounted, so the app's checks for it pass.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The Media class keeps its picture list in a static field shared by every Host, so it is
        // emptied for each new one.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.pictures.clear();
        // The instance is kept so contact() can add rows to its database.
        contacts = Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        // Static camera state could still hold a picture or pending callback from an earlier Host.
        CameraShadow.picture = null;
        CameraShadow.pending = null;
        // the first decode of a file (as the app's upload threads do) sets up the native side's cached Java classes
        // (FileDescriptor, the java.nio buffers); made here on the main thread, as two app threads making it at once abort
        File png = File.createTempFile("setup", ".png");
        // The file is only needed for the decode below and is deleted when the JVM exits.
        png.deleteOnExit();
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The decoded bitmap is dropped; only the one-time setup that the first decode does
        // matters.
        BitmapFactory.decodeFile(png.getPath());
        // idle(5) advances the main looper's clock in five one-second steps and settles after
        // each.
        idle(5); // the IM SDK binds its services again after a few seconds
    }

    /** Ends the app as the end of its process does: the executors its fragments started (slide timers) stop. */
    public void end() throws IllegalAccessException {
        // Goes over every fragment ever created, destroyed ones included, because FragmentsKept
        // only adds to the list.
        for (Fragment f : fragments) {
            // getDeclaredFields lists only the fragment's own class, so executors held in fields
            // of a superclass are not reached.
            for (java.lang.reflect.Field field : f.getClass().getDeclaredFields()) {
                if (java.util.concurrent.ExecutorService.class.isAssignableFrom(field.getType())) {
                    // The fields are usually private, so access must be opened before reading
                    // them.
                    field.setAccessible(true);
                    java.util.concurrent.ExecutorService executor = (java.util.concurrent.ExecutorService) field.get(f);
                    if (executor != null) {
                        // shutdownNow interrupts running tasks and drops queued ones, so a slide
                        // timer does not fire after the test.
                        executor.shutdownNow();
                    }
                }
            }
        }
    }

    /** Keeps every fragment that the app's screens create, for end(). */
    private final class FragmentsKept extends FragmentManager.FragmentLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {
        /**
         * One object serves as both the application's activity callback and each activity's
         * fragment callback.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            // Only support-library activities have a support FragmentManager; the true flag also
            // covers child fragments.
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, true);
            }
        }

        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
            // Fragments are added and never removed, so end() also reaches fragments that are
            // already gone.
            fragments.add(f);
        }

        /**
         * The remaining activity callbacks are required by the interface and do nothing.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Registers the manifest's broadcast receivers, as the system would deliver to them. */
    private void registerReceivers() {
        // The receivers the installed package declares; a null array is treated as none.
        android.content.pm.ActivityInfo[] receivers = packageInfo(PackageManager.GET_RECEIVERS).receivers;
        for (android.content.pm.ActivityInfo info : receivers == null ? new android.content.pm.ActivityInfo[0] : receivers) {
            try {
                Class<?> type = Class.forName(info.name);
                // Skips a receiver class that already has a registered instance, so no class is
                // registered twice.
                if (shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> type.isInstance(w.broadcastReceiver))) {
                    continue;
                }
                // One new instance per intent filter, so a receiver declared with two filters gets
                // two separate instances.
                for (android.content.IntentFilter filter : shadowOf(app.getPackageManager())
                        .getIntentFiltersForReceiver(new android.content.ComponentName(app, info.name))) {
                    // Not exported: only broadcasts from within the app reach it, and push() sends
                    // its broadcast with the app's own package set.
                    app.registerReceiver((android.content.BroadcastReceiver) type.getConstructor().newInstance(), filter,
                            android.content.Context.RECEIVER_NOT_EXPORTED);
                }
            } catch (ReflectiveOperationException e) {
                // A missing class or one without a public no-argument constructor becomes an event
                // instead of failing the Host.
                events.add("receiver not registered: " + e);
            }
        }
    }

    /** Starts the launcher activity, as a tap on the app's icon does. */
    public Activity launch() {
        // The intent for the activity the manifest marks as the launcher entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The start only sits in Robolectric's queue until settle() runs step(), which opens it.
        settle();
        return front();
    }

    /** Starts an activity of the app by class name (short names are looked up) with string extras. */
    public Activity start(String activity, Map<String, String> extras) {
        // fullName() turns a short name such as MainActivity into the manifest's full class name.
        Intent intent = new Intent().setClassName(app, fullName(activity)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only string extras can be passed this way.
        extras.forEach(intent::putExtra);
        app.startActivity(intent);
        settle();
        return front();
    }

    /** The activity in front, or null. */
    public Activity front() {
        // The controller's get() is the Activity instance the controller drives.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Lets the app run until it is quiet: main looper idle, no request at the back end, starts handled. */
    public void settle() {
        // quietSince moves to now whenever step() did work, the back end has a request open, or
        // another thread runs app code.
        long begin = System.currentTimeMillis(), quietSince = begin;
        while (true) {
            long now = System.currentTimeMillis();
            if (step() || backend.busy() > 0 || appWorking()) {
                quietSince = now;
            }
            // The later of quietSince and the back end's last activity must be QUIET_MS old, so a
            // request that began and ended between two polls still delays the return.
            if (now - Math.max(quietSince, backend.lastActivity()) >= QUIET_MS || now - begin > LIMIT_MS) {
                return;
            }
            try {
                // Polls every 20 ms of real time, which lets the app's background threads and the
                // back end run in between.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops settling early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Whether another thread runs the app's code now (not waiting or sleeping). */
    private static boolean appWorking() {
        // A thread counts as working when it is RUNNABLE and any frame on its stack lies in the
        // app's packages, leaving out the host and backend packages. A Java thread blocked in
        // socket I/O also reports RUNNABLE, so an app thread waiting on a read counts as working
        // until it returns.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Skips the current thread, which is the one running settle().
            if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement f : t.getValue()) {
                    if (f.getClassName().startsWith("cn.daltara.") && !f.getClassName().startsWith("cn.daltara.host.")
                            && !f.getClassName().startsWith("cn.daltara.backend.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Lets time pass: the clock advances by seconds, timers fire. */
    public void idle(double seconds) {
        // Advances at most one second per round and settles between rounds, so work each timer
        // tick starts finishes before the next tick. For example, idle(2.5) idles 1000, 1000, then
        // 500 ms.
        for (double left = seconds; left > 0; left -= 1) {
            // idleFor moves the looper's clock forward and runs the delayed messages that fall due
            // within that span.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis((long) (Math.min(1, left) * 1000)));
            settle();
        }
        // The final settle also runs when seconds is zero or negative and the loop never enters.
        settle();
    }

    /**
     * One pass over everything the system would react to; it returns true when anything changed,
     * so settle() keeps waiting.
     */
    private boolean step() {
        // Whether messages were waiting before idle() ran counts as work.
        boolean worked = !shadowOf(getMainLooper()).isIdle();
        shadowOf(getMainLooper()).idle();
        IntentForResult next;
        // Starts made while an activity is being opened join the same queue and are opened in this
        // loop, so a chain of starts is followed within one step.
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            worked = true;
            open(next);
        }
        // The plain started-activity queue is emptied; starts are handled only from the for-result
        // queue above.
        shadowOf(app).clearNextStartedActivities();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            worked = true;
            startService(service);
        }
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            worked = true;
            // A stop intent with no component maps to "", which matches no running service, so
            // nothing is stopped.
            stopService(service.getComponent() == null ? "" : service.getComponent().getClassName());
        }
        // Iterates over a copy of the keys, because stopService() removes entries from the map
        // during the loop.
        for (String name : new ArrayList<>(services.keySet())) {
            // A service that called stopSelf is destroyed here, as the system would destroy it.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                worked = true;
                stopService(name);
            }
        }
        Activity front = front();
        if (front != null) {
            // Only the front activity's last request is checked.
            PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
            // Identity comparison: the same request object is reported once, however many steps
            // see it.
            if (asked != null && asked != permissionAsked) {
                permissionAsked = asked;
                events.add("permission request: " + String.join(", ", asked.requestedPermissions) + " (grant / deny)");
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // toastsSeen resumes where the last step stopped, so each shown toast becomes exactly one
        // event.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            events.add("toast: " + toastText(toasts.get(toastsSeen)));
        }
        // closeFinished() is the left operand, so it runs on every step even when work was already
        // seen.
        return closeFinished() || worked;
    }

    /**
     * Handles one start taken from Robolectric's queue. Permission dialogs are parked for
     * permissions(), and starts leaving the app are parked for camera(). The app's own activities
     * are built and driven up to resumed on top of the stack.
     */
    private void open(IntentForResult request) {
        Intent intent = request.intent;
        // Every start is recorded here, outside ones included, for AppTest's lastStarted().
        started.add(intent);
        // The caller is whatever screen was in front before this start.
        Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            permissionDialog = intent;
            // The dialog is not pushed, so the activity that asked stays in front.
            return; // the permission dialog: answered by permissions()
        }
        // An unresolved intent or another package's activity runs nothing; the caller is not
        // paused and waits for camera() to answer.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            outside = request;
            outsideCaller = caller;
            events.add("started outside the app: " + intent.toUri(0)
                    + (isPictureRequest(intent) ? " (answer with: camera <file>)" : ""));
            return;
        }
        String name = info.activityInfo.name;
        // CLEAR_TASK finishes every screen on the stack; closeFinished() removes them at the end
        // of this step.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen s : stack) {
                s.controller.get().finish();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP finishes screens from the top down to the first one of the same class,
            // which is kept; when none matches, every screen is finished.
            for (int i = stack.size() - 1; i >= 0 && !stack.get(i).controller.get().getClass().getName().equals(name); i--) {
                stack.get(i).controller.get().finish();
            }
        }
        // The caller is paused before the new activity is created, as the system pauses the
        // current activity first.
        if (caller != null && caller.resumed) {
            caller.controller.windowFocusChanged(false).pause();
            caller.resumed = false;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            events.add("no such activity class: " + name);
            return;
        }
        // Built with the start's intent, so getIntent() in the new activity returns it with its
        // extras.
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), caller, request.requestCode);
        stack.add(screen);
        events.add("opened " + name);
        // Created first; an activity that finishes during onCreate is never started or resumed,
        // and closeFinished() removes it.
        screen.controller.create();
        if (!screen.controller.get().isFinishing()) {
            screen.controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
            screen.started = screen.resumed = true;
        }
        // The covered caller is stopped last, after the new screen is visible, as the system
        // orders it.
        if (caller != null && caller.started && stack.contains(caller)) {
            caller.controller.stop();
            caller.started = false;
        }
    }

    /**
     * Walks from the top down, so removing an entry never shifts an index that is still to be
     * visited.
     */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity activity = s.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            closed = true;
            // Taken before the removal, which would change the stack's size.
            boolean wasFront = i == stack.size() - 1;
            stack.remove(i);
            // Each finishing activity is taken down only as far as it got: paused if resumed,
            // stopped if started, then destroyed.
            if (s.resumed) {
                s.controller.pause();
            }
            if (s.started) {
                s.controller.stop();
            }
            s.controller.destroy();
            events.add("closed " + activity.getClass().getName());
            // Only the close of the front screen brings another screen back; a finished screen
            // lower in the stack just goes.
            if (!wasFront || stack.isEmpty()) {
                continue;
            }
            Screen top = stack.get(stack.size() - 1);
            // The new top is restarted only if open() had stopped it.
            if (!top.started) {
                top.controller.restart();
                top.started = true;
            }
            // The result goes back only when the closed screen was started for a result by the
            // very screen now on top. For example, A starts B with code 7 and B finishes with
            // RESULT_OK: A is restarted, gets onActivityResult(7, RESULT_OK, data), then resumes.
            if (s.requestCode >= 0 && s.caller == top) {
                shadowOf(top.controller.get()).callOnActivityResult(s.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            top.controller.resume().topActivityResumed(true).windowFocusChanged(true);
            top.resumed = true;
        }
        return closed;
    }

    private void startService(Intent intent) {
        started.add(intent);
        // Resolved against the manifest, so only declared services start.
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return; // not in the manifest: the system doesn't start it
        }
        // withIntent sets the intent that onStartCommand receives; flags are 0, and each start
        // takes the next startId.
        service(info.serviceInfo.name, intent).withIntent(intent).startCommand(0, ++startId);
    }

    /** The running service of that class, created when it isn't running. */
    private ServiceController<? extends Service> service(String name, Intent intent) {
        // Created once per class name with the first intent it is started or bound with; later
        // calls return the same controller.
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                // A missing class is turned into an unchecked exception.
                throw new IllegalStateException(e);
            }
            services.put(name, service);
        }
        return service;
    }

    private void stopService(String name) {
        // Removed first, so a second stop of the same name finds nothing and adds no event.
        ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            service.destroy();
            events.add("service stopped: " + name);
        }
    }

    /** What happened since the last call (starts, toasts, requests), and forgets it. */
    public List<String> events() {
        // A copy is returned before clearing, so the caller's list does not change afterwards.
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }

    // ---- the screen ----

    /** The windows in front, bottom first: the front activity's window, then its dialogs and pop-ups (and the app's own). */
    public List<View> windows() {
        // The front activity's window is always first, so index 0 is the activity and higher
        // indexes are its dialogs; find(), dialog(), back() and shot() rely on this order.
        Activity front = front();
        List<View> windows = new ArrayList<>();
        if (front != null) {
            windows.add(front.getWindow().getDecorView());
        }
        // The window manager lists every added window, including those of activities behind the
        // front.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            android.content.Context owner = v.getContext();
            // Unwraps context wrappers, such as a dialog's themed context, until the owning
            // activity or a non-wrapper context is reached.
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            // peekDecorView does not create a decor view, so checking the stack's activities has
            // no side effect.
            boolean otherActivity = stack.stream().anyMatch(sc -> sc.controller.get().getWindow().peekDecorView() == v);
            // Keeps windows owned by the front activity or by no activity at all, as long as they
            // are visible and attached.
            if (!windows.contains(v) && !otherActivity && (owner == front || !(owner instanceof Activity))
                    && v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
                windows.add(v);
            }
        }
        return windows;
    }

    /** What the screen shows: the activity in front, its texts, fields, buttons and lists, open dialogs. */
    public String list() {
        StringBuilder out = new StringBuilder();
        Activity front = front();
        out.append("activity: ").append(front == null ? "(none)" : front.getClass().getName()).append('\n');
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            if (i > 0) {
                out.append("dialog:\n");
            }
            // Dialog contents are indented by two spaces under a "dialog:" line.
            describe(windows.get(i), out, i > 0 ? "  " : "");
        }
        return out.toString();
    }

    /**
     * The first matching kind wins: EditText and CompoundButton are tested before TextView, which
     * both extend, and a plain ViewGroup is walked only when no earlier case applies.
     */
    private void describe(View v, StringBuilder out, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String state = v.isEnabled() ? "" : " (disabled)";
        if (v instanceof WebView) {
            org.robolectric.shadows.ShadowWebView web = shadowOf((WebView) v);
            String last = web.getLastLoadedUrl(), js = web.getLastEvaluatedJavascript();
            // Shows the page URL plus the last javascript: URL and the last evaluated script,
            // which is how the app talks to the page.
            out.append(indent).append("web ").append(id).append(' ').append(((WebView) v).getUrl())
                    .append(last != null && last.startsWith("javascript:") ? "\n" + indent + "  " + last : "")
                    .append(js != null ? "\n" + indent + "  javascript:" + js : "").append('\n');
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // A list without an id is shown as "list", the same name find() accepts for it.
            out.append(indent).append("list ").append(id.isEmpty() ? "list" : id).append(" (").append(count).append(" rows)\n");
            // At most 50 rows are listed; rows that are not on screen are built by the adapter
            // through row().
            for (int i = 0; i < Math.min(count, 50); i++) {
                out.append(indent).append("  ").append(i).append(": ").append(texts(row(list, i))).append('\n');
            }
        } else if (v instanceof EditText) {
            TextView t = (TextView) v;
            out.append(indent).append("field ").append(id).append(" = \"").append(t.getText()).append('"')
                    .append(t.getText().length() == 0 && t.getHint() != null ? " (" + t.getHint() + ")" : "")
                    .append(state).append('\n');
        } else if (v instanceof CompoundButton) {
            out.append(indent).append("check ").append(id).append(((CompoundButton) v).isChecked() ? " [x] " : " [ ] ")
                    .append(((TextView) v).getText()).append(state).append('\n');
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // A clickable text view is shown as a button even when empty; a plain text view only
            // when it has text.
            if (clickable(v)) {
                out.append(indent).append("button ").append(id.isEmpty() ? "" : id + " ").append('"').append(text).append('"').append(state).append('\n');
            } else if (text.length() > 0) {
                out.append(indent).append("text ").append(id.isEmpty() ? "" : id + " ").append('"').append(text).append("\"\n");
            }
        } else if (v instanceof ViewGroup && !(clickable(v) && !id.isEmpty() && plain((ViewGroup) v))) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // For any class whose name ends in ViewPager, only children that are on screen are
                // described, so off-screen pages are skipped.
                if (!v.getClass().getName().endsWith("ViewPager") || child.getGlobalVisibleRect(new android.graphics.Rect())) {
                    describe(child, out, indent);
                }
            }
        } else if (!clickable(v) && !id.isEmpty() && !(v instanceof ImageView) && !(v instanceof ViewGroup)) {
            out.append(indent).append("view ").append(id).append(" (").append(v.getClass().getSimpleName()).append(")\n");
        } else if (clickable(v)) {
            out.append(indent).append("button ").append(id).append(v instanceof ImageView ? " (image)" : "")
                    .append(v instanceof ViewGroup ? " \"" + texts(v) + "\"" : "").append(state).append('\n');
        }
    }

    private static boolean clickable(View v) {
        // A Button counts as clickable even without a listener.
        return v.hasOnClickListeners() || v instanceof android.widget.Button;
    }

    /** A group with no field, list or clickable view inside: shown and clicked as one button. */
    private static boolean plain(ViewGroup group) {
        // Recursive: an EditText, a list or a view with a click listener anywhere below makes the
        // group not plain.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText || child instanceof AdapterView || child.hasOnClickListeners()
                    || child instanceof ViewGroup && !plain((ViewGroup) child)) {
                return false;
            }
        }
        return true;
    }

    /** The visible texts under v, joined with " | ". */
    public static String texts(View v) {
        List<String> texts = new ArrayList<>();
        collectTexts(v, texts);
        return String.join(" | ", texts);
    }

    private static void collectTexts(View v, List<String> texts) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A text view adds its trimmed text only when it has any; only groups are searched deeper.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString().trim());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** The resource entry name of v's id, or "". */
    public static String idName(View v) {
        // Views given no id have no name.
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Row index of a list: its shown view, or one its adapter makes. */
    public static View row(AdapterView<?> list, int index) {
        // Child indexes count from the first visible row; for example, when row 10 is at the top,
        // row 12 is child 2. A row that is not on screen is built fresh by the adapter and is not
        // attached to the list.
        View child = list.getChildAt(index - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(index, null, list);
    }

    /** A view shown in front, found by id name or by its text (dialogs first); null when none. */
    public View find(String target) {
        // Two passes: an id match in any window beats a text match, and within each pass the top
        // window is searched first.
        List<View> windows = windows();
        for (boolean byId : new boolean[] {true, false}) {
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = find(windows.get(i), target, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View v, String target, boolean byId) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // By id, "list" also matches a list without an id; by text, a text view's trimmed text or
        // any view's content description matches.
        if (byId ? target.equals(idName(v)) || "list".equals(target) && v instanceof AdapterView && idName(v).isEmpty()
                : v instanceof TextView && target.equals(((TextView) v).getText().toString().trim())
                || target.equals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        // Lists are not searched inside; their rows are reached through row(), rowClick() and
        // longClick().
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), target, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View need(String target) {
        View v = find(target);
        if (v == null) {
            throw new IllegalArgumentException("nothing shown named " + target);
        }
        return v;
    }

    // ---- actions ----

    /** Clicks a view by id name or text (the clickable view that holds it). */
    public void click(String target) {
        View v = need(target);
        // Climbs from the found view, such as a label, to the nearest ancestor with a listener or
        // marked clickable; it stops at the window's root.
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // The enabled check applies to the view that will actually be clicked.
        if (!v.isEnabled()) {
            throw new IllegalStateException(target + " is disabled");
        }
        v.performClick();
        settle();
    }

    /** Types text into a field (replacing what it holds). */
    public void type(String field, String text) {
        View v = need(field);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException(field + " is not a field");
        }
        // Focus first, as a tap on the field would give it.
        v.requestFocus();
        ((EditText) v).setText(text);
        settle();
    }

    /** Clicks a dialog's button: its text, or positive / negative / neutral. */
    public void dialog(String button) {
        // Dialog buttons have the framework ids button1, button2 and button3; any other word is
        // searched as button text.
        String id = Map.of("positive", "button1", "negative", "button2", "neutral", "button3").get(button);
        List<View> windows = windows();
        // Stops before index 0, so only dialog windows are searched, top first.
        for (int i = windows.size() - 1; i > 0; i--) {
            View v = find(windows.get(i), id != null ? id : button, id != null);
            if (v != null) {
                v.performClick();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no dialog button " + button);
    }

    /** Clicks row index of a list (id name, or "list" for a list without id). */
    public void row(String listId, int index) {
        View v = need(listId);
        if (!(v instanceof AdapterView)) {
            throw new IllegalArgumentException(listId + " is not a list");
        }
        AdapterView<?> list = (AdapterView<?>) v;
        // A spinner is set, not clicked, so its item-selected listener handles the change.
        if (list instanceof AbsSpinner) {
            list.setSelection(index);
        } else if (list.getOnItemClickListener() == null) {
            clickIn(row(list, index), null); // the row's own clickable view
        } else {
            // performItemClick passes the adapter's item id for the row, as a real tap would.
            list.performItemClick(row(list, index), index, list.getAdapter().getItemId(index));
        }
        settle();
    }

    /** Clicks the view named target (id or text; null: the first clickable one) inside row index of a list. */
    public void rowClick(String listId, int index, String target) {
        View v = need(listId);
        clickIn(row((AdapterView<?>) v, index), target);
        settle();
    }

    private static void clickIn(View row, String target) {
        // With no target, the first view with a listener is used, depth first; otherwise an id
        // match is preferred to a text match.
        View v = target == null ? firstClickable(row) : find(row, target, true) != null ? find(row, target, true) : find(row, target, false);
        // Climbs toward a listener but never above the row; the row itself is clicked when nothing
        // below has a listener.
        while (v != null && v != row && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing to click in that row");
        }
        v.performClick();
    }

    /**
     * Depth-first and preorder: a parent with a listener wins over its children.
     */
    private static View firstClickable(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = firstClickable(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A long press on a view (id or text), or on row index of a list when index >= 0. */
    public void longClick(String target, int index) {
        View v = need(target);
        // With an index, the list's item long-click listener is called directly with the row and
        // its item id.
        if (index >= 0) {
            AdapterView<?> list = (AdapterView<?>) v;
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, index), index, list.getAdapter().getItemId(index));
        } else {
            // Climbs to the nearest ancestor that accepts long clicks.
            while (!v.isLongClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            v.performLongClick();
        }
        settle();
    }

    /** A finger swiping a shown row of a list 300 px to the left (opens a swipe menu). */
    public void swipe(String listId, int index) {
        AdapterView<?> list = (AdapterView<?>) need(listId);
        // Only a row on screen can be swiped, because touches go to real child positions.
        View row = list.getChildAt(index - list.getFirstVisiblePosition());
        if (row == null) {
            throw new IllegalArgumentException("row " + index + " is not shown");
        }
        // Child positions are relative to the list, so x and y are the row's centre in the list's
        // own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Five MOVE events of 50 px each, then UP at 300 px left of the start; all share the same
        // down time.
        for (int s = 1; s <= 6; s++) {
            touch(list, down, s < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x - 50 * s, y);
        }
        settle();
    }

    /** The last http page a web view showed (links() reads it while a javascript: call is the web view's URL). */
    private String lastPage;

    /** The web view in front. */
    private WebView web() {
        // Windows are searched bottom first, and the first visible WebView is used.
        for (View w : windows()) {
            View found = findType(w, WebView.class);
            if (found != null) {
                String url = ((WebView) found).getUrl();
                // lastPage changes only when the view's URL is an http or https page.
                lastPage = url != null && url.startsWith("http") ? url : lastPage;
                return (WebView) found;
            }
        }
        throw new IllegalStateException("no web page shown");
    }

    /**
     * Depth first; a hidden match is skipped but its children are still searched.
     */
    private static View findType(View v, Class<?> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findType(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Follows a link of the web page shown, as a tap on it does; a new http page that the web view loads is fetched, as it would be. */
    public void link(String url) {
        WebView web = web();
        // Recorded so that a new load can be told apart from the page already shown.
        String before = shadowOf(web).getLastLoadedUrl();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The page's client may handle the URL itself; only if it declines does the view load it.
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        settle();
        String loaded = shadowOf(web).getLastLoadedUrl();
        try {
            // Robolectric's WebView only records what it loads, so a new http page is fetched here
            // to send the request a real view would send.
            if (loaded != null && loaded.startsWith("http") && !loaded.equals(before)) {
                fetch(loaded);
            }
        } catch (java.io.IOException e) {
            // the web view shows its error page; the back end's log tells why
        }
    }

    /** A page, fetched through the proxy. */
    private static String fetch(String url) throws java.io.IOException {
        // Uses the JVM's default URL connection, so the proxy settings in effect apply; the whole
        // body is read as UTF-8.
        return new String(new java.net.URL(url).openConnection().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The links (a href) of the web page shown, fetched through the proxy. */
    public List<String> links() throws Exception {
        String page = web().getUrl();
        // While a javascript: call is the view's URL, the last http page stands in for the page.
        page = page.startsWith("http") ? page : lastPage; // the page, not a javascript: call made on it
        String html = fetch(page);
        List<String> links = new ArrayList<>();
        // Case-insensitive match of a tags whose href is in double or single quotes; the capture
        // runs up to the closing quote.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)<a\\s[^>]*href\\s*=\\s*[\"']([^\"']+)").matcher(html);
        while (m.find()) {
            String href = m.group(1);
            links.add(href.matches("(?i)[a-z]+:.*") ? href : new java.net.URL(new java.net.URL(page), href).toString());
        }
        return links;
    }

    /** Sends the app to the background for real minutes, then back to the activity in front. */
    public void leave(double minutes) throws InterruptedException {
        // Only the front screen is paused and stopped; screens below it already are.
        Screen top = stack.get(stack.size() - 1);
        android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.RunningAppProcessInfo process =
                new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
        // While away, the process reports a cached importance, so app code reading the running
        // processes sees itself in the background.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(List.of(process));
        top.controller.windowFocusChanged(false).pause().stop();
        top.resumed = top.started = false;
        // Sleeps real time in chunks of up to one second and advances the looper clock by the same
        // amount each time; for example, 0.05 minutes is three one-second rounds.
        for (long left = (long) (minutes * 60000); left > 0; left -= 1000) {
            Thread.sleep(Math.min(left, 1000));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 1000)));
            // step() rather than settle(), so work is handled but the loop keeps to its timing.
            step();
        }
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Back in the foreground the screen restarts and resumes in the system's order.
        top.controller.restart().resume().topActivityResumed(true).windowFocusChanged(true);
        top.resumed = top.started = true;
        settle();
    }

    /** Answers the last SMS the app sent: delivered (and handed to the company's SMS gateway) or failed. */
    public void sms(boolean ok) throws Exception {
        org.robolectric.shadows.ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        if (sent == null) {
            throw new IllegalStateException("no SMS sent");
        }
        // Cleared so the same message is not answered twice.
        sms.clearLastSentTextMessageParams();
        if (ok) {
            // On delivery, the destination and text are URL-encoded into a GET request to the SMS
            // gateway's ReceiveSms address.
            new java.net.URL("http://sms.gateway.example/ReceiveSms?to=" + java.net.URLEncoder.encode(sent.getDestinationAddress(), "UTF-8")
                    + "&text=" + java.net.URLEncoder.encode(sent.getText(), "UTF-8")).openStream().close();
        }
        if (sent.getSentIntent() != null) {
            // Fires the app's sent PendingIntent with RESULT_OK or a generic failure code.
            sent.getSentIntent().send(app, ok ? Activity.RESULT_OK : android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        }
        settle();
    }

    /** Puts picture files in the device's gallery (the media provider's images). */
    public void pictures(List<File> files) {
        Media.pictures.addAll(files);
    }

    /** Puts a contact with one phone number in the device's address book. */
    public void contact(String name, String number) {
        contacts.add(name, number);
    }

    /** Presses the back key on the window in front. */
    public void back() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new IllegalStateException("no window");
        }
        // The top window gets the key, so an open dialog handles back before the activity does.
        View top = windows.get(windows.size() - 1);
        // Both down and up are sent, as a real key press delivers them.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The front activity's options menu items; picks the one titled or id-named item when given. */
    public List<String> menu(String item) {
        Activity front = front();
        // A fresh menu is built on each call, created and then prepared, as the system does before
        // showing it.
        RoboMenu menu = new RoboMenu(front);
        front.onCreateOptionsMenu(menu);
        front.onPrepareOptionsMenu(menu);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem m = menu.getItem(i);
            String id;
            try {
                id = front.getResources().getResourceEntryName(m.getItemId());
            } catch (RuntimeException e) {
                // Items added in code with a plain id have no resource name, so the number is
                // shown.
                id = String.valueOf(m.getItemId()); // an id given in code
            }
            items.add(id + " \"" + m.getTitle() + "\"");
            // The first item matching by id name or title is selected, and the items listed so far
            // are returned.
            if (item != null && (item.equals(id) || item.equals(String.valueOf(m.getTitle())))) {
                front.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, m);
                settle();
                return items;
            }
        }
        if (item != null) {
            throw new IllegalArgumentException("no menu item " + item);
        }
        return items;
    }

    /** Answers the front activity's pending permission request. */
    public void permissions(boolean grant) {
        Activity front = front();
        PermissionsRequest asked = front == null ? null : shadowOf(front).getLastRequestedPermission();
        // Answers only the request that step() reported.
        if (asked == null || asked != permissionAsked) {
            throw new IllegalStateException("no permission request");
        }
        // A new int array holds zeros, which equal PERMISSION_GRANTED, so a grant leaves every
        // result granted.
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(asked.requestedPermissions);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        permissionAsked = null;
        // The shadow's record is cleared as well, so step() does not report this request again.
        ReflectionHelpers.setField(Shadow.extract(front), "lastRequestedPermission", null);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The parked dialog intent is given back, so the activity matches the answer to its
        // request.
        shadowOf(front).receiveResult(permissionDialog, Activity.RESULT_OK, answer); // as the system's dialog answers
        settle();
    }

    private static boolean isPictureRequest(Intent intent) {
        // Camera capture, pick and get-content starts are answered with a picture file.
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction())
                || Intent.ACTION_GET_CONTENT.equals(intent.getAction());
    }

    /**
     * Answers with a picture file the pending camera or picture request, else the QR scan screen shown, else the
     * camera the app drives (its next or pending takePicture gets the file).
     */
    public void camera(File picture) throws Exception {
        // Without a pending picture start, the QR scan screen gets the file first; if it does not
        // take it, the camera does.
        if (outside == null || !isPictureRequest(outside.intent)) {
            if (!com.uuzuche.lib_zxing.activity.CaptureFragment.scanFile(picture.getPath())) {
                CameraShadow.picture = Files.readAllBytes(picture.toPath());
                // Delivered at once when a takePicture waits; otherwise the picture is kept for
                // the next one.
                events.add(CameraShadow.deliver() ? "picture taken" : "the camera sees " + picture + " (next picture taken)");
            }
            settle();
            return;
        }
        Intent request = outside.intent;
        Intent data = new Intent();
        // With EXTRA_OUTPUT, the file is written to that URI: a file URI directly, any other URI
        // through the content resolver.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : app.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(picture.toPath()));
            }
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            // A capture without an output URI returns the decoded bitmap in the "data" extra.
            data.putExtra("data", BitmapFactory.decodeFile(picture.getPath()));
        } else {
            // Pick and get-content return the file's URI as the result data.
            data.setData(Uri.fromFile(picture));
        }
        result(Activity.RESULT_OK, data);
    }

    private void result(int code, Intent data) {
        // outside is cleared before the answer is delivered, so the same start cannot be answered
        // twice.
        int requestCode = outside.requestCode;
        Screen caller = outsideCaller;
        outside = null;
        // The result is delivered only when a result was requested and the caller is still on the
        // stack.
        if (requestCode >= 0 && caller != null && stack.contains(caller)) {
            shadowOf(caller.controller.get()).callOnActivityResult(requestCode, code, data);
        }
        settle();
    }

    /** A GPS fix, given to the location providers. */
    public void gps(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The same location goes to both providers, so listeners on either one receive it.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            // Accuracy and altitude are both set to 10.
            fix.setAccuracy(10);
            fix.setAltitude(10);
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8); // a fix from satellites: the location SDK drops mock-looking ones
            fix.setExtras(extras);
            // The wall-clock time and the elapsed time since boot from the device's clock are both
            // set.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // Delivered to the listeners of that provider and kept as its last known location.
            shadowOf(lm).simulateLocation(fix);
        }
        idle(3); // the location client reports on its interval
    }

    /** Delivers a push message as the push service does. */
    public void push(String payload) {
        // Sent only to the app's own package, so it reaches the receivers registerReceivers()
        // added for this action.
        Intent intent = new Intent("cn.daltara.office.PUSH_PAYLOAD").setPackage(app.getPackageName());
        Bundle extras = new Bundle();
        extras.putInt("action", 10001);
        // The payload is sent as UTF-8 bytes.
        extras.putByteArray("payload", payload.getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(intent.putExtras(extras));
        settle();
    }

    /** Draws a pattern on a lock view: cells 1-9 row by row, a finger moving through their centres. */
    public void draw(String viewId, String cells) {
        View v = need(viewId);
        // Each cell is a third of the content area; for example, a 300 px view with no padding has
        // 100 px cells, and cell 5 (index 4) is centred at (150, 150).
        float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
        float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        long down = SystemClock.uptimeMillis();
        float lastX = 0, lastY = 0;
        for (int i = 0; i < cells.length(); i++) {
            // Cell digits 1-9 become indexes 0-8, read row by row.
            int cell = cells.charAt(i) - '1';
            float x = v.getPaddingLeft() + (cell % 3 + 0.5f) * w, y = v.getPaddingTop() + (cell / 3 + 0.5f) * h;
            // The first cell gets a single DOWN at its centre; each later cell gets five MOVE
            // events from the previous centre to its own.
            for (int s = i == 0 ? 5 : 1; s <= 5; s++) {
                float px = lastX + (x - lastX) * s / 5, py = lastY + (y - lastY) * s / 5;
                touch(v, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, px, py);
            }
            lastX = x;
            lastY = y;
        }
        // The finger lifts at the last cell's centre.
        touch(v, down, MotionEvent.ACTION_UP, lastX, lastY);
        settle();
    }

    private static void touch(View v, long down, int action, float x, float y) {
        // Every event of one gesture shares the down time, with the current uptime as its event
        // time; each is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Saves a PNG of the screen in front (dialogs drawn centred over a dimmed activity). */
    public void shot(File png) throws Exception {
        List<View> windows = windows();
        View base = windows.get(0);
        // At least 1x1, because createBitmap rejects a zero size for a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        base.draw(canvas);
        for (View overlay : windows.subList(1, windows.size())) {
            // Half-opaque black over everything drawn so far, so each further dialog dims the
            // layers below it again.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            // Each dialog is centred on the activity's bitmap.
            canvas.translate((bitmap.getWidth() - overlay.getWidth()) / 2f, (bitmap.getHeight() - overlay.getHeight()) / 2f);
            overlay.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String toastText(Toast toast) {
        // A toast made with text keeps it in the shadow; a toast with a custom view is read
        // through its texts.
        String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
        return text != null ? text : toast.getView() != null ? texts(toast.getView()) : "";
    }

    private String fullName(String activity) {
        for (android.content.pm.ActivityInfo a : packageInfo(PackageManager.GET_ACTIVITIES).activities) {
            // Matches the exact name or a name ending in "." or "$" plus the given name, in
            // manifest order; so MainActivity matches x.MainActivity but not x.OtherMainActivity.
            if (a.name.equals(activity) || a.name.matches(".*[.$]" + java.util.regex.Pattern.quote(activity))) {
                return a.name;
            }
        }
        // An unknown name is returned unchanged, and the start then names that class.
        return activity;
    }

    /** The app's package as installed, with the parts flags ask for. */
    private android.content.pm.PackageInfo packageInfo(int flags) {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** A device's content provider that is only queried. */
    public abstract static class QueryOnly extends android.content.ContentProvider {
        /**
         * Writes do nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's gallery: the media provider's images are the picture files handed in with pictures(). */
    public static class Media extends QueryOnly {
        /**
         * Static, so every provider instance and every Host share it; the constructor empties it.
         */
        static final List<File> pictures = new ArrayList<>();

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection, a fixed set of columns is returned; selection, arguments and
            // order are ignored, so every query lists all pictures.
            String[] columns = projection != null ? projection : new String[] {"_id", "_data", "_display_name", "mime_type",
                "_size", "date_added", "date_modified", "bucket_display_name", "bucket_id"};
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            for (int i = 0; i < pictures.size(); i++) {
                File f = pictures.get(i);
                Map<String, Object> row = new HashMap<>();
                // The id is the 1-based position in the list, so it stays the same only while the
                // list is unchanged.
                row.put("_id", i + 1);
                row.put("_data", f.getAbsolutePath());
                row.put("_display_name", f.getName());
                // The title drops the last extension and is returned only when asked for, as it is
                // not among the default columns.
                row.put("title", f.getName().replaceAll("\\.[^.]*$", ""));
                // Type by extension: .png is image/png, anything else image/jpeg.
                row.put("mime_type", f.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
                row.put("_size", f.length());
                // Dates in seconds, as the media columns use; datetaken is in milliseconds.
                row.put("date_added", f.lastModified() / 1000);
                row.put("date_modified", f.lastModified() / 1000);
                row.put("datetaken", f.lastModified());
                row.put("bucket_display_name", f.getAbsoluteFile().getParentFile().getName());
                // The bucket id is the hash of the parent folder's path, so pictures in one folder
                // share a bucket.
                row.put("bucket_id", f.getAbsoluteFile().getParent().hashCode());
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // A column the provider doesn't fill gets null.
                    values[c] = row.get(columns[c]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }
    }

    /**
     * The device's address book: a stand-in for the platform's contacts provider (the host has none), holding the
     * contacts put in with contact() and answering queries of the contacts (_id, display_name, has_phone_number) and of
     * their phone numbers (contact_id, number) with the caller's selection and order, from an in-memory database.
     */
    public static class Contacts extends QueryOnly {
        private android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, which is gone with the provider.
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("create table contacts (_id integer primary key, display_name text, has_phone_number integer)");
            db.execSQL("create table phones (_id integer primary key, contact_id integer, data1 text)");
            return true;
        }

        void add(String name, String number) {
            android.content.ContentValues contact = new android.content.ContentValues();
            contact.put("display_name", name);
            contact.put("has_phone_number", 1);
            // The new row id links the phone row to its contact.
            long id = db.insert("contacts", null, contact);
            // The number goes in data1, the column the platform's phone number constant names.
            db.execSQL("insert into phones (contact_id, data1) values (?, ?)", new Object[] {id, number});
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Paths starting with /data/phones, as the platform's phone URI has, query the phones
            // table; any other path queries contacts.
            String table = uri.getPath().startsWith("/data/phones") ? "phones" : "contacts";
            // Projection, selection and order go straight to SQLite, so only columns that exist in
            // these tables can be asked for.
            return db.query(table, projection, selection, args, null, null, order);
        }
    }

    /** The phone's SMS radio (SDK 35 has no SMS service here): a text goes out as one part, recorded by ShadowSmsManager. */
    @Implements(android.telephony.SmsManager.class)
    public static class SmsRadio extends org.robolectric.shadows.ShadowSmsManager {
        @org.robolectric.annotation.Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            parts.add(text);
            return parts;
        }
    }

    /** The device's camera (android.hardware.Camera): a picture taken is the file handed in with camera(). */
    @Implements(android.hardware.Camera.class)
    public static class CameraShadow extends ShadowCamera {
        /**
         * Static and shared by every camera shadow; camera() sets the picture, and the constructor
         * clears it.
         */
        static byte[] picture;
        static Runnable pending;
        @RealObject private android.hardware.Camera camera;

        @Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                android.hardware.Camera.PictureCallback jpeg) {
            // Copied into a local so the callback refers to this camera.
            android.hardware.Camera camera = this.camera;
            // Calls run in the system's order: shutter, raw with no data, then jpeg with the
            // picture's bytes.
            pending = () -> {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, camera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(picture, camera);
                }
            };
            // If a picture was already handed in, it is delivered at once; otherwise the call
            // waits for camera().
            if (picture != null) {
                deliver();
            }
        }

        /** Gives the pending takePicture its picture; false when none is pending. */
        static boolean deliver() {
            Runnable r = pending;
            // Cleared before posting, so a second deliver() returns false and a callback never
            // runs twice.
            pending = null;
            if (r != null) {
                // Posted to the main looper, so it runs the next time the looper is idled during
                // settle().
                new android.os.Handler(getMainLooper()).post(r);
            }
            return r != null;
        }
    }
}
