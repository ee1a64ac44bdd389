/*
 * Runs the app interactively under Robolectric for a person at a console. It reads commands line
 * by line, applies each to the current activity, then runs any started services and idles the main
 * looper. Toasts, played sounds, pending result requests and the view tree are printed, and the
 * screen is saved as a numbered PNG. Services are kept in a map by class name, so they are created
 * once, sent each later start and destroyed when stopped, the way Android handles started
 * services.
 */
package com.obnerio.fmkta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the app as Android's launcher would start it (the manifest's
 * Application, then the launcher activity), and runs the services that the app starts. Saves the
 * screen to target/screen-N.png and prints its views after each command read from standard input:
 *   type VIEW_ID TEXT | tap VIEW_ID | allow | deny (answer the screen the app opened for a result)
 *   push DATA (a push message, e.g. update or cancel) | wait SECONDS | quit
 * Not a test: surefire leaves it out by its name; README runs it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    /**
     * The manifest's application, already created by Robolectric before the test runs.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    /**
     * One controller per service class: created on the first start and removed when the service is
     * stopped.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Players created since the last screen was shown; show prints them and then clears the list.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    private Activity activity;
    /**
     * Number of the last screenshot saved; it grows by one with each screen.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // Robolectric decodes no media: every sound is a short clip that plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // Taken from the launcher intent, so the activity started is the one the manifest marks as
        // the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // setup runs the activity through create, start and resume, so it is visible before the
        // first screen is shown.
        activity = controller.setup().get();
        System.out.println("the app's files: " + app.getFilesDir());
        System.out.println("== start");
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reading stops at the end of input or at quit, and then the activity is taken down.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) {
                System.out.println("== " + line);
                try {
                    // A limit of 3 keeps the rest of the line as TEXT, so "type edit_name Lobby 1"
                    // splits into type, edit_name and "Lobby 1".
                    run(line.trim().split(" ", 3));
                } catch (RuntimeException e) {
                    System.out.println("not done: " + e);
                }
                show();
            }
        }
        controller.pause().stop().destroy();
    }

    private void run(String[] command) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        switch (command[0]) {
            case "type":
                ((TextView) view(command[1])).setText(command.length > 2 ? command[2] : "");
                break;
            case "tap":
                view(command[1]).performClick();
                break;
            case "allow":
            case "deny":
                // Takes the oldest request that is still unanswered; with none, nothing happens.
                ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult();
                if (asked == null) {
                    System.out.println("nothing to answer");
                    break;
                }
                boolean allow = command[0].equals("allow");
                // For a permission request the grant is recorded first, so the app's own
                // permission check then sees it as given.
                if (allow && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
                    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                screen.receiveResult(asked.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                break;
            case "push":
                Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                push.setClassName(app, app.getPackageManager().resolveService(push, 0).serviceInfo.name);
                // startService only records the intent; runServices later builds the service and
                // delivers the message to it.
                app.startService(push.putExtra("data", command.length > 1 ? command[1] : ""));
                break;
            case "wait":
                // SECONDS may be fractional, so 0.5 gives 500 ms.
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(command[1]) * 1000);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                    // Sleeping in real time lets background threads such as the heartbeat work,
                    // while the looper moves on by the same 50 ms so delayed posts come due.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    runServices();
                }
                break;
            default:
                System.out.println("commands: type VIEW_ID TEXT, tap VIEW_ID, allow, deny, push DATA, wait SECONDS, quit");
        }
        // Runs whatever the command posted before the screen is shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What Android does with the services that the app starts and stops
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        // Each start calls onStartCommand with its own intent; onCreate runs only on the first
        // start.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                System.out.println("service started: " + name);
                services.put(name, Robolectric.buildService((Class<Service>) Class.forName(name), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            // A stop for a service that was never started is ignored.
            ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                System.out.println("service stopped: " + intent.getComponent().getClassName());
                stopped.destroy();
            }
        }
    }

    private void show() throws Exception {
        // Services run first and then the looper, so their broadcasts and posts show on this
        // screen.
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // The reset makes each toast print only once.
            ShadowToast.reset();
        }
        for (ShadowMediaPlayer sound : sounds) {
            System.out.println("sound played: " + app.getResources().getResourceEntryName(sound.getSourceResId()));
        }
        sounds.clear();
        // A finishing screen is neither printed nor saved.
        if (activity.isFinishing()) {
            System.out.println("the screen closed");
            return;
        }
        // peek leaves the request pending, so a later allow or deny can still answer it.
        ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
        if (asked != null) {
            System.out.println("waiting for an answer (allow or deny): " + asked.intent.getAction());
        }
        print(activity.findViewById(android.R.id.content));
        View root = activity.getWindow().getDecorView();
        // The decor view's size follows the w411dp-h891dp qualifiers set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + (++screens) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getPath());
    }

    private void print(View view) {
        // Only views with an id are printed, and the content root itself is skipped.
        if (view.getId() > 0 && view.getId() != android.R.id.content) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String state = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
            String checked = view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() ? " [x]" : "";
            System.out.println(app.getResources().getResourceEntryName(view.getId()) + text + checked + state);
        }
        // Children of a GONE group are skipped, while those of an invisible group are still
        // printed.
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private View view(String idName) {
        // An unknown name gives id 0 and no view, and the resulting exception is printed as "not
        // done".
        return activity.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }
}
