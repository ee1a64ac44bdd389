/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Google's push service needs Google
 * Play services and Google's servers, which this build's machines lack). getToken() answers with
 * a token made once per process. Only a test's own call to setTokenAnswer can make it fail or
 * leave it unanswered.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = "stub-" + UUID.randomUUID();

    private static Exception failure;
    private static boolean answered = true;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // The task is already complete when returned, so listeners run at once; FCM's getToken
        // completes later, after reaching Google's servers.
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        if (!answered) {
            return source.getTask();
        }
        if (failure != null) {
            source.setException(failure);
        } else {
            source.setResult(TOKEN);
        }
        return source.getTask();
    }

    /** For tests: getToken() fails with failure (null: succeeds), or never answers. */
    public static void setTokenAnswer(Exception failure, boolean answered) {
        FirebaseMessaging.failure = failure;
        FirebaseMessaging.answered = answered;
    }
}
