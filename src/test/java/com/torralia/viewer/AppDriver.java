package com.torralia.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taltavik.rvs.viewer.Account;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.WifiSetup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the program under Robolectric as the system would: starts the activity that the manifest's
 * launcher intent names, lets the main looper run, starts each activity the program asks for and
 * stops the ones it leaves or finishes. An activity started for a result hands it back when it
 * finishes; a singleTask activity, or one started with FLAG_ACTIVITY_CLEAR_TOP, that is already
 * on the stack comes back to the top. Taps go to the showing dialog or the top window, by text.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The drivers of the process, whose screens a new process no longer has. */
    private static final List<AppDriver> RUNNING = new ArrayList<>();
    /** Activities started for a result: the request, with its code, and the activity to answer. */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private boolean allowPermissions;
    /** Intents for activities outside this program (system screens, other apps), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    /** The surfaces the system has made for shown surface views (a GL view makes its own). */
    private final Set<SurfaceHolder> surfaces = new HashSet<>();

    /** Makes the system permission prompt answer Allow, as a user who allows everything does. */
    public AppDriver allowPermissions() {
        allowPermissions = true;
        return this;
    }

    /**
     * Forgets what the program's process held in memory (its singletons), as a new process after the
     * old one was killed; what the program stored on disk and the stand-in servers keep stays.
     */
    public static void newProcess() {
        // the old process's screens go, and with them the worker threads they stop when destroyed
        for (AppDriver driver : RUNNING) {
            for (int i = driver.stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = driver.stack.get(i);
                try {
                    (i == driver.stack.size() - 1 ? c.pause().stop() : c).destroy();
                } catch (RuntimeException e) {
                    // already destroyed
                }
            }
        }
        RUNNING.clear();
        reset("com.torralia.viewer.MyViewerHelper", "mViewer", "mCameraInfos", "mContext", "mCameraInfoManager", "APP_FLAVOR", "FAQ_URL",
                "mSsids", "mSsidLicense", "mSsidMode");
        reset("com.taltavik.rvs.viewer.ui.ViewerInitHelper", "hasInit", "hasLogin", "hasLogout");
        reset("com.taltavik.rvs.viewer.Viewer", "sViewer");
        reset("com.torralia.viewer.sdkhelp.AtHomeHttp", "atHomeHttp");
        reset("com.torralia.viewer.login.UserInfo", "instance");
        reset("com.torralia.viewer.utils.ImageDownloader2", "instance");
        MyViewerHelper.deviceCacheMap.clear();
    }

    private static void reset(String className, String... fields) {
        try {
            Class<?> cls = Class.forName(className);
            for (String name : fields) {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password of the accounts the tests make. */
    public static final String PASSWORD = "secret1";

    /**
     * As a user with an account: registers it with the sign-in service, has another phone add the
     * given cameras to it (cid, password pairs; user admin), starts the program and logs in on the
     * login screen, which leads to the main screen.
     */
    public static AppDriver logIn(String email, Object... cameras) {
        Viewer.getViewer().getAccount().registerByEmail(email, PASSWORD);
        if (cameras.length > 0) {
            Account phone = new Account();
            phone.loginByEmail(email, PASSWORD);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < cameras.length; i += 2) {
                phone.addCid((Long) cameras[i], "admin", (String) cameras[i + 1], null);
            }
        }
        AppDriver app = new AppDriver().launch();
        // the start screen leaves once its own thread has fetched what it shows
        for (int i = 0; i < 50 && app.top().findViewById(R.id.emailaccount) == null; i++) {
            app.waitFor(Duration.ofMillis(100));
        }
        app.type(R.id.emailaccount, email).type(R.id.password, PASSWORD).tap(app.top().getString(R.string.login_btn));
        if (!(app.top() instanceof MainActivity)) {
            throw new IllegalStateException("the login led to " + app.top());
        }
        return app;
    }

    /** Starts the launcher activity and lets the program settle. */
    public AppDriver launch() {
        RUNNING.add(this);
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        // As on a phone, the Wi-Fi service reports its DHCP state (all zero when not connected).
        shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        // and its shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As when its process starts, the program's content providers come up before its first screen.
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The stand-in cameras in setup mode hear what the phone's speaker plays.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> WifiSetup.hear(pcm, track.getSampleRate()));
        // The phone's media player plays the app's sounds (a second each).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start(main, null);
        return settle();
    }

    /**
     * Puts the phone on the Wi-Fi network with this name, as the system's Wi-Fi settings would (the
     * network's gateway is this machine), and tells the program.
     */
    public AppDriver joinWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, low byte first
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return settle();
    }

    /** Lets the given time pass on the program's clock (timeouts, delayed work), then settles. */
    public AppDriver waitFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        return settle();
    }

    /** Runs the main looper and background work until no activity is started or finished for a while. */
    public AppDriver settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 30000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean changed = answerPermissionPrompt() | followStarts() | dropFinished()
                    | createSurfaces(top() == null ? null : top().getWindow().getDecorView());
            ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = background.getActiveCount() > 0 || !background.getQueue().isEmpty() || workersBusy();
            quiet = changed || busy ? 0 : quiet + 1;
            pause();
        }
        return this;
    }

    /** True while the program's own worker threads (HandlerThreads) still have work queued. */
    private static boolean workersBusy() {
        boolean busy = false;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            busy |= looper != Looper.getMainLooper() && !shadowOf(looper).isIdle();
        }
        return busy;
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void start(Intent intent, ShadowActivity.IntentForResult request) {
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                outside.add(intent);
                return;
            }
            intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (bringToTop(intent)) {
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class for " + intent, e);
        }
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        if (top != null && !top.get().isFinishing()) {
            top.stop();
        }
        stack.add(next);
        if (request != null && request.requestCode >= 0 && top != null) {
            requests.put(next.get(), request);
            callers.put(next.get(), top.get());
        }
    }

    /**
     * An activity of the intent's class already on the stack, singleTask or asked for with
     * CLEAR_TOP, comes back: the ones above it finish, and it gets the intent through onNewIntent
     * (a standard one under CLEAR_TOP finishes too and is started anew).
     */
    private boolean bringToTop(Intent intent) {
        ActivityInfo info;
        try {
            info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if (!singleTask && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return false;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().getClass().getName().equals(intent.getComponent().getClassName()) && !c.get().isFinishing()) {
                for (int j = i + 1; j < stack.size(); j++) {
                    stack.get(j).get().finish();
                }
                if (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    c.newIntent(intent);
                    return true;
                }
                c.get().finish();
                return false;
            }
        }
        return false;
    }

    private boolean followStarts() {
        boolean changed = false;
        for (int i = 0; i < stack.size(); i++) {
            Intent next;
            while ((next = shadowOf(stack.get(i).get()).getNextStartedActivity()) != null) {
                start(next, shadowOf(stack.get(i).get()).getNextStartedActivityForResult());
                changed = true;
            }
        }
        Intent fromApp;
        while ((fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(fromApp, null);
            changed = true;
        }
        return changed;
    }

    /** The system makes a surface for each shown surface view and tells its holder's callbacks. */
    private boolean createSurfaces(View v) {
        if (v == null || !v.isShown()) {
            return false;
        }
        boolean created = false;
        if (v instanceof SurfaceView && !(v instanceof GLSurfaceView) && surfaces.add(((SurfaceView) v).getHolder())) {
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(((SurfaceView) v).getHolder());
            }
            created = true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                created |= createSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
        return created;
    }

    /** The system's permission prompt: grants or denies what the top activity asked for. */
    private boolean answerPermissionPrompt() {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null || answered.contains(request)) {
            return false;
        }
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        if (allowPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private boolean dropFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                // broadcasts sent to its receivers before it unregisters them still reach them, as on a
                // phone, also those the worker threads send on (Robolectric would deliver them later)
                for (int round = 0; round < 50 && (round == 0 || workersBusy() || !shadowOf(Looper.getMainLooper()).isIdle()); round++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    pause();
                }
                c.pause().stop().destroy();
                stack.remove(i);
                Activity caller = callers.remove(c.get());
                ShadowActivity.IntentForResult request = requests.remove(c.get());
                if (caller != null && !caller.isFinishing()) {
                    shadowOf(caller).receiveResult(request.intent, shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                }
                if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    /** The activity on top, or null once the program has closed every screen. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The content of a popup window the top activity shows, or null. */
    public View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView().getContext() == top() ? popup.getContentView() : null;
    }

    private View window() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /** Clicks the first shown view in the dialog or the top window whose text is the given one. */
    public AppDriver tap(String text) {
        View v = find(popup(), text);
        if (v == null) {
            v = find(window(), text);
        }
        if (v == null) {
            throw new IllegalStateException("nothing shows \"" + text + "\"; shown: " + texts());
        }
        if (!v.isClickable() && v.getLabelFor() != View.NO_ID) {
            // the label of an icon (android:labelFor): a finger presses the icon, holds, lets go
            return press(((View) v.getParent()).findViewById(v.getLabelFor()));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                // a list row: the list reports the tap on the row
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return settle();
            }
            v = (View) v.getParent();
        }
        v.performClick();
        return settle();
    }

    /**
     * A finger on the view's middle: the window hands the touch to the view on top there; the
     * program runs while the finger stays, then it lifts.
     */
    public AppDriver press(View v) {
        // scrolled into sight first, as a user does
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        v.getRootView().dispatchTouchEvent(down);
        settle();
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        v.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        return settle();
    }

    /** Pulls the shown pull-to-refresh list down from its start and lets go. */
    public AppDriver pullDown() {
        PullToRefreshBase<?> list = find(window(), PullToRefreshBase.class);
        float pull = 200 * list.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, pull / 2},
                {MotionEvent.ACTION_MOVE, pull}, {MotionEvent.ACTION_UP, pull}}) {
            MotionEvent e = MotionEvent.obtain(t, t, (int) step[0], list.getWidth() / 2f, 10 + step[1], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        return settle();
    }

    private static <T> T find(View v, Class<T> type) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Types into the shown text field with the given id. */
    public AppDriver type(int id, String text) {
        TextView field = (TextView) findShown(window(), id);
        field.setText(text);
        return this;
    }

    /** Taps the view with the given text several times in quick succession, as a hidden setting asks. */
    public AppDriver tapQuickly(String text, int times) {
        View v = find(window(), text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        for (int i = 0; i < times; i++) {
            v.performClick();
        }
        return settle();
    }

    private static View findShown(View v, int id) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShown(g.getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Presses the Back key on the top activity. */
    public AppDriver back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** True for a view on screen: shown, and not squeezed to no width (a label that goes with a hidden icon). */
    private static boolean onScreen(View v) {
        return v != null && v.isShown() && !(v.isLaidOut() && v.getWidth() == 0);
    }

    private static View find(View v, String text) {
        if (!onScreen(v)) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts the dialog or the top window shows, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(popup(), out);
        collect(window(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!onScreen(v)) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) {
                t = ((TextView) v).getHint();
            }
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Writes a PNG of the top window, with the showing dialog drawn over it. */
    public void screenshot(String path) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
