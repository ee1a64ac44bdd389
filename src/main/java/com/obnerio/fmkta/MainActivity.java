/*
 * Runs the device setup screen. It walks the user through the storage, overlay and usage-access
 * grants before it starts FloatingViewService. It keeps the host, name, company and sound choice
 * in the "db" preferences and registers the device with the server. Saving fetches a Firebase
 * messaging token and races it against a five-second timer, so one registration POST is sent with
 * or without the token; a 200 reply starts HttpService and closes the task. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, shows or hides a text line, an image and a
 * looping video read from files under the app's uploadfile directory.
 */
package com.obnerio.fmkta;

import android.Manifest;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The click handler, the Firebase callbacks, the timer thread and updateDoBackgroundTask all run
 * against the same instance fields. The form values, the FCM flags and updateURL are shared state
 * among them, so any new caller must refresh IP, NAME and COMPANY before building a URL.
 */
public class MainActivity extends AppCompatActivity{

    /**
     * This is the action the receiver's IntentFilter matches in onCreate, so any component that
     * wants the display refreshed or cleared has to send an intent with exactly this action string
     * and a "data" extra.
     */
    public static final String BROADCAST_ACTION = "com.obnerio.fmkta";
    /**
     * This is the path segment placed between the host and updateTime.php in all three places the
     * registration URL is built, so changing it moves every request at once.
     */
    public static final String SERVER_ROOT = "panel2";
    /**
     * requestPermission reads this on API 23 and above to pick askPermission_KTA over
     * askPermission; with the value false as declared, the full three-step chain is the one that
     * runs.
     */
    public static final Boolean Is8386 = false;
    public static int OVERLAY_PERMISSION_REQ_CODE = 1;

    /**
     * These form fields are bound in findView and filled from preferences in setView; the save
     * handler reads them back into IP, NAME and COMPANY.
     */
    private EditText etURL, etName, etCompany;
    private Button btSave;
    private TextView tvMac;
    private RadioGroup radioGroup;

    private String TAG="MAIN";
    /**
     * The three display views start hidden in setView and become visible only when the receiver
     * gets an "update" and the matching file is found.
     */
    private TextView text_display;
    private ImageView ivDisplay; //可放圖片 gif 動畫圖
    private VideoView video_display; //可放視頻 MP4 MPEG...

    /**
     * These stay empty until the save button is pressed. The URL builders, the POST body in
     * updateDoBackgroundTask and startHttpService all read them, so those paths see the values
     * captured at the moment of the click, not the current text of the fields.
     */
    private String IP = "", NAME = "", COMPANY = "";
    /**
     * Every path that executes updateDoBackgroundTask assigns this just before the call, either in
     * the Firebase callback or in the timer thread, so its starting value does not reach the
     * server through the shown code.
     */
    private String updateURL = "https://updates.example/panel/updateTime.php";
    private AppContext application;

    /**
     * startUpdate resets this to empty and the Firebase success path fills it; startHttpService
     * only passes on whether it is non-empty, not the token itself.
     */
    private String fcmToken = "";
    /**
     * This is set once the Firebase task has answered and isFCMExpired once the timer gave up.
     * Both are read and written under the activity's monitor, so only one of the two paths goes on
     * to send the registration request.
     */
    private boolean isFCMResponsed = false;
    private boolean isFCMExpired = false;

    /**
     * Each flag records that its prompt has been shown once. After that the matching ask method
     * reports success, so a refusal lets the chain move on instead of prompting again on every
     * re-entry.
     */
    private boolean isAskedStorage = false;
    private boolean isAskedOverlay = false;
    private boolean isAskedAppUsage = false;
    MyBroadCastReceiver myBroadCastReceiver;

    Typeface typeface;

    /**
     * The save handler shows this panel and onPostExecute hides it, so it stays up for the whole
     * token wait plus the HTTP round trip.
     */
    private ProgressView progressPanel;

