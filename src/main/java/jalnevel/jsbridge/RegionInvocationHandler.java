/*
 * Handles calls made on a proxy of the view tree's internal-insets listener by editing the insets
 * object passed as the first argument. With no region it sets mTouchableInsets to 0; otherwise it
 * copies the region into the insets' touchableRegion and sets mTouchableInsets to 3. Reflection
 * errors are printed and the call returns null.
 */
package jalnevel.jsbridge;

import android.graphics.Region;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class RegionInvocationHandler implements InvocationHandler {
    /**
     * Set by the region tasks to the controller's shared Region, so later changes to that Region
     * apply on the next insets computation.
     */
    public Region touchableRegion=null;
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            Class internalInsets = args[0].getClass();
            Field touchableRegionField = internalInsets.getDeclaredField("touchableRegion");
            touchableRegionField.setAccessible(true);
            Field mTouchableInsetsField = internalInsets.getDeclaredField("mTouchableInsets");
            mTouchableInsetsField.setAccessible(true);
            if (touchableRegion == null){
                mTouchableInsetsField.set(args[0],0);
            }else{
                Region r = (Region) touchableRegionField.get(args[0]);
                r.set(touchableRegion);
                mTouchableInsetsField.set(args[0],3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
