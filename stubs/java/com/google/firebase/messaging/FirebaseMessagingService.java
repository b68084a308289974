// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a message sent to the app's service (action com.google.firebase.MESSAGING_EVENT, payload in the extras) reaches onMessageReceived on a worker thread; a new token (action com.google.firebase.messaging.NEW_TOKEN, extra "token") reaches onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each started intent in turn on this instance's one worker thread; any intent that does not
 * carry a new token becomes a data message whatever its action, where the real service sends
 * deleted-message and send events to their own callbacks.
 */
public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra("token"));
                    } else if (intent != null) {
                        Bundle extras = intent.getExtras();
                        onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
                    }
                } finally {
                    stopSelfResult(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
