/*
 * Checks that pressing save registers the device with a panel server running as a separate Java
 * process. Each test resets the token answer, clears the server's device records and enables this
 * device's MAC. It then fills the form, presses save and waits for the toast. The device row, the
 * saved preferences and the HttpService start are then compared. Other tests cover a disabled
 * device, a wrong path, a closed port, a failed or unanswered token, and the first heartbeat.
 */
package com.obnerio.fmkta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Save registers the device with the panel server stand-in; HttpService's heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static Process panel;
    private static File data;
    /**
     * Host and port of the running server, as the server printed them.
     */
    private static String server;

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startPanelServer() throws Exception {
        data = Files.createTempDirectory("panel").toFile();
        // Runs a single Java source file as its own process; port 0 lets it take a free port, and
        // the data folder holds its files.
        panel = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/panel/PanelServer.java", "0", data.getPath())
                .redirectErrorStream(true).start();
        // The first output line ends with the server's host:port, the text after the last space.
        String line = new BufferedReader(new InputStreamReader(panel.getInputStream())).readLine();
        server = line.substring(line.lastIndexOf(' ') + 1);
    }

    @AfterClass
    public static void stopPanelServer() {
        panel.destroy();
    }

    @Before
    public void reset() throws Exception {
        // By default the token is answered at once and without an error.
        FirebaseMessaging.setTokenAnswer(null, true);
        // The devices file is removed so that device() reads only this test's row.
        Files.deleteIfExists(new File(data, "devices.tsv").toPath());
        enable(true);
    }

    @Test
    public void saveRegistersAnEnabledDevice() throws Exception {
        MainActivity activity = save(server);
        // The overlay shows while the request is in flight.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressPanel).getVisibility());

        assertEquals("Success!", awaitToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressPanel).getVisibility());
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The row is tab-separated: MAC, name, company, token and an empty error field; the & in
        // the company arrives unchanged.
        assertTrue(device().startsWith(app.macOnlyNum + "\tLobby 1\tA&B\t" + token + "\t\t"));
        SharedPreferences pref = app.getSharedPreferences("db", Context.MODE_PRIVATE);
        assertEquals(server, pref.getString("IP", null));
        assertEquals("Lobby 1", pref.getString("NAME", null));
        assertEquals("A&B", pref.getString("COMPANY", null));
        assertEquals(app.macOnlyNum, pref.getString("MAC", null));
        assertEquals(token, pref.getString("FCM", null));

        // The service starts one second after the success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HttpService.class.getName(), started.getComponent().getClassName());
        assertEquals(server, started.getStringExtra("IP"));
        assertEquals("Lobby 1", started.getStringExtra("NAME"));
        assertEquals("A&B", started.getStringExtra("COMPANY"));
        assertEquals(app.macOnlyNum, started.getStringExtra("MAC"));
        // FCM is true because a token was obtained.
        assertTrue(started.getBooleanExtra("FCM", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAnswersEachOtherOutcome() throws Exception {
        // enabled.txt is left empty, so this MAC is not listed.
        enable(false);
        MainActivity activity = save(server);
        assertEquals("Please enable this device before use.", awaitToast());
        assertFalse(activity.isFinishing());

        ShadowToast.reset();
        save(server + "/elsewhere");
        // A wrong path on the same server gives a toast with the bare status code.
        assertEquals("404", awaitToast());

        ShadowToast.reset();
        // Nothing listens on this port, so the connection fails.
        activity = save("127.0.0.1:" + freePort());
        assertTrue(awaitToast().startsWith("{\"ERROR\":IOException:"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressPanel).getVisibility());
        // No heartbeat service starts after a failure.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFailedTokenIsReportedAndTheDeviceStillRegisters() throws Exception {
        FirebaseMessaging.setTokenAnswer(new Exception("SERVICE_NOT_AVAILABLE"), true);
        save(server);

        assertEquals("Success!", awaitToast());
        // The token field stays empty and the error text fills the next field.
        assertTrue(device().startsWith(app.macOnlyNum + "\tLobby 1\tA&B\t\tSERVICE_NOT_AVAILABLE\t"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // FCM is false when no token was obtained.
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("FCM", true));
    }

    @Test
    public void anUnansweredTokenRequestRegistersAfterFiveSeconds() throws Exception {
        // The token request never answers; registration goes on after five seconds with both
        // fields empty, well within awaitToast's 15 s.
        FirebaseMessaging.setTokenAnswer(null, false);
        save(server);

        assertEquals("Success!", awaitToast());
        assertTrue(device().startsWith(app.macOnlyNum + "\tLobby 1\tA&B\t\t\t"));
    }

    @Test
    public void heartbeatReportsTheDeviceAtOnce() throws Exception {
        Intent intent = new Intent(app, HttpService.class)
                .putExtra("IP", server).putExtra("NAME", "Hall").putExtra("COMPANY", "7").putExtra("MAC", "A1B2C3");
        ServiceController<HttpService> service = Robolectric.buildService(HttpService.class, intent).create().startCommand(0, 1);
        File log = new File(app.getFilesDir(), LogManager.LOG_FILE);
        // The first report runs at once on the scheduler's own thread, so the test polls for up to
        // 10 s until the log file appears.
        for (long end = System.currentTimeMillis() + 10000; !log.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Destroying shuts down the scheduler before any second report.
        service.destroy();

        // A1B2C3 is not in enabled.txt; the server still records the row, and the log below is
        // expected to show 403.
        assertTrue(device().startsWith("A1B2C3\tHall\t7\t\t\t"));
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith(" updateTime 403"));
    }

    private MainActivity save(String address) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_url)).setText(address);
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Lobby 1");
        ((EditText) activity.findViewById(R.id.edit_company)).setText("A&B");
        activity.findViewById(R.id.savebtn).performClick();
        return activity;
    }

    private String awaitToast() throws InterruptedException {
        // Replies from background threads are posted to the main looper, so each poll also idles
        // it; the wait gives up after 15 s.
        for (long end = System.currentTimeMillis() + 15000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void enable(boolean enabled) throws Exception {
        // An empty file enables no device.
        Files.writeString(new File(data, "enabled.txt").toPath(), enabled ? app.macOnlyNum + "\n" : "");
    }

    private static String device() throws Exception {
        // Reads the first row only; each test starts with an empty file.
        return Files.readAllLines(new File(data, "devices.tsv").toPath()).get(0);
    }

    private static int freePort() throws Exception {
        // The socket is closed on return, so nothing listens on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
