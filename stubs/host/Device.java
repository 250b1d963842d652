// Stand-in for the Android device and system that host the app: under Robolectric it launches the
// manifest's launcher activity, runs the activities and services that the app starts, supplies the
// device facts (storage, media) and plays the user's steps. It does none of the app's own work.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.MenuBuilder;
import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

/**
 * The device under a Robolectric test: {@code new Device().start()}, then steps such as
 * {@code click("btnSave")}, {@code copy(url)}, {@code screen()}. Each step but screen ends with
 * waitIdle(). Use the host's shadows: @Config(sdk = 35, shadows = {HostContextImpl.class,
 * HostActivity.class, HostVideoView.class}), so that bound services get their binder, back works
 * and video views play as on a device.
 */
public class Device {
    /** The raw resource that the tutorial plays (pinned in res/values/public.xml). */
    public static final int TUTORIAL_VIDEO = 2131230720;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> sentOut = new ArrayList<>();
    private final Set<String> videos = new HashSet<>();
    private final Set<SurfaceView> surfaces = new HashSet<>();
    private int toastsSeen;

    /** Mounts external storage, then launches the manifest's MAIN/LAUNCHER activity. */
    public String start() {
        File sd = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        refreshDevice();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("the manifest has no launcher activity");
        ActivityInfo info = found.get(0).activityInfo;
        launch(main.setClassName(info.packageName, info.name));
        return waitIdle();
    }

    /** The activity in front, or null once the app's last activity has finished. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what the app asked of the system: activities, services, their ends. True if any. */
    public boolean pump() {
        boolean did = false;
        ShadowApplication sa = shadowOf(app);
        for (Intent i; (i = sa.getNextStartedActivity()) != null; did = true) launch(i);
        for (Intent i; (i = sa.getNextStartedService()) != null; did = true) startService(i);
        for (Intent i; (i = sa.getNextStoppedService()) != null; did = true) {
            Svc s = service(app, i, false);
            if (s != null) { s.started = false; endIfUnused(s); }
        }
        for (Svc s : new ArrayList<>(services().values())) {
            ShadowService sh = shadowOf(s.ctl.get());
            if (!sh.isStoppedBySelf()) continue;
            int id = Math.max(sh.getStopSelfId(), sh.getStopSelfResultId());
            ReflectionHelpers.setField(sh, "selfStopped", false);
            ReflectionHelpers.setField(sh, "stopSelfId", 0);
            ReflectionHelpers.setField(sh, "stopSelfResultId", 0);
            if (id <= 0 || id == s.lastStartId) { s.started = false; endIfUnused(s); did = true; }
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = stack.get(k);
            if (!c.get().isFinishing()) continue;
            did = true;
            boolean top = k == stack.size() - 1;
            stack.remove(k);
            if (top) {
                c.pause();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume().topActivityResumed(true);
                c.stop();
            }
            c.destroy();
        }
        return updateSurfaces() || did;
    }

