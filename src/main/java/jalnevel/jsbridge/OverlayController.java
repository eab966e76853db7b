/*
 * Manages a floating window that holds a WebView inside a FrameLayout, sized by a scale that maps
 * a 720x1280 design layout onto the real screen. The constructor measures the full display, picks
 * the scale and builds the views; the task classes in this package then read and change container,
 * webView, touchRegion and touchHandler. touchRegion is one shared Region object that touchHandler
 * copies into the window's touchable area. DragTouchListener moves the window across the screen
 * when dragged, except for touches that begin inside an enabled scroll range.
 */
package jalnevel.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.tencent.mars.ilink.xlog.Log;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class OverlayController {
    public final Context context;
    public final WindowManager windowManager;
    public FrameLayout container;
    public WebView webView;
    public RegionInvocationHandler touchHandler;
    /**
     * Kept as one final instance so that updates made by the region tasks reach touchHandler,
     * which holds this same object.
     */
    public final Region touchRegion = new Region();
    /**
     * Multiplies design units into pixels for window sizes, touch rectangles and scroll ranges.
     */
    public final float scale;

    /**
     * Full display size from getRealMetrics, used to keep a dragged window on screen.
     */
    public final int screenWidth;
    public final int screenHeight;
    public DragTouchListener touchListener;

    public Stack<Rect> rectStack = new Stack<>();
    public OverlayController(Context context) {
        this.context = context;
        this.windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Orientation-independent: the short side is compared as width and the long side as
        // height.
        float windowWidth = Math.min(screenWidth, screenHeight);
        float windowHeight = Math.max(screenWidth, screenHeight);
        // On a 1080x2400 screen the ratio 0.45 is at most 0.5625, so scale = 1080/720 = 1.5; on
        // 1600x2560 the ratio 0.625 is above it, so scale = 2560/1280 = 2.0.
        if (windowWidth/windowHeight <= 9f/16) {
            scale = windowWidth / 720;
        } else {
            scale = windowHeight / 1280;
        }
        Log.d("JalneVelLive", "LiveControllerView  mWindowWidth: "+screenWidth+" mWindowHeight: "+screenHeight+"  mScale: "+scale);
        this.initViews();
    }

    public final void initViews() {
        this.container = new FrameLayout(this.context);
        this.webView = new WebView(this.context);
        // -1 is MATCH_PARENT, so the WebView fills the container.
        this.container.addView(this.webView, new FrameLayout.LayoutParams(-1, -1));
        // setInitialScale takes a percentage, so a scale of 1.5 starts the page at 150%.
        this.webView.setInitialScale((int)(100.0f * this.scale));
        final WebSettings settings = this.webView.getSettings();
        // Fixing text zoom at 100 keeps the system font size from resizing page text on top of the
        // scale.
        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        this.touchHandler = new RegionInvocationHandler();
    }

    /**
     * Replaces the whole flags value rather than adding bits; context must be an Activity and the
     * container must already carry WindowManager.LayoutParams.
     */
    public void setWindowFlags(final int flags) {
        if (this.context == null || this.container == null) {
            return;
        }
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ViewGroup.LayoutParams layoutParams = OverlayController.this.container.getLayoutParams();
                ((WindowManager.LayoutParams)layoutParams).flags = flags;
                OverlayController.this.windowManager.updateViewLayout(OverlayController.this.container, layoutParams);
            }
        });
    }

    /**
     * Scales rect in place, so the caller's Rect is changed, and needs touchListener to be set
     * before the UI thread runs the update.
     */
    public final void enableScroll(final boolean enable, @Nullable final Rect rect) {
        if (this.context == null || this.container == null) {
            return;
        }
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable && rect != null) {
                    // The Rect fields are ints, so each product is truncated: left 10 at scale 1.5
                    // becomes 15.
                    rect.left *= scale;
                    rect.top *= scale;
                    rect.right *= scale;
                    rect.bottom *= scale;
                    Log.d("JalneVelLive", "enableScroll range: " + rect.toString());
                    // Stores a copy, so later changes to the caller's rect do not move the range.
                    touchListener.scrollRange = new Rect(rect);
                    return;
                }
                touchListener.scrollRange = null;
            }
        });
    }

    /**
     * Drags the floating window with the finger and treats a touch that moves less than 10 pixels
     * as a click.
     */
    public class DragTouchListener implements View.OnTouchListener {
        public int lastRawX;
        public int lastRawY;
        public int downX;
        public int downY;
        public int downRawX;
        public int downRawY;
        public boolean moved;
        /**
         * Weak, so the listener alone does not keep the dragged view alive.
         */
        public WeakReference<View> viewRef;
        /**
         * In scaled pixels relative to the view, matching the getX/getY coordinates it is compared
         * with.
         */
        public Rect scrollRange = null;
        public boolean scrolling = false;
        public WindowManager.LayoutParams layoutParams;

        public DragTouchListener(View draggedView, WindowManager.LayoutParams layoutParams) {
            this.viewRef = new WeakReference<>(draggedView);
            this.layoutParams = layoutParams;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    moved = false;
                    // Each gesture decides afresh whether it scrolls, based only on where it goes
                    // down.
                    scrolling = false;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downX = x;
                    downY = y;
                    downRawX = lastRawX;
                    downRawY = lastRawY;

                    if (scrollRange != null) {
                        Log.d("JalneVelLive", "mScrollRange: "+scrollRange.toString());
                        // Strict comparisons, so a touch exactly on the range edge drags the
                        // window instead of scrolling.
                        if (downX > scrollRange.left && downX < scrollRange.right &&
                                downY > scrollRange.top && downY < scrollRange.bottom) {
                            scrolling = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (!scrolling) {
                        int movedX = (int) event.getRawX();
                        int movedY = (int) event.getRawY();
                        // Moves by the change in raw screen coordinates since the last event,
                        // which stays correct while the window itself moves.
                        layoutParams.x += movedX - lastRawX;
                        layoutParams.y += movedY - lastRawY;

                        // Clamps the far edge first and the near edge last, so with screenWidth
                        // 1080 and width 300 an x of 900 becomes 780, and a window wider than the
                        // screen ends at 0.
                        layoutParams.x = Math.min(layoutParams.x, screenWidth - layoutParams.width);
                        layoutParams.y = Math.min(layoutParams.y, screenHeight - layoutParams.height);
                        layoutParams.x = Math.max(0, layoutParams.x);
                        layoutParams.y = Math.max(0, layoutParams.y);
                        windowManager.updateViewLayout(viewRef.get(), layoutParams);
                        lastRawX = movedX;
                        lastRawY = movedY;

                        // Distance is measured from the down position, so once it passes 10 pixels
                        // in either axis the gesture stays a drag.
                        if (Math.abs(movedX - downRawX) >= 10 || Math.abs(movedY - downRawY) >= 10) {
                            moved = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        v.performClick();
                    }
                    break;
            }
            // Returns false until a drag passes the threshold, so the WebView still gets taps and
            // small moves; after that, events are consumed.
            return moved;
        }
    }
}
