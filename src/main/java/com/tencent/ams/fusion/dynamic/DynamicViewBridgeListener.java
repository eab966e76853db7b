package com.tencent.ams.fusion.dynamic;

/**
 * Callbacks the dynamic splash view uses to ask the host for settings and to report events.
 * onError receives either one of the negative codes defined in SplashAdDynamicView or a code
 * passed on unchanged from engine init or view init. Failures from engine init and view creation
 * are posted to the main looper. A missing order and JS failures in onEvent call onError directly
 * on the calling thread.
 */
public interface DynamicViewBridgeListener {

    /**
     * 获取超时时间
     *
     * @return 超时时间
     */
    int getTimeLife();

    /**
     * 广告跳过
     *
     * @param isUserSkip 用户是否手动跳过
     * @param type       跳过类型
     */
    void onAdSkipped(boolean isUserSkip, int type);

    /**
     * 广告点击跳转到落地页
     *
     * @param gestureType 点击手势
     * @param x           点击位置
     * @param y           点击位置
     */
    void onAdJump(int gestureType, float x, float y);

    /**
     * 是否展示自定义的广告Icon
     *
     * @return 是否展示自定义的广告Icon
     */
    boolean canShowCustomAdIcon();

    /**
     * 错误回调
     * @param errorCode 错误码
     */
    void onError(int errorCode);
    /**
     * 获取底部安全区高度
     *
     * @return 底部安全区高度
     */
    int getBottomSafeAreaHeight();

    /**
     * 计时器间隔时间
     *
     * @return 计时器间隔
     */
    int getTimerIntervalMs();

    /**
     * 计时器时间回调
     *
     * @param timeLeft 剩余时间
     */
    void onTimerTick(int timeLeft);

    /**
     * 视频是否可播放
     *
     * @param videoUrl 视频地址
     * @param videoMd5 视频文件的MD5
     * @return 是否可播放
     */
    boolean isVideoPlayable(String videoUrl, String videoMd5);

    /**
     * 处理点击声音按钮
     *
     * @return 点击前视频是否静音
     */
    boolean handleVoiceButtonClick();

    /**
     * 视频音量变化
     *
     * @param volume 音量
     */
    void onVideoMuteChanged(float volume);

    /**
     * 视频播放状态变化回调
     * @param eventType 事件类型
     */
    void onVideoPlayerEventChange(int eventType);

    /**
     * 是否展示自定义的跳过按钮
     *
     * @param isJsTimer 是否JS计时器
     * @return 是否展示
     */
    boolean canShowCustomSkipButton(boolean isJsTimer);

    /**
     * 是否展示自带的静音按钮
     *
     * @return 是否展示
     */
    boolean canShowVideoVoiceButton();

    /**
     * 是否展示广告的声音按钮，SDK需要展示自定义声音按钮
     *
     * @return 是否展示
     */
    boolean canShowCustomVoiceButton();


    /**
     * 是否展示自定义的wifi预加载提示
     * @return 是否展示
     */
    boolean canShowCustomWifiPreload();

    /**
     * 动态开屏容灾策略
     * @return 容灾策略
     */
    int onDowngrade();

    /**
     * 动态开屏中JsHandler调用失败，包括：
     * onJsEngineInitFailed：Js引擎初始化失败；
     * onJsEvaluateFailed：Js脚本执行失败；
     * onCallJsFunctionFailed：Js函数调用失败；
     * onInjectPropFailed: JS属性注入失败；
     */
    void onJSHandlerError();
    /**
     * 动态开屏是否支持自由模式渲染
     * @return true动态开屏支持自由模式渲染，false动态开屏不支持自由模式渲染
     */
    boolean canShowFreeMode();

    /**
     * 动态视图已全部渲染完成
     */
    void onRenderFinish();
}
