package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (its token comes from Google's servers through Play
 * services, which can't be had here): it holds the token last delivered to
 * FirebaseInstanceIdService.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private volatile String token;

    /**
     * The shared instance.
     */
    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * The current registration token, or null before one was delivered.
     */
    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}
