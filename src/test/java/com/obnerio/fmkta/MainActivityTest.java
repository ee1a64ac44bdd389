/*
 * Drives MainActivity under Robolectric. It checks the settings screen filled from the "db"
 * preferences, then the chain of permission requests that ends by starting FloatingViewService and
 * adding its window. It also checks that choosing a sound saves and plays it, and that LogManager
 * writes one line per call. Each test builds its own activity from whatever preferences it wrote
 * first.
 */
package com.obnerio.fmkta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The settings screen, the permission flow, the alert sound and the log. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The cast holds because the manifest's application class is AppContext, whose onCreate has
     * already set the MAC fields.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @Test
    public void screenShowsSavedValuesOrDefaults() {
        app.getSharedPreferences("db", Context.MODE_PRIVATE).edit()
                .putString("NAME", "Lobby").putString("COMPANY", "42").putInt("sound", 2).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No address was saved, so the URL field shows the built-in default.
        assertEquals("www.panel.example", this.<EditText>view(activity, R.id.edit_url).getText().toString());
        assertEquals("Lobby", this.<EditText>view(activity, R.id.edit_name).getText().toString());
        assertEquals("42", this.<EditText>view(activity, R.id.edit_company).getText().toString());
        // The label shows the colon form of the MAC, not the digits-only one.
        assertEquals(app.macAddress, this.<TextView>view(activity, R.id.tv_mac).getText().toString());
        // A saved sound of 2 checks radio2; button n stands for sound n.
        assertEquals(R.id.radio2, this.<RadioGroup>view(activity, R.id.radioGroup).getCheckedRadioButtonId());
        // All display views and the progress overlay start as GONE, taking no space.
        assertEquals(View.GONE, view(activity, R.id.text_display).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.image_display_imageview).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.video_display_surfaceview).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.progressPanel).getVisibility());
    }

    @Test
    public void permissionFlowEndsWithTheFloatingView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);

        // storage: asked once; a denial goes on to the next step
        Intent storage = screen.getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, storage.getAction());
        // The storage request is made with request code 1024.
        assertEquals(1024, screen.getLastRequestedPermission().requestCode);
        screen.receiveResult(storage, Activity.RESULT_CANCELED, null);

        // overlay, then usage access, each answered by coming back
        Intent overlay = screen.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // No service is started while a settings step is still open.
        assertNull(shadowOf(app).getNextStartedService());
        screen.receiveResult(overlay, Activity.RESULT_CANCELED, null);
        Intent usage = screen.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        assertNull(shadowOf(app).getNextStartedService());
        screen.receiveResult(usage, Activity.RESULT_CANCELED, null);

        // The floating icon starts only after the usage access step has come back.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingViewService.class.getName(), started.getComponent().getClassName());
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        int windowsBefore = windows.getViews().size();
        // Creating the service adds exactly one window, and destroying it removes that window.
        ServiceController<FloatingViewService> service = Robolectric.buildService(FloatingViewService.class, started).create();
        assertEquals(windowsBefore + 1, windows.getViews().size());
        service.destroy();
        assertEquals(windowsBefore, windows.getViews().size());
    }

    @Test
    public void checkingASoundSavesAndPlaysIt() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // A 300 ms clip lets the shadow player start, since Robolectric decodes no media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Collects every player created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        this.<RadioButton>view(activity, R.id.radio3).performClick();

        assertEquals(3, app.getSharedPreferences("db", Context.MODE_PRIVATE).getInt("sound", 0));
        // One click creates exactly one player, and it plays sound3.
        assertEquals(1, players.size());
        assertEquals(R.raw.sound3, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
    }

    @Test
    public void logKeepsALinePerCall() throws Exception {
        new LogManager().Log("first", app);
        new LogManager().Log("second", app);

        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), LogManager.LOG_FILE).toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d first"));
        // The second call adds its own line and leaves the first line as it was.
        assertFalse(lines.get(1).contains("first"));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, int id) {
        // The generic return lets each caller choose the view type without a cast.
        return (T) activity.findViewById(id);
    }
}
