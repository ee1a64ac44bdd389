/*
 * Reports the device to the server on a repeating schedule. The address, name, MAC and company
 * come from the start intent, and each report is a POST to updateTime.php on a single background
 * thread. The status code or the failure is appended to the log file. A new start replaces the
 * running schedule, and destroying the service stops it.
 */
package com.obnerio.fmkta;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

//每分鐘向伺服器回報一次, 讓裝置保持在線上
public class HttpService extends Service {

    public static final long INTERVAL_SECONDS = 60;

    private ScheduledExecutorService scheduler;
    private LogManager logManager = new LogManager();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Name and company are passed through encodeParam; the MAC is appended as it is given.
        final String updateURL = "http://" + intent.getStringExtra("IP") + "/" + MainActivity.SERVER_ROOT
                + "/updateTime.php?name=" + MainActivity.encodeParam(intent.getStringExtra("NAME"))
                + "&mac=" + intent.getStringExtra("MAC")
                + "&com_id=" + MainActivity.encodeParam(intent.getStringExtra("COMPANY"));
        // A repeated start cancels the previous loop, so only one loop runs and it uses the newest
        // extras.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 sends the first report at once. With a fixed delay, the next
        // report starts 60 s after the previous one has finished, so slow replies never overlap.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse response = httpClient.execute(new HttpPost(updateURL));
                    logManager.Log("updateTime " + response.getStatusLine().getStatusCode(), HttpService.this);
                } catch (Exception e) {
                    logManager.Log("updateTime failed " + e, HttpService.this);
                } finally {
                    // A new client is made and shut down on each run, so no connection is kept
                    // between reports.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
        // If the process is killed, Android restarts the service with this same intent, so the URL
        // can be built again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scheduler.shutdownNow();
    }
}
