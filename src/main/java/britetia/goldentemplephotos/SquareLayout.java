/*
 * A RelativeLayout whose height always follows its measured width, so it lays out as a square; all
 * constructors pass straight through to the superclass.
 */
package britetia.goldentemplephotos;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reusing the width spec for the height means the parent's width constraint governs both
     * sides; for example, an exact 320 px width also yields a 320 px height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // making the height same as the width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