    /**
     * Gives the surface views shown in the front activity their surface, as the window system
     * does, and takes it from those no longer shown. True if any changed.
     */
    private boolean updateSurfaces() {
        List<View> shown = new ArrayList<>();
        if (activity() != null) visible(activity().getWindow().getDecorView(), shown, false);
        boolean did = false;
        for (SurfaceView v : new ArrayList<>(surfaces)) {
            if (shown.contains(v)) continue;
            surfaces.remove(v);
            for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks()))
                cb.surfaceDestroyed(v.getHolder());
            did = true;
        }
        for (View v : shown) {
            if (!(v instanceof SurfaceView sv) || v.getWidth() == 0 || !surfaces.add(sv)) continue;
            var holder = shadowOf(sv).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(sv.getHolder());
            holder.emitSurfaceChanged(holder.getRequestedFormat(), v.getWidth(), v.getHeight());
            did = true;
        }
        return did;
    }

    /** Lets the app's loopers and threads finish (at most 30 s); says what was still busy. */
    public String waitIdle() {
        long end = System.currentTimeMillis() + 30_000;
        int quiet = 0;
        String busy = null;
        while (quiet < 4 && System.currentTimeMillis() < end) {
            boolean did = pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
            busy = did ? "activities or services" : shadowOf(Looper.getMainLooper()).isIdle()
                    ? backgroundWork() : "the main looper";
            quiet = busy == null ? quiet + 1 : 0;
        }
        return busy == null ? "idle" : "still busy after 30 s: " + busy;
    }

    /** What of the app's background work still runs, or null. */
    private static String backgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return "AsyncTask";
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        if (ReflectionHelpers.getField(serial, "mActive") != null
                || !((ArrayDeque<?>) ReflectionHelpers.getField(serial, "mTasks")).isEmpty()) return "AsyncTask";
        Glide glide = ReflectionHelpers.getStaticField(Glide.class, "glide");
        if (glide != null && !((Map<?, ?>) ReflectionHelpers.getField(
                ReflectionHelpers.getField(glide, "engine"), "jobs")).isEmpty()) return "Glide";
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || !t.isAlive()) continue;
            boolean app = t instanceof HandlerThread, waiting = false;
            for (StackTraceElement f : e.getValue()) {
                String m = f.getMethodName(), c = f.getClassName();
                if (m.contains("nativePollOnce") || m.equals("getTask")) waiting = true;
                if (c.startsWith("photo.instadownloader.") || c.startsWith("android.support.")
                        || c.startsWith("com.bumptech.")) app = true;
            }
            if (app && !waiting) return "thread " + t.getName();
        }
        return null;
    }

    private void launch(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null && !Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            if (r != null) cn = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        }
        // Unlike Android, an intent that resolves to no activity, an ACTION_CHOOSER intent, or an
        // intent for another package is only recorded for screen() and starts nothing: a device
        // would throw ActivityNotFoundException for the first, show a chooser for the second and
        // open the other app for the third.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) { sentOut.add(intent); return; }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        // Each intent always makes a new activity on top of one back stack. Launch modes and
        // intent flags such as FLAG_ACTIVITY_CLEAR_TOP, FLAG_ACTIVITY_SINGLE_TOP or
        // FLAG_ACTIVITY_NEW_TASK are not applied, where Android would reuse, clear or separate
        // tasks.
        ActivityController<? extends Activity> c =
                Robolectric.buildActivity(load(cn.getClassName(), Activity.class), intent).create();
        if (c.get().isFinishing()) { // finish() in onCreate: Android destroys it at once
            c.destroy();
            if (below != null) below.resume();
            return;
        }
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        stack.add(c);
        if (below != null) below.saveInstanceState(new Bundle()).stop();
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return Class.forName(name, true, Device.class.getClassLoader()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + name, e);
        }
    }

    private static final class Svc { // a running service, as the system keeps it
        ServiceController<? extends Service> ctl;
        ComponentName name;
        boolean started;
        int lastStartId;
        IBinder binder;
        Intent bindIntent;
    }

    private static Map<String, Svc> services = new LinkedHashMap<>();
    private static final Map<ServiceConnection, Svc> connections = new HashMap<>();
    private static Application servicesOwner;

    private static Map<String, Svc> services() {
        if (servicesOwner != RuntimeEnvironment.getApplication()) { // a new test: forget the old app's
            servicesOwner = RuntimeEnvironment.getApplication();
            services = new LinkedHashMap<>();
            connections.clear();
        }
        return services;
    }

    /** The running service for an intent to this app; created when asked. Null for other apps. */
    private static Svc service(Context ctx, Intent intent, boolean create) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo r = ctx.getPackageManager().resolveService(intent, 0);
            if (r != null) cn = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
        }
        if (cn == null || !cn.getPackageName().equals(ctx.getPackageName())) return null;
        Svc s = services().get(cn.getClassName());
        if (s == null && create) {
            services.put(cn.getClassName(), s = new Svc()); // before onCreate, which may start or bind
            s.name = cn;
            s.ctl = Robolectric.buildService(load(cn.getClassName(), Service.class), intent).create();
        }
        return s;
    }

    private void startService(Intent intent) {
        Svc s = service(app, intent, true);
        // A service intent for another package is only recorded for screen(), whereas Android
        // would start that app's exported service.
        if (s == null) { sentOut.add(intent); return; }
        s.started = true;
        s.ctl.withIntent(intent).startCommand(0, ++s.lastStartId);
    }

    private static void endIfUnused(Svc s) {
        if (s.started || connections.containsValue(s) || services().get(s.name.getClassName()) != s) return;
        services.remove(s.name.getClassName());
        s.ctl.destroy();
    }

    /** bindService as Android does it: onBind once, then onServiceConnected posted to the caller. */
    static boolean bind(Context ctx, Intent intent, ServiceConnection conn, Executor executor) {
        // bind takes no flags, so the service is created on every binding. Android creates it only
        // when BIND_AUTO_CREATE is passed, and otherwise waits for a start.
        Svc s = service(ctx, intent, true);
        if (s == null) return false;
        if (s.bindIntent == null) {
            s.bindIntent = intent;
            s.binder = s.ctl.get().onBind(intent);
        }
        connections.put(conn, s);
        IBinder binder = s.binder;
        Runnable connect = () -> {
            if (binder == null) conn.onNullBinding(s.name);
            else conn.onServiceConnected(s.name, binder);
        };
        if (executor != null) executor.execute(connect);
        else new Handler(Looper.getMainLooper()).post(connect);
        return true;
    }

    static void unbind(ServiceConnection conn) {
        services();
        Svc s = connections.remove(conn);
        if (s == null) throw new IllegalArgumentException("Service not registered: " + conn);
        if (connections.containsValue(s)) return;
        s.ctl.get().onUnbind(s.bindIntent);
        s.bindIntent = null;
        s.binder = null;
        endIfUnused(s);
    }

    /** Free space of the real disk for StatFs, and what each video on the device is. */
    public void refreshDevice() {
        File sd = Environment.getExternalStorageDirectory();
        int total = blocks(sd.getTotalSpace()), free = blocks(sd.getFreeSpace()), avail = blocks(sd.getUsableSpace());
        // StatFs is given the host machine's real disk space under the temporary sdcard folder,
        // not the figures of any device.
        ShadowStatFs.registerStats(sd, total, free, avail);
        Set<String> now = new HashSet<>();
        findVideos(app.getFilesDir(), now);
        findVideos(sd, now);
        Map<DataSource, Exception> thrown = ReflectionHelpers.getStaticField(ShadowMediaPlayer.class, "exceptions");
        for (String path : now) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationOf(new File(path)), 0);
            for (DataSource ds : sources(new File(path))) {
                thrown.remove(ds);
                ShadowMediaPlayer.addMediaInfo(ds, info);
            }
        }
        for (String path : videos) {
            if (now.contains(path)) continue;
            for (DataSource ds : sources(new File(path))) // as a device's player would fail on it
                ShadowMediaPlayer.addException(ds, new IOException("setDataSource failed: " + path + ": No such file"));
        }
        videos.addAll(now);
        String tutorial = "android.resource://" + app.getPackageName() + "/" + TUTORIAL_VIDEO;
        int ms = 1000;
        try (InputStream in = app.getResources().openRawResource(TUTORIAL_VIDEO)) {
            ms = mp4Millis(ByteBuffer.wrap(in.readAllBytes()));
        } catch (IOException | Resources.NotFoundException e) { /* no video: the default length */ }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tutorial), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    private static void findVideos(File dir, Set<String> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) findVideos(f, out);
            else if (f.getName().toLowerCase().endsWith(".mp4")) out.add(f.getAbsolutePath());
        }
    }

    /** A file reaches the player as a file:// uri (setDataSource(Context, Uri)) or a path. */
    private static List<DataSource> sources(File f) {
        return List.of(DataSource.toDataSource(Uri.fromFile(f).toString()),
                DataSource.toDataSource(f.getAbsolutePath()));
    }

    private static int durationOf(File f) {
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"); FileChannel ch = raf.getChannel()) {
            return mp4Millis(ch.map(FileChannel.MapMode.READ_ONLY, 0, Math.min(ch.size(), Integer.MAX_VALUE)));
        } catch (IOException e) {
            // A file that cannot be read still gets a length of 1000 ms here.
            return 1000;
        }
    }

    /** The length in the mp4's moov/mvhd box, or 1000 ms when there is none. */
    static int mp4Millis(ByteBuffer b) {
        int p = 0, end = b.limit();
        while (p + 8 <= end) {
            long size = b.getInt(p) & 0xffffffffL;
            int h = 8;
            if (size == 1 && p + 16 <= end) { size = b.getLong(p + 8); h = 16; }
            else if (size == 0) size = end - p;
            if (size < h || p + size > end) break;
            int type = b.getInt(p + 4);
            if (type == 0x6d6f6f76) { end = (int) (p + size); p += h; continue; } // moov: look inside
            if (type == 0x6d766864 && size >= h + 32) { // mvhd
                int q = p + h + 4;
                boolean v1 = b.get(p + h) == 1;
                long scale = b.getInt(q + (v1 ? 16 : 8)) & 0xffffffffL;
                long length = v1 ? b.getLong(q + 20) : b.getInt(q + 12) & 0xffffffffL;
                if (scale > 0 && length > 0) return (int) Math.min(Integer.MAX_VALUE, length * 1000 / scale);
                break;
            }
            p += (int) size;
        }
        // Any buffer without a usable mvhd box in moov gives 1000 ms. Even a file that is not a
        // video is then accepted by the shadow player and plays, where a device's player would
        // fail on it.
        return 1000;
    }

    /** Runs one step line ("click btnSave#2", "copy http://...", "screen", ...); returns its result. */
    public String step(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        return switch (w[0]) {
            case "screen" -> screen();
            case "wait" -> waitIdle();
            case "copy" -> copy(arg);
            case "click" -> click(arg);
            case "notification" -> notification(arg);
            case "broadcast" -> broadcast(arg);
            case "install" -> install(arg);
            case "back" -> back();
            case "swipe" -> {
                String[] a = arg.split("\\s+"); // <id> <dy>, or <id> <dx> <dy>
                yield swipe(a[0], a.length > 2 ? Integer.parseInt(a[1]) : 0, Integer.parseInt(a[a.length - 1]), 100);
            }
            default -> throw new IllegalArgumentException("unknown step: " + line);
        };
    }

    /** A step: the device facts are brought up to date, the user acts, the app settles. */
    private String act(Supplier<String> action) {
        refreshDevice();
        String result = action.get(), idle = waitIdle();
        return idle.equals("idle") ? result : result + " (" + idle + ")";
    }

    /** Puts plain text on the clipboard, as a user's copy in another app does. */
    public String copy(String text) {
        return act(() -> {
            app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("text", text));
            return "copied";
        });
    }

    /** Taps what the target names: "idName", "idName#n" (n from 1), or a text or description. */
    public String click(String target) {
        return act(() -> tapTarget(target));
    }

    private String tapTarget(String target) {
        String[] parts = target.split("#(?=\\d+$)");
        String name = parts[0];
        int nth = parts.length > 1 ? Integer.parseInt(parts[1]) : 1, id = idOf(name);
        PopupMenu popup = openPopup();
        if (popup != null) {
            MenuItem item = findItem(popup.getMenu(), name, id);
            if (item == null) { // a touch outside the popup closes it
                popup.dismiss();
                return "closed the popup menu: it has no item " + target;
            }
            if (!item.isEnabled()) return "disabled: " + item.getTitle();
            PopupMenu.OnMenuItemClickListener l = shadowOf(popup).getOnMenuItemClickListener();
            // Only the popup's listener is called. On Android, an item's own
            // OnMenuItemClickListener or intent is tried before the popup's listener, and those
            // are never run here.
            if (l != null) l.onMenuItemClick(item);
            popup.dismiss(); // after the listener, as the framework's menu closes
            return "clicked menu item " + item.getTitle();
        }
        Dialog dialog = openDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity() == null ? null
                : activity().getWindow().getDecorView();
        if (root == null) throw new IllegalStateException("no activity is shown");
        List<View> shown = new ArrayList<>();
        visible(root, shown, true);
        View found = nth(shown, name, id, nth);
        if (found != null) return tap(found);
        if (id == 0) {
            for (View v : shown) {
                if (!(v instanceof TextView tv) || !(tv.getText() instanceof Spanned text)) continue;
                for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    if (name.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                        span.onClick(v);
                        return "clicked link " + name;
                    }
                }
            }
        }
        List<View> all = new ArrayList<>();
        visible(root, all, false);
        if (nth(all, name, id, nth) != null) throw new IllegalArgumentException(target + " is off screen: swipe to it");
        if (dialog != null) throw new IllegalArgumentException("the open dialog has no " + target);
        Menu menu = optionsMenu();
        MenuItem item = menu == null ? null : findItem(menu, name, id);
        ActionBar bar = activity().getActionBar(); // the up arrow, when the action bar shows it
        if (item == null && id == android.R.id.home && bar != null && (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0)
            item = new ActionMenuItem(app, 0, id, 0, 0, "Navigate up");
        if (item == null) throw new IllegalArgumentException("nothing to click: " + target);
        if (!item.isEnabled()) return "disabled: " + item.getTitle();
        // The options item is handed straight to onMenuItemSelected. On Android, an item's own
        // OnMenuItemClickListener and intent are tried first, and those are skipped here as well.
        activity().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return "clicked menu item " + item.getTitle();
    }

    /** The n-th view with that id, or with that text (what a finger can tap first). */
    private static View nth(List<View> views, String name, int id, int nth) {
        for (boolean tappableOnly : new boolean[]{id == 0, false}) {
            int n = 0;
            for (View v : views) {
                boolean match = id != 0 ? v.getId() == id : name.equals(textOf(v))
                        || v.getContentDescription() != null && name.contentEquals(v.getContentDescription());
                if (match && (!tappableOnly || clickable(v) != null) && ++n == nth) return v;
            }
        }
        return null;
    }

    private static View clickable(View v) {
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View p ? p : null;
        return v;
    }

    /** A finger's tap: the view or the first clickable view holding it gets the click. */
    private static String tap(View v) {
        View t = clickable(v);
        if (t == null) {
            long now = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            return "tapped " + describe(v);
        }
        if (!t.isEnabled()) return "disabled: " + describe(t);
        // performClick runs the click listener only. Unlike a finger on a device, no touch events
        // reach the view, so its OnTouchListener, pressed state and any parent that intercepts
        // touches are bypassed.
        t.performClick();
        return "clicked " + describe(t);
    }

    /** The front activity's options menu as its window holds it, prepared as when it is opened. */
    public Menu optionsMenu() {
        Activity a = activity();
        if (a == null) return null;
        Menu menu = windowMenu(a);
        if (menu == null) {
            menu = new MenuBuilder(a);
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        }
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static Menu windowMenu(Activity a) {
        try {
            Object panel = ReflectionHelpers.callInstanceMethod(a.getWindow(), "getPanelState",
                    ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
            return panel == null ? null : ReflectionHelpers.getField(panel, "menu");
        } catch (RuntimeException e) {
            return null; // not a PhoneWindow
        }
    }

    private MenuItem findItem(Menu menu, String name, int id) {
        for (int k = 0; k < menu.size(); k++) {
            MenuItem item = menu.getItem(k);
            if (item.isVisible() && (id != 0 ? item.getItemId() == id : name.contentEquals(item.getTitle()))) return item;
        }
        return null;
    }

    /** Taps the posted notification whose title, text or sub text holds the text. */
    public String notification(String text) {
        return act(() -> tapNotification(text));
    }

    private String tapNotification(String text) {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (!describe(n).toLowerCase().contains(text.toLowerCase())) continue;
            if (n.contentIntent == null) return "the notification has no action: " + describe(n);
            try {
                n.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                return "its intent was cancelled: " + describe(n);
            }
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(sbn.getTag(), sbn.getId());
            return "tapped notification " + describe(n);
        }
        throw new IllegalArgumentException("no notification with " + text);
    }

    /** A system broadcast, such as android.intent.action.BOOT_COMPLETED. */
    public String broadcast(String action) {
        return act(() -> {
            app.sendBroadcast(new Intent(action));
            return "sent " + action;
        });
    }

    /** Makes another app present, with a launch activity that also takes shares. */
    public String install(String pkg) {
        return act(() -> installApp(pkg));
    }

    private String installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        var pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN), send = IntentFilter.create(Intent.ACTION_SEND, "*/*");
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // The installed app has no activity besides this one and is never run. An intent that
        // resolves to it falls into the other-package case of launch and is only recorded.
        pm.addIntentFilterForActivity(main, launcher);
        pm.addIntentFilterForActivity(main, send);
        return "installed " + pkg;
    }

    /** The back key: closes the open popup menu or dialog, else goes to the front activity. */
    public String back() {
        return act(this::pressBack);
    }

    private String pressBack() {
        PopupMenu popup = openPopup();
        if (popup != null) {
            popup.dismiss();
            return "closed the popup menu";
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            // Back is given to the dialog through onBackPressed, not as a KEYCODE_BACK key event.
            // An OnKeyListener or onKeyDown override that a device would call first is not run.
            dialog.onBackPressed();
            return "back on the dialog";
        }
        Activity a = activity();
        if (a == null) throw new IllegalStateException("no activity is shown");
        // As with dialogs, no key event is sent, so dispatchKeyEvent and onKeyDown overrides of
        // the activity are skipped and only onBackPressed runs.
        a.onBackPressed();
        return "back";
    }

    /** Drags the view by dy pixels (positive: the finger moves down) in about ms milliseconds. */
    public String swipe(String idName, int dy, int ms) {
        return swipe(idName, 0, dy, ms);
    }

    /** Drags by dx, dy pixels (positive: right, down) from the view's middle, as a finger does. */
    public String swipe(String idName, int dx, int dy, int ms) {
        return act(() -> drag(idName, dx, dy, ms));
    }

    /** The touch goes through the window at the view's place, so a scrolling parent can take it. */
    private String drag(String idName, int dx, int dy, int ms) {
        Activity a = activity();
        if (a == null) throw new IllegalStateException("no activity is shown");
        List<View> shown = new ArrayList<>();
        visible(a.getWindow().getDecorView(), shown, true);
        View v = nth(shown, idName, idOf(idName), 1);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on screen");
        android.graphics.Rect place = new android.graphics.Rect();
        v.getGlobalVisibleRect(place);
        // The drag is centred on the view where it fits; a longer one starts at the view's edge.
        float x0 = Math.max(place.left, Math.min(place.right - 1, place.exactCenterX() - dx / 2f));
        float y0 = Math.max(place.top, Math.min(place.bottom - 1, place.exactCenterY() - dy / 2f));
        long down = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The finger makes ten evenly spaced MOVE events, each after ms/10 of looper time (at
        // least 1 ms). For ms = 100 and dy = 300, that is 30 px per 10 ms, where a device reports
        // many more samples.
        for (int k = 1; k <= 10; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, ms / 10)));
            a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + dx * k / 10f, y0 + dy * k / 10f, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
        return "swiped " + idName + " by " + (dx != 0 ? dx + " " : "") + dy;
    }

    /** What the user sees: the front activity, dialog, popup, toast, notifications, intents out. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        Activity a = activity();
        if (a == null) b.append("no activity: the app is closed\n");
        else {
            CharSequence title = a.getActionBar() != null && a.getActionBar().getTitle() != null
                    ? a.getActionBar().getTitle() : a.getTitle();
            b.append("activity ").append(a.getClass().getSimpleName()).append(" \"").append(title).append("\"\n");
            tree(a.findViewById(android.R.id.content), "  ", b);
            Menu menu = windowMenu(a);
            if (menu != null && menu.size() > 0) b.append("options menu:").append(items(menu)).append('\n');
        }
        Dialog d = openDialog();
        if (d instanceof AlertDialog ad) {
            var sd = shadowOf(ad);
            b.append("dialog \"").append(sd.getTitle()).append("\": ").append(sd.getMessage()).append('\n');
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ad.getButton(which);
                if (button != null && button.isShown()) b.append("  [").append(button.getText()).append("]\n");
            }
        } else if (d != null) {
            b.append("dialog \"").append(shadowOf(d).getTitle()).append("\"\n");
            tree(d.getWindow().getDecorView(), "  ", b);
        }
        PopupMenu popup = openPopup();
        if (popup != null) b.append("popup menu:").append(items(popup.getMenu())).append('\n');
        // Only the latest toast's text is reported. With two toasts shown since the last screen(),
        // the first is never listed, although a device would have shown both.
        if (ShadowToast.shownToastCount() != toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            b.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (StatusBarNotification sbn : app.getSystemService(NotificationManager.class).getActiveNotifications())
            b.append("notification: ").append(describe(sbn.getNotification())).append(alerts(sbn.getNotification())).append('\n');
        // sentOut is emptied after listing, so each outgoing intent appears in just one screen()
        // result.
        for (Intent i : sentOut) b.append("sent: ").append(describe(i)).append('\n');
        sentOut.clear();
        return b.toString().trim();
    }

    private static Dialog openDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static PopupMenu openPopup() {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        return p != null && shadowOf(p).isShowing() ? p : null;
    }

    private int idOf(String name) {
        Resources res = app.getResources();
        if (name.startsWith("android:")) return res.getIdentifier(name.replaceFirst("android:(id/)?", ""), "id", "android");
        int id = name.matches("[A-Za-z_][A-Za-z0-9_]*") ? res.getIdentifier(name, "id", app.getPackageName()) : 0;
        return id != 0 || !name.equals("home") ? id : android.R.id.home;
    }

    /** The views shown on screen (visible and not scrolled or slid out of sight), or all shown. */
    private static void visible(View v, List<View> out, boolean onScreenOnly) {
        if (v == null || !v.isShown() || onScreenOnly && !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        out.add(v);
        if (v instanceof ViewGroup g) for (int k = 0; k < g.getChildCount(); k++) visible(g.getChildAt(k), out, onScreenOnly);
    }

    private static void tree(View v, String indent, StringBuilder b) {
        if (v == null || !v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        b.append(indent).append(describe(v)).append('\n');
        if (v instanceof ViewGroup g) for (int k = 0; k < g.getChildCount(); k++) tree(g.getChildAt(k), indent + "  ", b);
    }

    private static String textOf(View v) {
        return v instanceof TextView t ? String.valueOf(t.getText()) : null;
    }

    static String describe(View v) {
        Class<?> c = v.getClass();
        while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
        StringBuilder b = new StringBuilder(c.getSimpleName());
        if (v.getId() != View.NO_ID) try {
            Resources res = v.getResources();
            b.append(" #").append(res.getResourcePackageName(v.getId()).equals("android") ? "android:" : "")
                    .append(res.getResourceEntryName(v.getId()));
        } catch (Resources.NotFoundException e) { /* an id made in code has no name */ }
        if (v instanceof TextView t && t.getText().length() > 0)
            b.append(" \"").append(t.getText().toString().replace("\n", "\\n")).append('"');
        if (v.getContentDescription() != null) b.append(" desc=\"").append(v.getContentDescription()).append('"');
        if (v instanceof Checkable ch) b.append(ch.isChecked() ? " checked" : " unchecked");
        if (v.isSelected()) b.append(" selected");
        if (!v.isEnabled()) b.append(" disabled");
        return b.append(playback(v)).toString();
    }

    /** For a view that plays video (it holds a MediaPlayer): playing, paused or at its end. */
    private static String playback(View v) {
        for (Class<?> c = v.getClass(); c != View.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() != MediaPlayer.class) continue;
                MediaPlayer player = ReflectionHelpers.getField(v, f.getName());
                if (player == null) return "";
                return switch (shadowOf(player).getState()) {
                    case STARTED -> " playing";
                    case PAUSED -> " paused";
                    case PLAYBACK_COMPLETED -> " at its end";
                    default -> " not playing";
                };
            }
        }
        return "";
    }

    private static String items(Menu menu) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < menu.size(); k++) {
            MenuItem item = menu.getItem(k);
            if (!item.isVisible()) continue;
            b.append(" [").append(item.getTitle());
            if (item.isCheckable()) b.append(item.isChecked() ? " checked" : " unchecked");
            if (!item.isEnabled()) b.append(" disabled");
            b.append(']');
        }
        return b.toString();
    }

    static String describe(Notification n) {
        Bundle e = n.extras;
        StringBuilder b = new StringBuilder();
        for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_SUB_TEXT}) {
            CharSequence s = e.getCharSequence(key);
            if (s != null) b.append(b.length() > 0 ? " | " : "").append(s);
        }
        if (e.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE)) b.append(" (progress)");
        else if (e.getInt(Notification.EXTRA_PROGRESS_MAX) > 0)
            b.append(" (").append(e.getInt(Notification.EXTRA_PROGRESS)).append('/').append(e.getInt(Notification.EXTRA_PROGRESS_MAX)).append(')');
        return b.toString();
    }

    /** Whether the notification sounds and vibrates when it is posted. */
    private static String alerts(Notification n) {
        boolean sound = (n.defaults & Notification.DEFAULT_SOUND) != 0 || n.sound != null;
        boolean vibrate = (n.defaults & Notification.DEFAULT_VIBRATE) != 0
                || n.vibrate != null && Arrays.stream(n.vibrate).anyMatch(ms -> ms > 0);
        return sound && vibrate ? " [sound, vibration]" : sound ? " [sound]" : vibrate ? " [vibration]" : " [silent]";
    }

    static String describe(Intent i) {
        StringBuilder b = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getComponent() != null) b.append(" component=").append(i.getComponent().flattenToShortString());
        if (i.getPackage() != null) b.append(" package=").append(i.getPackage());
        if (i.getType() != null) b.append(" type=").append(i.getType());
        if (i.getData() != null) b.append(" data=").append(i.getData());
        if (i.getCharSequenceExtra(Intent.EXTRA_TITLE) != null) b.append(" title=\"").append(i.getCharSequenceExtra(Intent.EXTRA_TITLE)).append('"');
        if (i.getCharSequenceExtra(Intent.EXTRA_TEXT) != null) b.append(" text=\"").append(i.getCharSequenceExtra(Intent.EXTRA_TEXT)).append('"');
        Parcelable stream = i.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) b.append(" stream=").append(stream);
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) b.append(" of {").append(describe(inner)).append('}');
        return b.toString();
    }
}
