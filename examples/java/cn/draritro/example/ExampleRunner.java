/*
 * Drives ExampleApplication and ExampleActivity under Robolectric from lines on standard input,
 * while PlatformServer listens on a fixed port for the game's requests. main either relaunches
 * itself in a separate JVM or starts the server and runs the single test, session, through
 * JUnitCore. session keeps a stack of ActivityControllers with the top one first, and after each
 * command it calls settle. settle advances the main looper with real time and uses launchAndClose
 * to push newly started activities and pop finished ones. command reads the screen through
 * topWindow, which prefers the newest showing dialog of the top activity.
 */
package cn.draritro.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.draritro.stubserver.PlatformServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The host of the example game (README, "Start"): starts the platform server stand-in on loopback
 * and runs ExampleApplication and ExampleActivity under Robolectric, standing in for the screen and
 * the touch with lines read from standard input:
 * a button's name presses it; "tap TEXT" clicks the view showing TEXT in the top-most dialog or
 * activity; "type TEXT" fills the next empty input field; "screen" prints what is on screen;
 * "shot FILE.png" saves a picture of it; "back" presses the back key; "quit", or the end of the
 * input, ends. A runtime permission request shows as a system prompt answered with "tap Allow"
 * or "tap Deny".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRunner {

    /**
     * Fixed, not chosen freely, because the game's host setting must point at it; if it is taken,
     * main ends with status 1.
     */
    static final int PORT = 18080;

    public static void main(String[] args) throws Exception {
        if (ExampleRunner.class.getClassLoader() instanceof URLClassLoader) {
            // started by exec:java inside Maven: the game runs in a JVM of its own, as on a device
            // (an uncaught exception reaches the default handler), on Maven's own standard input,
            // so that its end ends the session as "quit" does
            StringBuilder classpath = new StringBuilder();
            // Each class path URL becomes a file path preceded by the platform separator;
            // substring(1) below drops the first one.
            for (URL url : ((URLClassLoader) ExampleRunner.class.getClassLoader()).getURLs()) {
                classpath.append(File.pathSeparator).append(new File(url.toURI()));
            }
            List<String> command = new ArrayList<>(Arrays.asList(
                    new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classpath.substring(1)));
            if (System.getProperty("robolectric.logging") != null) {
                // Inserted at index 1, after the java executable and before -cp, so the child JVM
                // gets the same logging property.
                command.add(1, "-Drobolectric.logging=" + System.getProperty("robolectric.logging"));
            }
            command.add(ExampleRunner.class.getName());
            // inheritIO shares this process's standard input and output with the child, and the
            // child's exit status becomes this process's.
            System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
        }
        // Set before JUnitCore starts the Robolectric runner, which reads it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        PlatformServer server;
        try {
            server = PlatformServer.start(PORT);
        } catch (BindException e) {
            // the game's fuse_cfg.properties names this port; a test run uses it too
            System.out.println("port " + PORT + " is in use (another example run or the tests?)");
            System.exit(1);
            // Without this return, the compiler would reject server as possibly unassigned at its
            // next use.
            return;
        }
        System.out.println("platform server stand-in on " + server.url());
        // Blocks until the session test ends; the server is stopped only afterwards, so it stays
        // up for every request the game makes.
        boolean ok = run();
        server.stop();
        System.exit(ok ? 0 : 1);
    }

    /** Runs this class under Robolectric. */
    private static boolean run() {
        // JUnitCore honours RunWith, so Robolectric loads the application and runs session; each
        // failure prints its stack trace and makes the exit status 1.
        Result result = JUnitCore.runClasses(ExampleRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        return result.wasSuccessful();
    }

    /**
     * Controllers of the open activities with the newest at the head: push and peek act on the
     * top, and getLast gives the first one, ExampleActivity.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * How many toasts settle has printed so far; it is compared with ShadowToast's running count
     * so that only new toasts print.
     */
    private int toastsShown;
    /**
     * The real time up to which the main looper's clock was last advanced.
     */
    private long clock = System.currentTimeMillis();

    @Test
    public void session() throws Exception {
        // setup takes the activity through create, start and resume, as a launch would; settle
        // then lets init and its callbacks run before the first command is read.
        activities.push(Robolectric.buildActivity(ExampleActivity.class).setup());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Ends when no activity is left, for example after onExit finishes the game, or at the end
        // of input; blank lines are skipped and every other line is echoed before it runs.
        while (!activities.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            command(line);
            settle();
        }
        if (activities.isEmpty()) {
            System.out.println("(the game has ended)");
        } else {
            // Only the top activity is still resumed; the ones under it were paused when they were
            // covered, so they need only stop and destroy.
            activities.pop().pause().stop().destroy();
            while (!activities.isEmpty()) {
                activities.pop().stop().destroy();
            }
        }
        // Runs whatever the teardown posted to the main looper before the test returns.
        shadowOf(getMainLooper()).idle();
    }

    private void command(String line) throws Exception {
        // Taken before the command runs, so every branch except a plain button name acts on the
        // same dialog or activity.
        View window = topWindow();
        if (line.equals("screen")) {
            System.out.println(topName());
            List<String> out = new ArrayList<>();
            describe(window, out);
            String[] asked = askedPermissions();
            if (asked != null) {
                out.add("[system prompt] allow " + Arrays.toString(asked) + "?  [Allow] [Deny]");
            }
            // the buttons in a row, as they would sit on a game's screen
            StringBuilder row = new StringBuilder();
            for (String s : out) {
                // Bracketed entries other than checkboxes and the permission prompt are clickable
                // labels, packed into rows of about 100 characters. For example, after row "
                // [login]" (9 characters), "[reLogin]" still fits and the row becomes "  [login]
                // [reLogin]". A plain entry first flushes the row and then prints on its own line.
                if (s.startsWith("[") && !s.startsWith("[ ]") && !s.startsWith("[x]") && !s.startsWith("[system")) {
                    if (row.length() + s.length() > 100) {
                        System.out.println(row);
                        row.setLength(0);
                    }
                    row.append(row.length() > 0 ? " " : "  ").append(s);
                } else {
                    if (row.length() > 0) {
                        System.out.println(row);
                        row.setLength(0);
                    }
                    System.out.println("  " + s);
                }
            }
            if (row.length() > 0) {
                System.out.println(row);
            }
        } else if (line.startsWith("tap ")) {
            String text = line.substring(4).trim();
            // Allow and Deny answer the system prompt only while a request is pending; otherwise
            // they are matched like any other text.
            if (askedPermissions() != null && (text.equals("Allow") || text.equals("Deny"))) {
                answerPermissions(text.equals("Allow"));
                return;
            }
            // An exact match anywhere in the window wins over a substring match, so "tap OK" picks
            // a view reading exactly OK before a longer text that contains OK.
            View view = find(window, text, true);
            if (view == null) {
                view = find(window, text, false);
            }
            // A matched label is often a TextView inside a clickable layout, so the walk climbs to
            // the nearest clickable ancestor and stops at the root view.
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view == null) {
                System.out.println("(nothing shows \"" + text + "\")");
            } else {
                view.performClick();
            }
        } else if (line.startsWith("type ")) {
            EditText field = emptyField(window);
            if (field == null) {
                System.out.println("(no empty input field)");
            } else {
                // Repeated type lines fill successive empty fields in tree order, since a filled
                // field no longer counts as empty.
                field.setText(line.substring(5).trim());
            }
        } else if (line.equals("back")) {
            // A showing dialog of the top activity takes the back key before the activity does.
            Dialog dialog = topDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                activities.peek().get().onBackPressed();
            }
        } else if (line.startsWith("shot ")) {
            File file = new File(line.substring(5).trim());
            // Width and height are at least 1 because Bitmap.createBitmap rejects a zero size,
            // which a window that has not been laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(saved " + file.getAbsolutePath() + ")");
        } else {
            // A bare name is looked up only in the bottom activity, which holds the SDK buttons,
            // so they stay reachable while another activity or a dialog is on top; only an exact
            // match that is a Button is clicked.
            View button = find(activities.getLast().get().getWindow().getDecorView(), line, true);
            if (button instanceof Button) {
                button.performClick();
            } else {
                System.out.println("(no button \"" + line + "\"; or: tap TEXT, type TEXT, back, screen, shot FILE.png, quit)");
            }
        }
    }

    /**
     * Lets the app run as a device would between two touches: the main looper's clock follows the
     * real time, activities started meanwhile are launched, finished ones closed, toasts printed;
     * until nothing has happened on the main looper for a second (at most 20 s).
     */
    private void settle() throws InterruptedException {
        // The 20 s cap ends settling even if the app never goes quiet; quietSince moves forward
        // whenever a pass sees work.
        long end = System.currentTimeMillis() + 20_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            // Checked before advancing: tasks already due mean this pass does work.
            boolean busy = !shadowOf(getMainLooper()).isIdle();
            // Advances the looper by the real time since the last pass, so a task posted with a
            // 500 ms delay runs about 500 ms later in real time; max keeps the step from going
            // negative.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            busy |= launchAndClose();
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            // Passes run about 100 ms apart, so roughly ten quiet passes in a row end settling.
            Thread.sleep(100);
        }
    }

    private boolean launchAndClose() {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every intent started since the last pass, in start order.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            Class<? extends Activity> cls = activityClass(intent);
            if (cls == null) {
                // a permission request shows as the system prompt (screen)
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    System.out.println("(opens outside the game: " + intent + ")");
                }
                continue;
            }
            // The covered activity is paused but not stopped, which is why session's teardown
            // stops the lower ones without pausing them.
            activities.peek().pause();
            activities.push(Robolectric.buildActivity(cls, intent).setup());
            System.out.println("(activity " + cls.getSimpleName() + ")");
        }
        // Finished activities are closed from the top down, and each newly exposed one is resumed;
        // a finished activity under a live one stays until it reaches the top.
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            changed = true;
            System.out.println("(" + activities.peek().get().getClass().getSimpleName() + " finished)");
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().resume();
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** the decor view of the top-most showing dialog, else of the top activity */
    private View topWindow() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activities.peek().get().getWindow().getDecorView();
    }

    /** the last shown dialog still showing over the top activity */
    private Dialog topDialog() {
        // Walks from the newest shown dialog backwards, unwrapping ContextWrapper layers to find
        // the owning Activity, so a dialog built on a wrapped context still counts. Dialogs of
        // covered activities are skipped; one with no Activity in its context chain counts
        // whatever is on top.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (context == activities.peek().get() || !(context instanceof Activity))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private String topName() {
        // Gives, for example, "[dialog AlertDialog over ExampleActivity]" while a dialog shows,
        // else "[ExampleActivity]".
        Dialog dialog = topDialog();
        return "[" + (dialog != null ? "dialog " + dialog.getClass().getSimpleName() + " over " : "")
                + activities.peek().get().getClass().getSimpleName() + "]";
    }

    /**
     * Appends one line per visible view in preorder and skips invisible or gone views together
     * with their children. EditText and CompoundButton are tested before TextView because both are
     * TextViews. A field shows its text in braces or its hint in parentheses, a checkbox shows [x]
     * or [ ], and a Button or clickable text shows in brackets, which screen later packs into
     * rows.
     */
    private static void describe(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.add("{" + (field.getText().length() > 0 ? field.getText() : "(" + field.getHint() + ")") + "}");
        } else if (view instanceof CompoundButton) {
            out.add("[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.add(view instanceof Button || view.isClickable() ? "[" + text + "]" : text.toString());
            }
        } else if (view instanceof WebView) {
            out.add("(web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.add("(image)");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** the first shown view whose text is (or, not exact, contains) text */
    private static View find(View view, String text, boolean exact) {
        // Depth-first preorder on the trimmed shown text, so the first match in layout order wins
        // and hidden subtrees are never searched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString().trim();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same preorder walk as find; returns the first visible EditText with no text, even one
     * showing a hint.
     */
    private static EditText emptyField(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = emptyField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the permissions the top activity asks for and the system has not answered yet, else null */
    private String[] askedPermissions() {
        // getLastRequestedPermission keeps returning a request after it has been answered; the
        // answered list is what stops the prompt from showing again.
        ShadowActivity.PermissionsRequest request = shadowOf(activities.peek().get()).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request.requestedPermissions;
    }

    /**
     * Requests already answered through answerPermissions; one is added per answer and none is
     * ever removed.
     */
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    /** the system's answer to a permission request */
    private void answerPermissions(boolean allow) {
        // Called only while askedPermissions is non-null, so a request exists. Every requested
        // permission gets the same result; on Allow they are also granted to the application so
        // that later permission checks pass. The result then reaches the activity's
        // onRequestPermissionsResult, as a device would deliver it.
        Activity activity = activities.peek().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
