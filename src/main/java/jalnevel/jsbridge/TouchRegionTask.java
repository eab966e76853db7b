/*
 * Limits touches on the overlay to one rectangle given in design units. It scales the rectangle in
 * place and makes it the whole of the shared touchRegion. Through reflection it then removes the
 * first internal-insets listener registered on the container's ViewTreeObserver and adds a proxy
 * backed by the controller's touchHandler. Last, it points the handler at touchRegion, so the next
 * insets computation copies that region into the window's touchable area.
 */
package jalnevel.jsbridge;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.ViewTreeObserver;

import com.tencent.mars.ilink.xlog.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class TouchRegionTask implements Runnable{
    public final OverlayController overlay;
    public final Rect touchRect;
    public TouchRegionTask(OverlayController overlay, Rect touchRect) {
        this.overlay = overlay;
        this.touchRect = touchRect;
    }

    @Override
    public void run() {
        // Clears any earlier region so the result is exactly this rectangle rather than a union
        // with past ones.
        overlay.touchRegion.setEmpty();

        Log.i("JalneVelLive", "touchRect: " + touchRect.toString());
        // Mutates the Rect passed in: (100,200,400,500) at scale 1.5 becomes (150,300,600,750).
        touchRect.left = (int) (touchRect.left * overlay.scale);
        touchRect.top = (int) (touchRect.top * overlay.scale);
        touchRect.right = (int) (touchRect.right * overlay.scale);
        touchRect.bottom = (int) (touchRect.bottom * overlay.scale);
        overlay.touchRegion.op(touchRect, Region.Op.UNION);
        ViewTreeObserver viewTreeObserver = overlay.container.getViewTreeObserver();
        if (viewTreeObserver != null) {
            try {
                Class<?> viewTreeObserverClazz = Class.forName("android.view.ViewTreeObserver");
                // The listener list is a hidden field, reached through the observer's runtime
                // class.
                Field insetsListenersField = viewTreeObserver.getClass().getDeclaredField("mOnComputeInternalInsetsListeners");
                insetsListenersField.setAccessible(true);
                Object insetsListeners = insetsListenersField.get(viewTreeObserver);
                // Takes a snapshot of the list's entries through its getArray method.
                Method getArrayMethod = insetsListeners.getClass().getDeclaredMethod("getArray");
                getArrayMethod.setAccessible(true);
                ArrayList<Object> listeners = (ArrayList<Object>) getArrayMethod.invoke(insetsListeners);
                Class[] types = new Class[]{Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener")};
                if (listeners != null && listeners.size() > 0) {
                    // Only the entry at index 0 is removed, so one earlier listener is dropped
                    // before the new proxy is added.
                    Object listener = listeners.get(0);
                    Method removeOnComputeInternalInsetsListenerMethod = viewTreeObserverClazz.getDeclaredMethod("removeOnComputeInternalInsetsListener", types);
                    removeOnComputeInternalInsetsListenerMethod.invoke(viewTreeObserver, listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ViewTreeObserver viewTreeObserver1 = overlay.container.getViewTreeObserver();
        Object listenerInstance = null;
        try {
            Class clazz = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            // The proxy sends every listener call to touchHandler's invoke, which edits the insets
            // passed to it.
            listenerInstance = Proxy.newProxyInstance(RegionInvocationHandler.class.getClassLoader(), new Class[]{clazz}, overlay.touchHandler);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (viewTreeObserver1 != null) {
            try {
                //参数类型
                Class[] types = new Class[]{Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener")};
                Method addInternalComputeListenerMethod = Class.forName("android.view.ViewTreeObserver").getDeclaredMethod("addOnComputeInternalInsetsListener", types);
                addInternalComputeListenerMethod.invoke(viewTreeObserver1, listenerInstance);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Set after registration; the shared Region means later edits to touchRegion also reach
        // the handler.
        overlay.touchHandler.touchableRegion = overlay.touchRegion;
    }
}
