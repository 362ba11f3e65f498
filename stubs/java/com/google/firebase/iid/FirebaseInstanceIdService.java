package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's token service (in no served package; the token comes from Google's
 * servers): an Intent that carries a new token in its "token" extra makes it the current token
 * and calls onTokenRefresh().
 */
public abstract class FirebaseInstanceIdService extends Service {

    public static final String EXTRA_TOKEN = "token";

    /**
     * Called when the token is created or refreshed.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            FirebaseInstanceId.getInstance().setToken(intent.getStringExtra(EXTRA_TOKEN));
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
