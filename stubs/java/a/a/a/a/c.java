package a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for a RecyclerView animation adapter (its library is not served): like a_2, it hands
 * every call on to the adapter it wraps, and fades each row in as it binds.
 */
public class c extends a_2 {

    public c(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    protected void animate(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }
}