    /**
     * This receives the FCM outcome messages, the fetched token, the failure reason or the timeout
     * note, with this activity passed as the context.
     */
    private LogManager logManager = new LogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before findView, and the application cast must come before
        // setView, because setView reads macAddress from it and touches every bound view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        application = (AppContext) getApplication();
        findView();
        setView();
        // The receiver is registered here and unregistered in onDestroy, so broadcasts only update
        // the views while this activity exists. The permission flow starts afterward and may
        // launch other screens on top.
        myBroadCastReceiver = new MyBroadCastReceiver();
        registerReceiver(myBroadCastReceiver, new IntentFilter(BROADCAST_ACTION));
        requestPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; leaving it out would keep a receiver that
        // points at destroyed views.
        unregisterReceiver(myBroadCastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //Android 6.0 以上需先確認權限
    private void requestPermission() {
        // Runtime grants exist only from API 23, which is also the level Settings.canDrawOverlays
        // needs, so the whole ask chain is gated here. Both result callbacks call this method
        // again, which is how the chain resumes after each prompt.
        if(Build.VERSION.SDK_INT >=23){
            if(Is8386){
                askPermission_KTA();
            }else{
                askPermission();
            }

        }
        // Below API 23 the manifest permissions are granted at install and there is no prompt to
        // wait for, so the service starts at once.
        if(Build.VERSION.SDK_INT < 23){
            startService(new Intent(MainActivity.this, FloatingViewService.class));
        }
    }

    /**
     * Each step returns false after it launches a prompt, which stops the chain until a result
     * callback re-enters requestPermission. Example: with nothing granted, the first pass asks for
     * storage; the next asks for overlay; the next opens usage settings; the fourth finds all
     * three flags or grants and starts the service. Calling startService again on a running
     * service only delivers a new start command to it.
     */
    private void askPermission() {
        if (!askStoragePermission()) {
            return;
        }

        if (!askOverlayPermission()) {
            return;
        }

        if (!askUsageAccessPermission()) {
            return;
        }

        startService(new Intent(MainActivity.this, FloatingViewService.class));
    }

    /**
     * This path fires the storage request without waiting for its answer and starts the service
     * right away; the overlay and usage steps are skipped entirely.
     */
    private void askPermission_KTA() {
        askStoragePermission();

        startService(new Intent(MainActivity.this, FloatingViewService.class));
    }


    private boolean askStoragePermission(){
        // Managing ACTION_WRITE_EXTERNAL_STORAGE permission#
        int permission_WRITE = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both read and write must be granted for this step to pass; either one missing triggers a
        // request for both together.
        int permission_READ = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The isAskedStorage check means a refusal does not block the chain. On re-entry after the
        // dialog the condition is false, so true is returned even though the grant may still be
        // missing.
        if ((permission_WRITE != PackageManager.PERMISSION_GRANTED || permission_READ != PackageManager.PERMISSION_GRANTED) && !isAskedStorage) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // We don't have permission, so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    1024
            );
            isAskedStorage = true;
            return false;
        }
        return true;
    }

    /**
     * This returns true either when the overlay grant is present or when the settings screen has
     * already been opened once. A user who backs out without granting still lets the chain
     * continue to the usage step.
     */
    private boolean askOverlayPermission(){
        //draw over other apps permission#
        if (Settings.canDrawOverlays(this) || isAskedOverlay) {
            return true;
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // The request code is not examined in onActivityResult; any result re-runs
            // requestPermission, which is what moves the chain to its next step.
            startActivityForResult(intent, 2084);
            isAskedOverlay = true;
        }
        return false;
    }

    /**
     * The flag is checked first, so after one trip to the usage-access settings screen this step
     * passes without querying again.
     */
    private boolean askUsageAccessPermission(){
        if (isAskedAppUsage) {
            return true;
        }
        //取得使用統計權限
        UsageStatsManager manager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long currentTime = System.currentTimeMillis();
        // The query asks for daily buckets from time zero to now. Without usage access the service
        // returns an empty list, which the code treats as "not granted"; a device with access but
        // no recorded usage would also be sent to settings once.
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, currentTime);
        if (stats.isEmpty()) {
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 4096);
            isAskedAppUsage = true;
            return false;
        }
        return true;
    }

    /**
     * This must run before setView and before any display method, since every later method
     * dereferences these fields without a null check.
     */
    private void findView(){
        etURL = findViewById(R.id.edit_url);
        etName = findViewById(R.id.edit_name);
        etCompany = findViewById(R.id.edit_company);
        btSave = findViewById(R.id.savebtn);
        tvMac = findViewById(R.id.tv_mac);
        radioGroup = findViewById(R.id.radioGroup);

        //=============放各类型================
        text_display = findViewById(R.id.text_display);
        ivDisplay = findViewById(R.id.image_display_imageview);
        video_display = findViewById(R.id.video_display_surfaceview);
        progressPanel = findViewById(R.id.progressPanel);
    }

    private void setView(){
        // The host field falls back to a built-in default host string, while the name and company
        // fields fall back to empty on a fresh install.
        etURL.setText(getSharedPreferences("db", MODE_PRIVATE).getString("IP", "www.panel.example"));
        etName.setText(getSharedPreferences("db", MODE_PRIVATE).getString("NAME", ""));
        etCompany.setText(getSharedPreferences("db", MODE_PRIVATE).getString("COMPANY", ""));
        // The text shown here is macAddress, but the value saved and sent to the server is
        // macOnlyNum, a separate field of the application object.
        tvMac.setText(application.macAddress);

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field is copied into its shared field before anything async starts, so
                // edits made after the click do not affect the request in flight.
                IP = etURL.getText().toString();
                NAME = etName.getText().toString();
                COMPANY = etCompany.getText().toString();
                SharedPreferences pref = getSharedPreferences("db", MODE_PRIVATE);
                // Each key goes through its own editor and apply, so the four writes are queued
                // separately. Storing MAC here as well lets other components read the same
                // identifier from preferences.
                pref.edit().putString("IP", IP).apply();
                pref.edit().putString("NAME", NAME).apply();
                pref.edit().putString("COMPANY", COMPANY).apply();
                pref.edit().putString("MAC", application.macOnlyNum).apply();
                // Stopping a running HttpService first means the one started after a successful
                // registration begins fresh with the new IP, NAME, COMPANY and FCM extras.
                checkServiceExisted();
                // The progress panel is shown after the async work is queued; it is hidden again
                // only in onPostExecute.
                startUpdate();
                progressPanel.setVisibility(View.VISIBLE);
            }
        });

        // Stored values 0 to 3 map to the four buttons. Any other stored value leaves the group
        // with no button checked, and the default 0 selects the first button on a fresh install.
        switch (getSharedPreferences("db", MODE_PRIVATE).getInt("sound", 0)){
            case 0:
                radioGroup.check(R.id.radio0);
                break;
            case 1:
                radioGroup.check(R.id.radio1);
                break;
            case 2:
                radioGroup.check(R.id.radio2);
                break;
            case 3:
                radioGroup.check(R.id.radio3);
                break;
        }

        // The listener is attached only after the initial check above, so restoring the saved
        // choice neither rewrites the preference nor plays a sound. A real user tap does both.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // This preferences handle is taken once, when the anonymous listener is created, and
            // reused on every change.
            SharedPreferences pref = getSharedPreferences("db", MODE_PRIVATE);
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                Log.d("radioGroup", "checkedId:" + checkedId);
                switch (checkedId){
                    case R.id.radio0:
                        // The stored integer and the index passed to Utility.playSound are the
                        // same, so the preference read at start-up selects the button whose sound
                        // was last previewed.
                        pref.edit().putInt("sound", 0).apply();
                        Utility.playSound(MainActivity.this, 0);
                        break;
                    case R.id.radio1:
                        pref.edit().putInt("sound", 1).apply();
                        Utility.playSound(MainActivity.this, 1);
                        break;
                    case R.id.radio2:
                        pref.edit().putInt("sound", 2).apply();
                        Utility.playSound(MainActivity.this, 2);
                        break;
                    case R.id.radio3:
                        pref.edit().putInt("sound", 3).apply();
                        Utility.playSound(MainActivity.this, 3);
                        break;
                }
            }
        });

        // All three display surfaces start hidden; only an "update" broadcast with matching files
        // makes them visible.
        text_display.setVisibility(View.GONE);
        ivDisplay.setVisibility(View.GONE);
        video_display.setVisibility(View.GONE);

    }

    //網址參數需編碼，避免空白或 & 破壞網址
    static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Flow: reset the FCM flags, ask Firebase for the token, and start a five-second timer.
     * Whichever of the completion callback and the timer first takes the activity's monitor builds
     * updateURL and runs updateDoBackgroundTask; the other sees the flag it left and does nothing.
     */
    private void startUpdate(){
        // These three must be reset before the token request and the timer start. A second save
        // would otherwise see the expired or responded flags of the previous attempt and either
        // drop its callback or skip its timeout.
        fcmToken = "";
        isFCMResponsed = false;
        isFCMExpired = false;
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // The expired check and the responded flag are set in one critical section
                        // that matches the timer's, so they cannot both pass. If the timer already
                        // fired, this late answer is ignored entirely, even when it carries a
                        // token.
                        synchronized (MainActivity.this) {
                            if(isFCMExpired){
                                return;
                            }
                            isFCMResponsed = true;
                        }
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                            logManager.Log("Fetching FCM registration token failed " + task.getException() ,MainActivity.this);
                            updateURL = "http://" + IP + "/" + SERVER_ROOT + "/updateTime.php?name=" + encodeParam(NAME) + "&mac=" + application.macOnlyNum + "&com_id=" + encodeParam(COMPANY) + "&fcm_fail_reason=" + encodeParam(task.getException().getMessage());
                        }else{
                            // Get new FCM registration token
                            String token = task.getResult();
                            // The token is kept in fcmToken for startHttpService and also stored
                            // under the key FCM in the "db" preferences, where other components
                            // can read it.
                            fcmToken = token;
                            SharedPreferences pref = getSharedPreferences("db",MODE_PRIVATE);
                            pref.edit().putString("FCM", token).apply();
                            Log.d(TAG,"Token = "+ token);
                            logManager.Log("Fetching FCM token " + token, MainActivity.this);
                            // Only name, company and token pass through encodeParam; the host and
                            // macOnlyNum are concatenated as they are.
                            updateURL = "http://" + IP + "/" + SERVER_ROOT + "/updateTime.php?name=" + encodeParam(NAME) + "&mac=" + application.macOnlyNum + "&com_id=" + encodeParam(COMPANY) + "&fcm_token=" + encodeParam(token);
                        }
                        // This single execute serves both the success and the failure branch; it
                        // is reached only when this callback won the race against the timer.
                        new updateDoBackgroundTask().execute(updateURL);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // This listener sends nothing itself. The completion listener, which also
                        // runs for a failed task, is what starts the request; this one only marks
                        // the answer and sets updateURL.
                        isFCMResponsed = true;
                        updateURL = "http://" + IP + "/" + SERVER_ROOT + "/updateTime.php?name=" + encodeParam(NAME) + "&mac=" + application.macOnlyNum + "&com_id=" + encodeParam(COMPANY) + "&fcm_fail_reason=" + encodeParam(e.getMessage());
                    }
                });

        // The timer sleeps five seconds on its own thread, then takes the same monitor as the
        // completion callback. If no answer has arrived, it marks the attempt expired and
        // registers without any FCM parameter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    synchronized (MainActivity.this) {
                        if (!isFCMResponsed) {
                            isFCMExpired = true;
                            Log.e(TAG, "FCM Expired!!");
                            logManager.Log("FCM Expired!! " , MainActivity.this);
                            // This URL has neither fcm_token nor fcm_fail_reason, which is how the
                            // server can tell a timeout apart from a reported failure.
                            updateURL = "http://" + IP + "/" + SERVER_ROOT + "/updateTime.php?name=" + encodeParam(NAME) + "&mac=" + application.macOnlyNum + "&com_id=" + encodeParam(COMPANY);
                            new updateDoBackgroundTask().execute(updateURL);
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the thread without sending, so only a
                    // late Firebase answer could still register in that case.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The extras carry the values captured at save time. The service is started with the
     * application context, so it is not tied to this activity, which finishes right after this
     * call.
     */
    private void startHttpService(){
        Intent httpIntent = new Intent(getApplicationContext(), HttpService.class);
        //這裡可以放要給service看的參數
        httpIntent.putExtra("IP",IP);
        httpIntent.putExtra("NAME",NAME);
        httpIntent.putExtra("COMPANY",COMPANY);
        httpIntent.putExtra("MAC",application.macOnlyNum);
        // Only a boolean goes to the service: true when the Firebase success path filled fcmToken,
        // false after a failure or a timeout.
        httpIntent.putExtra("FCM",fcmToken != null && !fcmToken.isEmpty());
        startService(httpIntent);
    }

    /**
     * This starts FCMService with no extras, using the application context.
     */
    private void startFCMService(){
        Intent fcmIntent = new Intent(getApplicationContext(), FCMService.class);
        startService(fcmIntent);
    }

    /**
     * The loop checks every running service entry and stops FCMService if its class name matches.
     * From Android 8.0 the system list covers only the caller's own services, which is all this
     * check needs.
     */
    private void checkFCMServiceExisted(){
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> iter = list.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningServiceInfo info = iter.next();
            if (info.service.getClassName().equals(FCMService.class.getName())) {
                stopService(new Intent(this, FCMService.class));
                Log.d("Main","FCM Service has already existed.");
            }
        }
    }

    /**
     * A match stops HttpService so it can be started again later; if it is not running, nothing
     * happens and the save flow goes on.
     */
    private void checkServiceExisted(){
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> iter = list.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningServiceInfo info = iter.next();
            if (info.service.getClassName().equals(HttpService.class.getName())) {
                stopService(new Intent(this, HttpService.class));
                Log.d("Main","Http Service has already existed.");
            }
        }
    }

    //=============放各类型================
    //text_display filepath: textFile
    private void textDisplay() {
        // The view is made visible before the file is checked. If the file exists but parsing
        // fails, it stays visible showing whatever it showed before.
        text_display.setVisibility(View.VISIBLE);
        // Selection is what lets a TextView marquee scroll, in case the layout gives this view
        // marquee ellipsizing.
        text_display.setSelected(true);

        //check file exist.
        File textFile = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/uploadfile/wordFile.txt");
        if (textFile.exists()) {
            FileInputStream is;
            BufferedReader reader;
            try {
                is = new FileInputStream(textFile);
                reader = new BufferedReader(new InputStreamReader(is));
                String wordLine = "";
                String line = "";

                //只保留最後一行
                while ((line = reader.readLine()) != null) {
                    wordLine = line;
                }
                Log.d("textDisplay:", "" + wordLine);
                // The last line must hold five fields in this order: text, font colour, size, font
                // name and background colour. Example: "Hi" then "#FF0000", "24", "Lobster Two"
                // and "transparent", joined by the separator, shows red 24sp "Hi" in lobstertwo on
                // a clear background. Fewer fields throw before any style is applied.
                String[] splitLine = wordLine.split("＠##＠");
                String text = splitLine[0];
                String fontColor = splitLine[1];
                String fontSize = splitLine[2];
                String font = splitLine[3];
                String backColor = splitLine[4];

                // Color.parseColor accepts #RRGGBB, #AARRGGBB or one of the colour names it knows;
                // anything else throws, and the steps after this one are skipped.
                text_display.setTextColor(Color.parseColor(fontColor));
                // The size is read as a float in scaled pixels, the default unit of setTextSize; a
                // value such as "24.5" works, while text that is not a number throws
                // NumberFormatException.
                text_display.setTextSize(Float.valueOf(fontSize));

                // Normalising lets the server send the display form or the URL form of a family
                // name. Example: "Crimson Text" and "Crimson+Text" both become "crimsontext",
                // matching a case label.
                font = font.replace("+", "").replace(" ", "").toLowerCase();

                // Each label must equal the normalised name exactly; a name with a weight or style
                // suffix matches nothing and falls to the default.
                switch (font) {
                    case "allan":
                        // On API 26 and above the typeface comes from the res/font resource; below
                        // that it is loaded from an asset named font/<label>.ttf. Both copies must
                        // exist for a font to work on every device, and every case follows this
                        // pattern.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            typeface = getResources().getFont(R.font.allan);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/allan.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "allerta":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.allerta);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/allerta.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    // This is a distinct family from "allerta"; exact string matching keeps the
                    // two apart, so removing either case sends that name to the default.
                    case "allertastencil":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.allertastencil);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/allertastencil.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "amaranth":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.amaranth);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/amaranth.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "annieuseyourtelescope":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.annieuseyourtelescope);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/annieuseyourtelescope.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "anonymouspro":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.anonymouspro);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/anonymouspro.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "anton":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.anton);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/anton.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "architectsdaughter":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.architectsdaughter);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/architectsdaughter.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "arimo":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.arimo);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/arimo.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "artifika":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.artifika);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/artifika.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "arvo":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.arvo);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/arvo.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "asset":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.asset);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/asset.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "astloch":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.astloch);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/astloch.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "bangers":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.bangers);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/bangers.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "bentham":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.bentham);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/bentham.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "bevan":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.bevan);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/bevan.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "bigshotone":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.bigshotone);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/bigshotone.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "bowlbyone":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.bowlbyone);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/bowlbyone.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "bowlbyonesc":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.bowlbyonesc);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/bowlbyonesc.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "brawler":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.brawler);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/brawler.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "cabin":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.cabin);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/cabin.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "calligraffitti":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.calligraffitti);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/calligraffitti.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "cantarell":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.cantarell);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/cantarell.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "cardo":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.cardo);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/cardo.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "caudex":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.caudex);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/caudex.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "cherrycreamsoda":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.cherrycreamsoda);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/cherrycreamsoda.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "chewy":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.chewy);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/chewy.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "coda":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.coda);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/coda.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "comingsoon":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.comingsoon);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/comingsoon.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "copse":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.copse);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/copse.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "cousine":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.cousine);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/cousine.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "craftygirls":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.craftygirls);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/craftygirls.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "crimsontext":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.crimsontext);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/crimsontext.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "crushed":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.crushed);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/crushed.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "cuprum":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.cuprum);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/cuprum.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "damion":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.damion);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/damion.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "dancingscript":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.dancingscript);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/dancingscript.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "didactgothic":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.didactgothic);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/didactgothic.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "ebgaramond":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.ebgaramond);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/ebgaramond.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "expletussans":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.expletussans);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/expletussans.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "fontdinerswanky":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.fontdinerswanky);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/fontdinerswanky.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "forum":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.forum);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/forum.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "francoisone":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.francoisone);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/francoisone.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "geo":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.geo);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/geo.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "gruppo":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.gruppo);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/gruppo.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "hammersmithone":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.hammersmithone);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/hammersmithone.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "homemadeapple":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.homemadeapple);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/homemadeapple.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "inconsolata":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.inconsolata);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/inconsolata.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "indieflower":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.indieflower);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/indieflower.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "irishgrover":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.irishgrover);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/irishgrover.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "istokweb":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.istokweb);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/istokweb.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "josefinsans":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.josefinsans);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/josefinsans.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "josefinslab":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.josefinslab);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/josefinslab.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "judson":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.judson);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/judson.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "jura":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.jura);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/jura.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "justanotherhand":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.justanotherhand);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/justanotherhand.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "kameron":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.kameron);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/kameron.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "kenia":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.kenia);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/kenia.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "kranky":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.kranky);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/kranky.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "kreon":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.kreon);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/kreon.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "kristi":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.kristi);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/kristi.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "lato":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.lato);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/lato.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "lekton":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.lekton);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/lekton.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "limelight":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.limelight);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/limelight.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "lobster":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.lobster);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/lobster.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "lobstertwo":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.lobstertwo);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/lobstertwo.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "lora":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.lora);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/lora.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "luckiestguy":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.luckiestguy);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/luckiestguy.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "maidenorange":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.maidenorange);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/maidenorange.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "mako":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.mako);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/mako.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "mavenpro":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.mavenpro);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/mavenpro.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "merriweather":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.merriweather);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/merriweather.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "metrophobic":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.metrophobic);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/metrophobic.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "miltonian":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.miltonian);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/miltonian.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "miltoniantattoo":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.miltoniantattoo);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/miltoniantattoo.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "modernantiqua":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.modernantiqua);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/modernantiqua.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "molengo":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.molengo);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/molengo.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "mountainsofchristmas":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.mountainsofchristmas);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/mountainsofchristmas.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "neuton":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.neuton);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/neuton.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "newscycle":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.newscycle);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/newscycle.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "nixieone":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.nixieone);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/nixieone.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "nobile":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.nobile);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/nobile.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "novascript":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.novascript);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/novascript.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "orbitron":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.orbitron);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/orbitron.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "oswald":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.oswald);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/oswald.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "pacifico":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.pacifico);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/pacifico.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "patrickhand":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.patrickhand);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/patrickhand.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "paytoneone":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.paytoneone);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/paytoneone.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "permanentmarker":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.permanentmarker);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/permanentmarker.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "philosopher":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.philosopher);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/philosopher.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "play":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.play);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/play.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "playfairdisplay":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.playfairdisplay);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/playfairdisplay.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "podkova":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.podkova);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/podkova.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "puritan":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.puritan);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/puritan.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "quattrocento":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.quattrocento);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/quattrocento.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "quattrocentosans":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.quattrocentosans);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/quattrocentosans.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "radley":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.radley);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/radley.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "redressed":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.redressed);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/redressed.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "rocksalt":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.rocksalt);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/rocksalt.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "rokkitt":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.rokkitt);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/rokkitt.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "schoolbell":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.schoolbell);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/schoolbell.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "shanti":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.shanti);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/shanti.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "sigmarone":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.sigmarone);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/sigmarone.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "slackey":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.slackey);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/slackey.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "smythe":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.smythe);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/smythe.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "specialelite":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.specialelite);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/specialelite.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "stardosstencil":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.stardosstencil);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/stardosstencil.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "sunshiney":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.sunshiney);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/sunshiney.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "syncopate":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.syncopate);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/syncopate.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "tangerine":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.tangerine);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/tangerine.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "tenorsans":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.tenorsans);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/tenorsans.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "tinos":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.tinos);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/tinos.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "ultra":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.ultra);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/ultra.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "unkempt":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.unkempt);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/unkempt.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "varela":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.varela);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/varela.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "varelaround":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.varelaround);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/varelaround.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "vibur":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.vibur);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/vibur.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "vollkorn":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.vollkorn);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/vollkorn.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    // Digits survive the normalisation unchanged, so a name such as "VT323"
                    // reaches this label as "vt323".
                    case "vt323":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.vt323);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/vt323.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "wallpoet":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.wallpoet);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/wallpoet.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "walterturncoat":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.walterturncoat);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/walterturncoat.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "yanonekaffeesatz":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.yanonekaffeesatz);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/yanonekaffeesatz.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    case "yesevaone":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.yesevaone);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/yesevaone.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                    // Any name without a case, including an empty one, gets the arial typeface
                    // from the same resource or asset pair.
                    default:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = getResources().getFont(R.font.arial);
                        }else{
                            typeface = Typeface.createFromAsset(getAssets(), "font/arial.ttf");
                        }
                        text_display.setTypeface(typeface);
                        break;
                }

                // "transparent" is not a name Color.parseColor knows, so it is replaced by fully
                // transparent black in #AARRGGBB form before parsing.
                if (backColor.equals("transparent")) {
                    backColor = "#00000000";
                }
                // The text is set last, so a bad background colour leaves the old text on screen
                // with the new colour, size and font already applied.
                text_display.setBackgroundColor(Color.parseColor(backColor));
                text_display.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // A missing file hides the view but keeps its layout space, unlike the GONE used at
            // start-up.
            text_display.setVisibility(View.INVISIBLE);
        }
    }
    //imageView_display filepath: uploadfile, Name:photoUpload.*
    private void imageDisplay() {
        //check photoUpload. (with point) file exist.
        final File dir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/uploadfile");
        // Any extension matches, so the server can upload any image type under the base name
        // photoUpload. listFiles returns null when the folder is missing, which the check below
        // treats the same as no match.
        File[] foundImage = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("photoUpload.");
            }
        });
        if(foundImage != null && foundImage.length > 0){
            // File.listFiles gives no ordering guarantee, so when several photoUpload files exist,
            // which one is shown is not fixed.
            File imageFile = foundImage[0];
            if (imageFile.exists()) {
                ivDisplay.setVisibility(View.VISIBLE);

                // ImageView skips reloading when it is given the URI it already holds. A file
                // overwritten under the same name would otherwise keep showing the old picture.
                ivDisplay.setImageURI(null); //先清空，確保重新載入
                ivDisplay.setImageURI(Uri.fromFile(imageFile));

            }
        }else{
            // A missing folder or no matching file hides the image; a match that vanishes before
            // the exists check changes nothing.
            ivDisplay.setVisibility(View.INVISIBLE);
        }


    }
    //videoView_display filepath: uploadfile, Name:videoUpload.*
    private void videoDisplay() {
        //check videoUpload. (with point) file exist.
        final File dir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/uploadfile");
        // Same lookup as for images, with the base name videoUpload and any extension.
        File[] foundVideo = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("videoUpload.");
            }
        });

        if(foundVideo != null && foundVideo.length > 0) {
            File videoFile = foundVideo[0];
            if (videoFile.exists()) {
                video_display.setVisibility(View.VISIBLE);
                // The path string is parsed as a URI without a scheme, and visibility is set first
                // so the view is laid out and able to play.
                video_display.setVideoURI(Uri.parse(videoFile.getAbsolutePath())); //設置路徑
                // Once the media is prepared, playback starts and looping is turned on, so the
                // clip repeats until a "cancel" broadcast hides the view or a new "update"
                // replaces it.
                video_display.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mp) {
                                                            mp.start();//启动
                                                            mp.setLooping(true);//循环播放
                                                        }
                                                    }
                );
            }
        }else{
            video_display.setVisibility(View.INVISIBLE);
        }
    }

    private void audioDisplay() {
    }

    private void audioRecordDisplay() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results come back here regardless of request code or outcome. Calling
        // requestPermission again lets the ask chain move to its next step, since the asked flags
        // keep completed prompts from reopening.
        super.onActivityResult(requestCode, resultCode, data);
        requestPermission();
    }

    //使用者回覆權限請求後再檢查一次
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A storage dialog answer, granted or refused, re-enters the same chain as the settings
        // screens do, so the overlay step follows.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requestPermission();
    }

    /**
     * An inner class, so it touches the activity's views directly; onReceive runs on the main
     * thread, as registerReceiver without a handler delivers there.
     */
    class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing "data" extra leaves data null; the equals call then throws and the
                // catch swallows it, so nothing changes on screen.
                String data = intent.getStringExtra("data");
                Log.e("onReceive()","called "+data);
                System.out.println("onReceive() called "+data);
                // "cancel" hides all three views but keeps the files, so a later "update" shows
                // the same content again. Values other than these two are ignored.
                if(data.equals("cancel")){
                    text_display.setVisibility(View.INVISIBLE);
                    ivDisplay.setVisibility(View.INVISIBLE);
                    video_display.setVisibility(View.INVISIBLE);
                } else if (data.equals("update")){
                    // Each display method checks its own file, so one update can show text alone,
                    // image and video together, or any mix, depending on what is present.
                    textDisplay();
                    imageDisplay();
                    videoDisplay();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * The task takes the URL as its first parameter and returns a status word for onPostExecute:
     * "success", "unauthed", a bare HTTP status code, an error text or "fail".
     */
    private class updateDoBackgroundTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            // A new client is made for each run and its connection manager shut down in finally,
            // so no connection outlives the request whatever path returns.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(params[0]);
            try {
                String res = "";
                //設置httpRequest Header
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setHeader("Accept-Encoding", "application/json");
                httpPost.setHeader("Accept-Language", "en-US");

                //Post Data
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                // The form body repeats the name and MAC already in the query string.
                // UrlEncodedFormEntity encodes it, so non-ASCII names survive in the body.
                nameValuePair.add(new BasicNameValuePair("name", NAME));
                nameValuePair.add(new BasicNameValuePair("mac", application.macOnlyNum));

                //UrlEncodedFormEntity傳遞的中文轉碼, 英數則不會更動.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

                //Response
                HttpResponse response = httpClient.execute(httpPost);

                //(200)回傳正常processing
                if (response.getStatusLine().getStatusCode() == 200) {
                    // Only a 200 counts as success; any other 2xx reply is returned as its number
                    // and shown as a toast.
                    res = "success";
                } else if (response.getStatusLine().getStatusCode() == 403) {
                    // A 403 reply is mapped to "unauthed", which onPostExecute turns into a
                    // message asking that the device be enabled.
                    res = "unauthed";
                }else {
                    // Any other status is returned as its number, for example "500", and shown to
                    // the user as it is.
                    res = String.valueOf(response.getStatusLine().getStatusCode());//其餘狀況回傳
                }
                return res;

            } catch (ClientProtocolException e) {
                // ClientProtocolException extends IOException, so it has to be caught before the
                // IOException clause to get its own label.
                return "{\"ERROR\":ClientProtocolException:" + e.getMessage().toString() + "}";
            } catch (IOException e) {
                return "{\"ERROR\":IOException:" + e.getMessage().toString() + "}";
            } catch (Exception e) {
                // Any other exception yields "fail", which onPostExecute shows as a toast like any
                // unmatched result.
                e.printStackTrace();
                return "fail";
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(String s){
            super.onPostExecute(s);
            // Hiding runs on the main looper whatever the outcome, so the panel disappears on
            // success, refusal or error alike.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    progressPanel.setVisibility(View.GONE);
                }
            });
            // onPostExecute assumes the result is not null; every return in doInBackground yields
            // a string.
            if(s.equals("success")){
                Toast.makeText(MainActivity.this, "Success!", Toast.LENGTH_LONG).show();
                // The one-second delay keeps the success toast on screen before the task closes.
                // The service starts first, since finishAndRemoveTask ends this activity and
                // removes it from recents.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                startHttpService();
                                finishAndRemoveTask();
                            }
                        },
                        1000);
            } else if(s.equals("unauthed")){
                // On refusal the activity stays open, so the user can change the fields and press
                // save again, which runs a fresh startUpdate.
                Toast.makeText(MainActivity.this, "Please enable this device before use.", Toast.LENGTH_LONG).show();
            } else{
                // Error texts and bare status codes are shown as they are, so the toast shows the
                // raw exception message or code.
                Toast.makeText(MainActivity.this, s, Toast.LENGTH_LONG).show();
            }

        }
    }
}
