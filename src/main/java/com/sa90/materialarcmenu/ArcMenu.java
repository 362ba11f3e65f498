package com.sa90.materialarcmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * A menu that holds its child views on a quarter arc around its own round toggle button. The
 * toggle sits in the bottom corner on the side that ArcPosition gives; closed, the children are
 * hidden.
 */
public class ArcMenu extends FrameLayout {

    private final Button toggleButton;
    private final ArcPosition position;
    private boolean open;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ArcMenu);
        position = ArcPosition.fromValue(
                array.getInt(R.styleable.ArcMenu_menu_position, ArcPosition.ARC_RIGHT.value));
        array.recycle();

        int size = (int) (56 * getResources().getDisplayMetrics().density);
        toggleButton = new Button(context);
        toggleButton.setLayoutParams(new LayoutParams(size, size));
        toggleButton.setBackgroundResource(R.drawable.arc_menu_toggle);
        toggleButton.setText("Menu");
        toggleButton.setTextSize(12);
        toggleButton.setPadding(0, 0, 0, 0);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added last, so it is drawn over the items.
        addView(toggleButton);
        showItems(false);
    }

    /**
     * Opens the menu when it is closed, and closes it when it is open.
     */
    public void toggleMenu() {
        open = !open;
        toggleButton.setText(open ? "Close" : "Menu");
        showItems(open);
    }

    /**
     * Whether the menu is open.
     */
    public boolean isMenuOpened() {
        return open;
    }

    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != toggleButton) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int toggleWidth = toggleButton.getMeasuredWidth();
        int toggleHeight = toggleButton.getMeasuredHeight();
        int centerX = position == ArcPosition.ARC_LEFT
                ? toggleWidth / 2 : (right - left) - toggleWidth / 2;
        int centerY = (bottom - top) - toggleHeight / 2;
        toggleButton.layout(centerX - toggleWidth / 2, centerY - toggleHeight / 2,
                centerX + toggleWidth / 2, centerY + toggleHeight / 2);

        int items = getChildCount() - 1;
        int radius = Math.min(right - left, bottom - top) - toggleWidth;
        for (int i = 0; i < items; i++) {
            View child = getChildAt(i);
            // From straight up to straight across, towards the middle of the screen.
            double angle = items == 1 ? 0 : Math.PI / 2 * i / (items - 1);
            int dx = (int) (radius * Math.sin(angle));
            int x = position == ArcPosition.ARC_LEFT ? centerX + dx : centerX - dx;
            int y = centerY - (int) (radius * Math.cos(angle));
            int halfWidth = child.getMeasuredWidth() / 2;
            int halfHeight = child.getMeasuredHeight() / 2;
            child.layout(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        }
    }
}
