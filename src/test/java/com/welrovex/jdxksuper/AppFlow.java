package com.welrovex.jdxksuper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.activity.GuideActivity;
import com.welrovex.jdxksuper.activity.LoginActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.widget.audio.JDXKMediaService;
import com.yanzhenjie.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app the way a user does, for tests (and StartApp). Every method runs on the test
 * thread, which Robolectric makes the main thread; Volley answers on its own threads and the app
 * posts them to the main looper, so waitFor idles that looper until a condition holds.
 * <ul>
 * <li>{@link #launchMain()}: launcher (IndexActivity) → privacy prompt accepted → storage
 * permission granted → 1 s → (first run: guide → login chooser → "随便看看") → MainActivity, with
 * the home tab's feed loaded from the backend stand-in.</li>
 * <li>{@link #loginAs(String, String)} / {@link #logout()}: the app's own login screen / the
 * app's own logout (and the stand-in's session ends).</li>
 * <li>{@link #start(Intent)} / {@link #start(Class)} / {@link #startNext(Activity, Class)}:
 * create, start and resume a screen the way the platform does for a startActivity call, with the
 * audio service bound.</li>
 * </ul>
 * The main looper's clock moves through {@link #advance(long)}, and has been seen to move a little
 * in other steps too: MainActivity's start work 1.5 s after it opens (version check with its
 * dialog, token refresh, profile and message count) runs once its clock is that far on, which may
 * be during a later wait, so the new-version prompt may show after a dialog a step opened (see
 * {@link #topDialog()}).
 * Call {@code TestBackend.start()} in {@code @BeforeClass} first. Never destroy MainActivity (its
 * onDestroy ends the process with System.exit), and don't rely on a fresh app: statics stay from
 * earlier tests in this JVM (preferences are new in each test).
 */
public final class AppFlow {

    /** Default time to wait for the stand-in's answers. */
    public static final long TIMEOUT_MS = 10000;

    /** The controllers of the last screens started here (a controller holds its activity). */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS =
            new LinkedHashMap<Activity, ActivityController<?>>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Activity, ActivityController<?>> eldest) {
                    return size() > 20;
                }
            };

    private static JDXKMediaService audioService;
    private static Application audioServiceApp;

    private AppFlow() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ------------------------------------------------------------------ waiting

    /** Runs what is due on the main looper now (messages, posted answers), without moving its clock. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Moves the main looper's clock on by ms, running what falls due (postDelayed work). */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles the main looper until condition holds or timeoutMs (real time) passes; returns whether
     * it holds. The clock of the main looper does not move (see advance).
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** waitFor with TIMEOUT_MS; fails with message when the condition never holds. */
    public static void await(String message, BooleanSupplier condition) {
        if (!waitFor(condition, TIMEOUT_MS)) {
            throw new AssertionError("timed out waiting for: " + message);
        }
    }

    /** Idles the main looper for ms of real time (lets requests whose end no view shows finish). */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /**
     * The value of the field name of target (private ones too, declared in its class or a
     * superclass): for waiting on an answer whose arrival no view shows.
     */
    public static Object field(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(target.getClass().getSimpleName() + " has no field " + name);
    }

    // ------------------------------------------------------------------ screens

    /**
     * Makes bindService hand the real JDXKMediaService's binder to the app (Robolectric otherwise
     * hands a null binder): one service per test's application, created on the first call, as the
     * platform keeps one running service. Done by every start method here; call it yourself only
     * when you build activities with Robolectric directly.
     */
    public static JDXKMediaService bindAudioService() {
        if (audioService == null || audioServiceApp != app()) {
            Intent intent = new Intent(app(), JDXKMediaService.class);
            audioService = Robolectric.buildService(JDXKMediaService.class, intent).create().get();
            audioServiceApp = app();
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), JDXKMediaService.class), audioService.onBind(intent));
        }
        return audioService;
    }

    /** Creates, starts and resumes the activity the intent names, with the audio service bound. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        bindAudioService();
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new AssertionError("the intent names no screen: " + intent);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(component.getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no class for " + component, e);
        }
    }

    /**
     * The controller of an activity started here (one of the last 20), to move it through its life (pause, stop,
     * restart...) as the platform would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controllerOf(T activity) {
        return (ActivityController<T>) CONTROLLERS.get(activity);
    }

    /** start(new Intent(app, type)). */
    public static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(app(), type));
    }

    /** The next screen the activity started (or null), taken from the record of started ones. */
    public static Intent nextStartedActivity(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The next screen any part of the app started (or null). */
    public static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Takes the next screen `from` started, checks that it is a `type` and starts it as the
     * platform would.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = nextStartedActivity(from);
        if (intent == null || intent.getComponent() == null
                || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return start(intent);
    }

    // ------------------------------------------------------------------ the app's start

    /** The manifest's launcher intent (IndexActivity). */
    public static Intent launcherIntent() {
        PackageManager pm = app().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) {
            throw new AssertionError("the manifest declares no launcher activity");
        }
        return intent;
    }

    /**
     * Starts the launcher and follows the app's start to MainActivity (see the class comment),
     * accepting the privacy prompt if it shows and granting storage if asked. Returns MainActivity
     * once the home tab's first page has loaded its feed from the stand-in.
     */
    public static MainActivity launchMain() {
        if (!UserSession.isLoggedIn()) {
            // The stand-in takes token-less requests as its latest session's: end it too.
            TestBackend.store().logout();
        }
        Activity index = openLauncher(launcherIntent());
        Intent next = nextStartedActivity(index);
        if (next != null && next.getComponent() != null
                && GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            GuideActivity guide = start(next);
            clickLastGuideStart(guide);
            LoginFirstActivity chooser = startNext(guide, LoginFirstActivity.class);
            chooser.findViewById(R.id.tv_login_first_see).performClick();
            next = nextStartedActivity(chooser);
        }
        if (next == null || next.getComponent() == null
                || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the start did not reach MainActivity but " + next);
        }
        MainActivity main = start(next);
        awaitHomeLoaded(main);
        return main;
    }

    /**
     * Starts IndexActivity with intent (launcherIntent(), perhaps with push extras), accepts the
     * privacy prompt if it shows, grants storage if asked and lets the 1 s delay run; returns the
     * launcher, whose next started activity (nextStartedActivity) is where the app went on.
     */
    public static Activity openLauncher(Intent intent) {
        Activity index = start(intent);
        acceptPrivacyIfShown();
        grantPermissionsIfAsked(index);
        advance(1000);
        return index;
    }

    /** Swipes the guide to its last page and clicks its start button (the only visible one). */
    private static void clickLastGuideStart(GuideActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.ag_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        List<View> found = new ArrayList<>();
        collectById(guide.getWindow().getDecorView(), R.id.igp_tv_start, found);
        for (View view : found) {
            if (view.getVisibility() == View.VISIBLE) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("the guide shows no start button");
    }

    /** Waits until the home tab's first page shows items from the stand-in. */
    public static void awaitHomeLoaded(MainActivity main) {
        await("the home feed", () -> {
            View feed = main.findViewById(R.id.listview);
            if (!(feed instanceof ListView)) {
                return false;
            }
            ListView list = (ListView) feed;
            return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0;
        });
    }

    /** Clicks the privacy prompt's agree button when the prompt is showing; true if it was. */
    public static boolean acceptPrivacyIfShown() {
        Dialog dialog = shownDialogWith(R.id.dp_tv_agree);
        if (dialog == null) {
            return false;
        }
        dialog.findViewById(R.id.dp_tv_agree).performClick();
        idle();
        return true;
    }

    /**
     * When `from` has started the permission screen, grants its permissions through the platform
     * (as the user's "allow") and lets it answer; true if it was asked.
     */
    public static boolean grantPermissionsIfAsked(Activity from) {
        return answerPermissionsIfAsked(from, true);
    }

    /**
     * When `from` has started the permission screen (next in the record of started activities),
     * answers the system's question: grant (permissions granted through the platform) or deny;
     * true if it was asked.
     */
    public static boolean answerPermissionsIfAsked(Activity from, boolean grant) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !PermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
            return false;
        }
        shadowOf(from).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        // The system's own permission screen, started by requestPermissions.
        Intent system = shadowOf(from).peekNextStartedActivity();
        if (system != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(system.getAction())) {
            shadowOf(from).getNextStartedActivity();
        }
        String[] permissions = next.getStringArrayExtra("permissions");
        int[] results = new int[permissions.length];
        if (grant) {
            shadowOf(app()).grantPermissions(permissions);
        } else {
            shadowOf(app()).denyPermissions(permissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        asking.onRequestPermissionsResult(1, permissions, results);
        idle();
        return true;
    }

    // ------------------------------------------------------------------ session

    /**
     * Logs in through the app's own login screen (LoginActivity: phone, password, "登录"); fails
     * with the toast's text when the login is refused.
     */
    public static void loginAs(String phone, String password) {
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        await("login as " + phone, () -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        if (!login.isFinishing()) {
            throw new AssertionError("login refused: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Logs out as the app's logout does (stored login cleared, every page told), and ends the
     * stand-in's session so requests count as logged out.
     */
    public static void logout() {
        UserSession.getInstance().clearLoginData();
        LoginActivity.sendBroadcast(app());
        TestBackend.store().logout();
        idle();
    }

    // ------------------------------------------------------------------ views

    /** The first view under root whose text contains text (visible ones only when visibleOnly). */
    public static View findViewByText(View root, String text, boolean visibleOnly) {
        if (visibleOnly && root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewByText(group.getChildAt(i), text, visibleOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest showing dialog other than the start's new-version prompt; fails when none shows. */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.version_title) == null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog is showing");
    }

    /** The showing dialog that holds a view with viewId, or null; later dialogs may cover it. */
    public static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void collectById(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectById(group.getChildAt(i), id, out);
            }
        }
    }
}
