package com.tencent.estv.shadow.common.whitelist;

public class PluginDataHolder {

    private GameCaller mGameCaller;

    public String productId;

    public static PluginDataHolder getInstance() {
        return Holder.INSTANCE;
    }

    private PluginDataHolder() {
    }

    /**
     * Until setGameCaller gets a non-null caller, calls are dropped and the callback is never
     * invoked.
     */
    public void callGameEngine(String key, PluginCallback callback) {
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(key, callback);
        }
    }

    public void callGameProcess(String processName, String cmd, PluginCallback callback) {
        callGameProcess(processName, cmd, null, callback);
    }

    public void callGameProcess(String processName, PluginCallback callback) {
        // This sends an empty command and no params.
        callGameProcess(processName, "", null, callback);
    }

    public void callGameProcess(String processName, String cmd, byte[] params, PluginCallback callback) {
        if (mGameCaller != null) {
            mGameCaller.callGameProcess(processName, cmd, params, callback);
        }
    }

    public void setGameCaller(GameCaller caller) {
        mGameCaller = caller;
    }


    @Override
    public String toString() {
        return "PluginDataHolder" +
                "{" +
                ", productId=" + productId +
                '}';
    }


    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static final class Holder {
        private static final PluginDataHolder INSTANCE = new PluginDataHolder();
    }
}
