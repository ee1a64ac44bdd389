/*
 * Sends push messages through the service that the manifest declares for MESSAGING_EVENT and
 * checks how MainActivity shows or hides its content. The content comes from files in the
 * uploadfile folder: the word file styles the text, and the photo and video files fill their
 * views. The tests also check the fallbacks for an unknown font, a transparent background and
 * missing files. A last test checks that a new token is stored.
 */
package com.obnerio.fmkta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A push message reaches FCMService, which tells MainActivity to show or hide the content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    /**
     * The folder in the app's files directory where the displayed content is read from.
     */
    private final File uploads = new File(app.getFilesDir(), "uploadfile");
    private MainActivity activity;

    @Before
    public void startScreen() {
        // The folder is made before the screen is built, so the tests can write into it.
        uploads.mkdirs();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void updateShowsTheContentAndCancelHidesIt() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Sound 1 is saved, so the push must play sound1.
        app.getSharedPreferences("db", Context.MODE_PRIVATE).edit().putInt("sound", 1).apply();
        // Each line holds text, text colour, size in sp, font name and background, split by ＠##＠;
        // the second line is the one expected on screen.
        words("Old＠##＠#000000＠##＠10＠##＠arial＠##＠#FFFFFF\nHello＠##＠#FF0000＠##＠24＠##＠Lobster Two＠##＠#0000FF\n");
        // A real PNG is copied in so the image view gets a decodable picture.
        try (InputStream icon = app.getResources().openRawResource(R.drawable.ic_launcher)) {
            Files.copy(icon, new File(uploads, "photoUpload.png").toPath());
        }
        File video = new File(uploads, "videoUpload.mp4");
        // Sixteen zero bytes are enough, because only the video path is checked, not playback.
        Files.write(video.toPath(), new byte[16]);

        push("update");

        TextView text = activity.findViewById(R.id.text_display);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Hello", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        // 24 sp is converted with the display density and compared to within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, app.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
        // The name with a space, "Lobster Two", maps to the lobstertwo font resource.
        assertSame(app.getResources().getFont(R.font.lobstertwo), text.getTypeface());
        assertEquals(Color.BLUE, ((ColorDrawable) text.getBackground()).getColor());
        ImageView image = activity.findViewById(R.id.image_display_imageview);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        VideoView videoView = activity.findViewById(R.id.video_display_surfaceview);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoURIString());
        assertEquals(1, players.size());
        assertEquals(R.raw.sound1, players.get(0).getSourceResId());

        push("cancel");

        // cancel hides the views with INVISIBLE, which keeps their space, unlike the GONE they
        // have at start.
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(View.INVISIBLE, videoView.getVisibility());
    }

    @Test
    public void unknownFontTransparentBackgroundAndMissingFiles() throws Exception {
        // A single line with no final newline is still read.
        words("Hi＠##＠#00FF00＠##＠12＠##＠No Such Font＠##＠transparent");

        push("update");

        TextView text = activity.findViewById(R.id.text_display);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Hi", text.getText().toString());
        // An unknown font name falls back to arial.
        assertSame(app.getResources().getFont(R.font.arial), text.getTypeface());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) text.getBackground()).getColor());
        // With no photo or video file, those views stay hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.image_display_imageview).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_display_surfaceview).getVisibility());

        new File(uploads, "wordFile.txt").delete();
        // With the word file gone, an update hides the text as well.
        push("update");
        assertEquals(View.INVISIBLE, text.getVisibility());
    }

    @Test
    public void aNewTokenIsSaved() {
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fresh-token");
        // An intent with the NEW_TOKEN action and a "token" extra is expected to reach onNewToken,
        // which stores the token under "FCM".
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);

        assertEquals("fresh-token", app.getSharedPreferences("db", Context.MODE_PRIVATE).getString("FCM", null));
    }

    private void words(String content) throws Exception {
        Files.writeString(new File(uploads, "wordFile.txt").toPath(), content);
    }

    // as the push service does: the app's service for MESSAGING_EVENT gets the message
    private void push(String data) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The class is taken from the manifest entry for MESSAGING_EVENT, so the test also checks
        // that wiring; asSubclass throws if it isn't an FCMService.
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(FCMService.class), intent.putExtra("data", data)).create().startCommand(0, 1);
        // The broadcast and the screen updates run on the main looper, and idling it lets them
        // finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
