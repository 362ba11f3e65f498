package britetia.goldentemplephotos;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stores the Google Firebase Cloud Messaging(FCM) registration token when it gets created
 * or refreshed.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService{
    @Override
    public void onTokenRefresh() {
        //Get the token
        String token = FirebaseInstanceId.getInstance().getToken();

        // Store in the Shared Preferences
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getString(R.string.FCM_TOKEN), token);
        editor.commit();

        //..Debug Purpose
        Log.d("REG_TOKEN", "Token refreshed");
    }
}
