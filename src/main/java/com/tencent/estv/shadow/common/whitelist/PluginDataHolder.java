/*
 * Process-wide singleton that forwards game calls to a GameCaller installed through setGameCaller,
 * and also holds a public productId. Every callGameEngine and callGameProcess overload ends in a
 * null check on mGameCaller. Calls made before a caller is set are dropped without invoking the
 * callback.
 */
package com.tencent.estv.shadow.common.whitelist;

public class PluginDataHolder {

    private GameCaller mGameCaller;

    public String productId;

    public static PluginDataHolder getInstance() {
        return Holder.INSTANCE;
    }

    private PluginDataHolder() {
    }

    public void callGameEngine(String data, PluginCallback callback) {
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(data, callback);
        }
    }

    public void callGameProcess(String methodName, String data, PluginCallback callback) {
        callGameProcess(methodName, data, null, callback);
    }

    /**
     * Passes an empty string as data and null as the byte payload.
     */
    public void callGameProcess(String methodName, PluginCallback callback) {
        // This sends empty data and no bytes.
        callGameProcess(methodName, "", null, callback);
    }

    public void callGameProcess(String methodName, String data, byte[] buffs, PluginCallback callback) {
        if (mGameCaller != null) {
            mGameCaller.callGameProcess(methodName, data, buffs, callback);
        }
    }

    public void setGameCaller(GameCaller caller) {
        mGameCaller = caller;
    }


    @Override
    public String toString() {
        // Prints only productId; the installed GameCaller is left out.
        return "PluginDataHolder" +
                "{" +
                ", productId=" + productId +
                '}';
    }


    /**
     * The JVM initialises this nested class only on the first getInstance call and runs that
     * initialisation once, so every caller shares one instance.
     */
    private static final class Holder {
        private static final PluginDataHolder INSTANCE = new PluginDataHolder();
    }
}
