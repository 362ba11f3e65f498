package britetia.goldentemplephotos;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MySingleton extends Application {

    //Instances
    private static MySingleton instance;
    private RequestQueue requestQueue;
    private static Context appContext;

    public MySingleton() {}

    //Private Constructor
    private MySingleton(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    //Gets the Queue
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Returns the shared instance, creating it and its Queue on first use.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    /**
     * Add a Request to the Queue
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
