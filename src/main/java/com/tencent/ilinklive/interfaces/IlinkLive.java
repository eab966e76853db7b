package com.tencent.ilinklive.interfaces;

import java.nio.ByteBuffer;

/**
 * IlinkLive Engine Class<br>
 * You can create multiIlinkLive Object for multi-instance scene <br>
 */
public class IlinkLive {

    /**
     * Register an implementation through setCallback. The note on onRtmpUrlUpdateEvent says that
     * method is called on a native thread, so its argument should be copied before returning. None
     * of these methods return a value, so results and errors come back only as arguments such as
     * errorCode or the response strings.
     */
    public static interface Callback {
        /**
         * OnRtmpStateNotifyEvent：Notify RTMP State<br>
         * Include: RTMP_STATUS_BEGIN is connecting service<br>
         * Include: RTMP_STATUS_CONNECTED is service connected<br>
         * Include: RTMP_STATUS_CLOSE is service connect break<br>
         * Include: RTMP_STATUS_STREAM_INVALID is invalid video stream type<br>
         */
        void onRtmpStateNotifyEvent(int rtmpState);
        /**
         * OnRtmpReportDataEvent: Report Rtmp Data (Length, CPU, Category, etc) every second <br>
         * Recommend to record this logs. <br>
         */
        void onRtmpReportDataEvent(byte[] data);
        /**
         * OnAutoLoginComplete：Notify Auto Login Result<br>
         * Return 0 show login success, return other is error code. <br>
         */
        void onAutoLoginComplete(long requestId, int errorCode);

        /**
         * Event onThirdAppLoginComplete
         */
        void onThirdAppLoginComplete(long requestId, int errorCode);


        /**
         * Event onAuthorizationExpiredEvent: Authorization Expired, Need User Relogin
         */
        void onAuthorizationExpiredEvent();


        /**
         * The native thread will callback this function<br>
         * Please copy data immediately<br>
         * Notification is used for update RTMP URL， refresher or divide stream object recreate<br>
         */
        void onRtmpUrlUpdateEvent(String rtmpPublishUrl);

        /**
         * On Request Upload Logfiles. <br>
         * You can upload the logfiles to logserver<br>
         */
        void onRequestUploadLogfilesEvent( byte[] logParam);

        /**
         * onVideoBitrateAdjustEvent: Current Video Encode Bitrate Adjust
         */
        void onVideoBitrateAdjustEvent(int bitrate);

        /**
         * On UploadMediaFileComplete Callback
         */
        void onUploadMediaFileComplete(long requestId, String appResponse);

        /**
         * OnUploadMediaFileProgress Callback
         */
        void onUploadMediaFileProgress(long requestId, long current, long total);

        /**
         * onSendTransferRequestComplete
         */
        void onSendTransferRequestComplete(long requestId, String rqalResponse);


        /**
         * onVideoEncodeAdjustEvent
         */
        void onVideoEncodeAdjustEvent( byte[] bundleData);

        /**
         * onLiveStartEvent: Live Start
         */
        void onLiveStartEvent();

        /**
         * onLiveStopEvent: Live is end.
         */
        void onLiveStopEvent();

        /**
         * onJsThirdAppLoginComplete
         */
        void onJsThirdAppLoginComplete(long requestId, String result);

        /**
         * onJsAutoLoginComplete
         */
        void onJsAutoLoginComplete(long requestId, String result);

        /**
         * onJsSendAppRequestComplete
         */
        void onJsSendAppRequestComplete(long requestId, String result);

        /**
         * onJsLogoutComplete
         */
        void onJsLogoutComplete(long requestId, String result);


        /**
         * onFinderInitComplete
         */
        void onFinderInitComplete(long requestId, String rqalResponse);

        /**
         * onFinderJoinLiveComplete
         */
        void onFinderJoinLiveComplete(long requestId, String rqalResponse);

        /**
         * onFinderLivePrepareComplete
         */
        void onFinderLivePrepareComplete(long requestId, String rqalResponse);

        /**
         * onFinderSetAnchorStatusComplete
         */
        void onFinderSetAnchorStatusComplete(long requestId, String rqalResponse);

        /**
         * onFinderCreateLiveComplete
         */
        void onFinderCreateLiveComplete(long requestId, String rqalResponse);

        /**
         * onFinderCloseLiveComplete
         */
        void onFinderCloseLiveComplete(long requestId, String rqalResponse);
    }

    /**
     *  Global Init Ilink Info.
     *  Call this function when start.
     * @param logfileDir : Logfile Direct .If This String is empty not write log to file. 
     * @param level : Zlog Level. 1 is debug, 10 is close.
     * @param outputFormat : Zlog Output Format . 1 is cn format, 2 is en format
     * @param debug : Set true is Debug, default is false
     */
    public void init(String logfileDir, int level, int outputFormat, boolean debug) {
        // jniInitZlog's own note asks for it to run before this method, and nothing here enforces
        // that. The level scale runs from 1 (debug) to 10 (off).
        this.jniInit(logfileDir,  level, outputFormat, debug);
    }

    /**
     *  Global UnInit Ilink Info
     *
     */
    public void unInit() {
        this.jniUnInit();
    }

    /**
     *  appWillEnterForeground function <br>
     * This function must be called in JAVA onResume when it is going back to the foreground<br>
     * Because after user sets into the background, the network Socket may be disconnected<br>
     * After receiving the network state change notification, the underlying IlinkLive will also execute the reconnect<br>
     * If the appController onResume does not call this function, it will be returned until the IlinkLive layer reconnects successfully, and this may take a few seconds, then it will cause picture stuck<br>
     */
    public void appWillEnterForeground() {
        this.jniAppWillEnterForeground();
    }

    /**
     *  SetRtmpAudioSampleRate<br>
     *  Set the audio capture sampling rate, it can be set after initialization. Now supported 8000, 16000, 44100<br>
     * @param audioSampleRate : Must use 44100.
     */
    public void setAudioSampleRate(int audioSampleRate) {
        // The note lists 8000, 16000 and 44100, but the parameter note requires 44100. No value is
        // validated in Java.
        this.jniSetAudioSampleRate(audioSampleRate);
    }

    /**
     *  useGameLiveApi function <br>
     *  Use Game Live Api. <br>
     *  The function must be called before SetCallback.<br>
     */
    public void useGameLiveApi(boolean bUse){
        // This forwards immediately and does not check whether setCallback has already run. The
        // ordering rule in the note above is not enforced in Java.
        this.jniUseGameLiveApi(bUse);
    }

    /**
     * setExtraSetting function
     * @param strExtraSetting : String JOSN extra sitting format ,like {"UserId":1111111,"ClientRqaFilePath":""}<br>
     * If userid is 0, means use random num.
     */
    public void setExtraSetting(String strExtraSetting){
        this.jniSetExtraSetting(strExtraSetting);
    }



    /**
     * GetUserInfo function
     * @return: user info data<br>
     * The function must be called after login success (onThirdAppLoginComplete compleye or First Call)<br>
     */
    public byte[] getUserInfo(){
        // The note above limits this to after a successful login, and isLogined() reports that
        // state. This method does no check of its own.
        return this.jniGetUserInfo();
    }


    /**
     *  setVideoMaxBitrate<br>
     *  Set Video Max bitrate value. Callback:onVideoBitrateAdjustEvent is real current video encode bitrate.<br>
     *  Use for Camera Video capture bitrate adjust<br>
     * @param maxBitrate : unit kbps<br>
     */
    public void setVideoMaxBitrate(int maxBitrate){
        // The unit is kbps, so 1500 asks for at most 1.5 Mbit/s. The rate actually used is
        // reported through onVideoBitrateAdjustEvent.
        this.jniSetVideoMaxBitrate(maxBitrate);
    }

    /**
     *  useVRLiveMode function <br>
     *  Use VR mode for live. <br>
     *  The function must be called before SetCallback.<br>
     */
    public void useVRLiveMode(boolean bUse){
        // The same as useGameLiveApi: the before-setCallback rule is not enforced here.
        this.jniUseVRLiveMode(bUse);
    }

    /**
     * thirdAppLogin function
     * @param strThirdAppKey : App Key from IlinkLive Apply, like "<APP_KEY>"<br>
     */
    public void thirdAppLogin(long requestId, byte[]  strThirdAppKey, int strThirdAppKeyLen){
        // The length is passed as given and is not compared with strThirdAppKey.length here. Both
        // the array and the length reach native unchanged.
        this.jniThirdAppLogin(requestId, strThirdAppKey, strThirdAppKeyLen);
    }

    /**
     * jsThirdAppLogin function
     * @param strThirdAppKey : App Key from IlinkLive Apply, like "{\"AppType\":2,\"AppId\":\"" + _appId + "\",\"AppKey\":\"" + _appKey + "\"}"<br>
     *  Example :"{\"AppType\":2,\"AppId\":\"<APP_ID>\"}"
     */
    public void jsThirdAppLogin(long requestId, byte[]  strThirdAppKey, int strThirdAppKeyLen){
        // This works like thirdAppLogin, but the bytes are the JSON text shown above. The length
        // is again not checked against the array.
        this.jniJsThirdAppLogin(requestId, strThirdAppKey, strThirdAppKeyLen);
    }

    /**
     * isLogined function
     * @return: return true is login success<br>
     */
    public boolean isLogined(){
        return this.jniIsLogined();
    }

    /**
     * canAutoLogin function
     * @return: return true is have user info data to auto login<br>
     */
    public boolean canAutoLogin() {
        return this.jniCanAutoLogin();
    }

    /**
     * autoLogin function
     * @param autoLoginErrorCode : this is debug function for test when auto login is the error code return in onAutoLoginComplete() callback<br>
     */
    public void autoLogin(long autoLoginErrorCode) {
        // The code arrives here as a long, while onAutoLoginComplete reports errorCode as an int.
        this.jniAutoLogin(autoLoginErrorCode);
    }

    /**
     * jsAutoLogin function
     * @param autoLoginErrorCode : this is debug function for test when auto login is the error code return in onAutoLoginComplete() callback<br>
     */
    public void jsAutoLogin(long autoLoginErrorCode) {
        // The long is forwarded unchanged to jniJsAutoLogin.
        this.jniJsAutoLogin(autoLoginErrorCode);
    }

    /**
     * sendRGBAVideoData function
     * @param buf : send video buffer<br>
     * @param width : pixel width<br>
     * @param height : pixel height <br>
     * @param hasAlpha : is with alpha data <br>
     * @param rotateDegree : degree, if rotate 90 degree , input value is 90
     */
    public void sendRGBAVideoData(ByteBuffer buf, int width, int height, boolean hasAlpha, int rotateDegree) {
        // rotateDegree is in degrees: pass 90 for a quarter turn. The buffer, size and flags reach
        // native unchanged.
        this.jniSendRGBAVideoData(buf, width, height, hasAlpha, rotateDegree);
    }

    /**
     * sendNV12VideoData function
     * @param buf : send video buffer<br>
     * @param width : pixel width<br>
     * @param height : pixel height <br>
     * @param hasAlpha : is with alpha data <br>
     * @param rotateDegree : degree, if rotate 90 degree , input value is 90<br>
     * @param isPCA9 : if android is PCA9, Set 1<br>
     */
    public void sendNV12VideoData(ByteBuffer buf, int width, int height, boolean hasAlpha, int rotateDegree , boolean isPCA9){
        // This takes the same arguments as sendRGBAVideoData, plus isPCA9 as a boolean even though
        // the note says "Set 1".
        this.jniSendNV12VideoData( buf, width, height, hasAlpha, rotateDegree,  isPCA9);
    }

    /**
     * rGBAToYUV function
     * @param buf : send video buffer<br>
     * @param width : pixel width<br>
     * @param height : pixel height <br>
     * @param hasAlpha : is with alpha data <br>
     * @param rotateDegree : degree, if rotate 90 degree , input value is 90
     * @return data : return data [Y data stride alignment][Y size]+[[u data stride alignment][U size]+[[V data stride alignment][V size]
     */
    public byte[] rGBAToYUV(ByteBuffer buf, int width, int height, boolean hasAlpha, int rotateDegree){
        // The result holds all three planes in one array. Each plane's stride alignment comes
        // before its data, in the order Y, then U, then V.
        return this.jniRGBAToYUV(buf, width, height, hasAlpha, rotateDegree);
    }


    /**
     * rGBAToNV12 function
     * @param buf : send video buffer<br>
     * @param width : pixel width<br>
     * @param height : pixel height <br>
     * @param hasAlpha : is with alpha data <br>
     * @param rotateDegree : degree, if rotate 90 degree , input value is 90
     * @return data : converted NV12 data
     */
    public byte[] rGBAToNV12(ByteBuffer buf, int width, int height, boolean hasAlpha, int rotateDegree){
        // This takes the same arguments as rGBAToYUV and returns the NV12 bytes in one array.
        return this.jniRGBAToNV12(buf, width, height, hasAlpha, rotateDegree);
    }

    /**
     * sendH264VideoData function
     * @param buf : send video buffer<br>
     * @param isKeyFrame : is keyframe data <br>
     * @param pts : time stamp <br>
     */
    public void sendH264VideoData(ByteBuffer buf,  boolean isKeyFrame, long pts) {
        // The frame is already encoded, so no width or height is passed. isKeyFrame and pts go to
        // native as given.
        this.jniSendH264VideoData(  buf, isKeyFrame, pts);
    }

    /**
     * sendVideoData function
     * @param buf : send video buffer<br>
     * @param width : pixel width<br>
     * @param height : pixel height <br>
     */
    public void sendVideoData(ByteBuffer buf, int width, int height) {
        // Only the size is passed here. There is no alpha, rotation or format flag, unlike the
        // RGBA and NV12 paths.
        this.jniSendVideoData(buf, width, height);
    }

    /**
     * sendAudioData function
     * @param buf : send audio buffer<br>
     */
    public void sendAudioData(ByteBuffer buf) {
        // The note on setAudioSampleRate calls that rate the audio capture rate. This call passes
        // only the buffer.
        this.jniSendAudioData(buf);
    }

    /**
     * sendAACAudioData function
     * @param buf : send audio buffer<br>
     */
    public void sendAACAudioData(ByteBuffer buf) {
        // This goes to a separate native entry from sendAudioData, with only the buffer.
        this.jniSendAACAudioData(buf);
    }

    /**
     * setCallback function
     * @param callback : the function will call it to notify network or rtmp state
     */
    public void setCallback(Callback callback) {
        // Whatever is passed reaches native as a plain Object, with no null check here.
        // useGameLiveApi and useVRLiveMode are documented to run before this call.
        this.jniSetCallback(callback);
    }

    /**
     * Notify when current app session is end like move to background and want to stop live. This could be call multi times.<br>
     */
    public void cancelAllTask() {
        // This may be called more than once, for example on every move to the background.
        this.jniCancelAllTask();
    }

    /**
     * getGLVertexData<br>
     * get gl vertex shader data, call this function after init, and do not call this function in native thread<br>
     * return: char data<br>
     */
    public byte[] getGLVertexData(){
        // The note above forbids calling this on the native thread. The onRtmpUrlUpdateEvent note
        // says that thread runs at least that callback, so do not call this from inside it.
        return this.jniGetGLVertexData();
    }

    /**
     * getGLFragmentData <br>
     * get gl fragment shader data, call this function after init, and do not call this function in native thread<br>
     * return: char data<br>
     */
    public byte[] getGLFragmentData(){
        // The same thread rule as getGLVertexData applies.
        return this.jniGetGLFragmentData();
    }


    /**
     * onDestroy<br>
     * native release and say goodbye<br>
     */
    public void onDestroy() {
        // The native release runs before the handles are zeroed, so both fields still hold their
        // values while it runs. Afterwards both read 0, and no Java code here sets them again.
        this.jniDestroyIlinkLive();
        // This class only ever writes 0 to nativeHandle. Any other value it holds is not set by
        // the Java code here.
        nativeHandle = 0;
        // The object is not reusable after this. No method resets the handles or creates a new
        // native object for it.
        callbackHandle = 0;
    }

    /**
     * uploadLogfiles function
     * @param startTime : unix timestamp ,Record start time<br>
     * @param endTime : unix timestamp , Record end time, if you want to upload current time, input 0 <br>
     */
    public void uploadLogfiles(int startTime, int endTime) {
        // Both values are int seconds, so they cover Unix times up to 2147483647. An endTime of 0
        // means the current time.
        this.jniUploadLogfiles(startTime, endTime);
    }

    /**
     * uploadMediaFile<br>
     * @param requestId : requestId from the app give<br>
     * @param url : upload url , return from ilinklive service<br>
     */
    public void uploadMediaFile(long requestId, String url) {
        // The string is forwarded to a native parameter named fileName.
        this.jniUploadMediaFile(requestId, url);
    }

    /**
     * cancelUploadMediaFile<br>
     * @param requestId : requestId from the app give<br>
     */
    public void cancelUploadMediaFile(long requestId) {
        this.jniCancelUploadMediaFile(requestId);
    }

    /**
     * sendTransferRequest<br>
     * @param requestId : requestId from the app give<br>
     * @param url : json string, include CgiCmd, Appid <br>
     */
    public void sendTransferRequest(long requestId, String url) {
        // As with the finder calls, "url" is a JSON body holding CgiCmd and Appid.
        this.jniSendTransferRequest(requestId, url);
    }

    /**
     * finderInit<br>
     * @param requestId : requestId from the app give<br>
     */
    public void finderInit(long requestId) {
        this.jniFinderInit(requestId);
    }

    /**
     * finderJoinLive<br>
     * @param requestId : requestId from the app give<br>
     * @param url : json string, include finderUserName,Config <br>
     */
    public void finderJoinLive(long requestId, String url) {
        // Here "url" carries a JSON body rather than an address, and it reaches native unchanged.
        this.jniFinderJoinLive(requestId, url);
    }
    /**
     * finderLivePrepare<br>
     * @param requestId : requestId from the app give<br>
     * @param url : json string, include finderUsername,finderNickName,CoverUrl <br>
     */
    public void finderLivePrepare(long requestId, String url){
        this.jniFinderLivePrepare( requestId, url);
    }

    /**
     * finderSetAnchorStatus<br>
     * @param requestId : requestId from the app give<br>
     * @param url : json string, include status <br>
     */
    public void finderSetAnchorStatus(long requestId, String url){
        this.jniFinderSetAnchorStatus( requestId, url);
    }

    /**
     * finderCreateLive<br>
     * @param requestId : requestId from the app give<br>
     * @param url : json string, include finderUsername <br>
     */
    public void finderCreateLive(long requestId, String url){
        this.jniFinderCreateLive( requestId, url);
    }

    /**
     * finderCloseLive<br>
     * @param requestId : requestId from the app give<br>
     * @param url : json string, include finderUsername <br>
     */
    public void finderCloseLive(long requestId, String url){
        this.jniFinderCloseLive( requestId, url);
    }

    /**
     * jsSendAppRequest<br>
     * @param requestId : requestId from the app give<br>
     * @param url : json string, include method,params <br>
     */
    public void jsSendAppRequest(long requestId, String url){
        // "url" holds a JSON body with method and params, passed through as is.
        this.jniJsSendAppRequest( requestId, url);
    }

    /**
     * jsLogout<br>
     * @param requestId : requestId from the app give<br>
     */
    public void jsLogout(long requestId){
        this.jniJsLogout( requestId);
    }

    /**
     * getJsBridgeData<br>
     * rturn: jsbridge native code<br>
     */
    public byte[] getJsBridgeData(){
        return this.jniGetJsBridgeData();
    }

    /**
     * Native callback handle <br>
     */
    public long callbackHandle = 0;

    /**
     * construct IlinkLive object <br>
     */
    public IlinkLive(){
    }

    /**
     * construct IlinkLive object <br>
     */
    public IlinkLive( String cfgFilePath , String subCfgFilePath){
        // Both paths go to native unchanged. Null or empty strings are not checked here.
        this.jniCreateIlinkLive(cfgFilePath, subCfgFilePath);
    }


    /**
     * construct IlinkLive object <br>
     */
    public IlinkLive( long  nativehandle){
        // Use this overload to wrap a native object that already exists. The long is forwarded
        // unchanged, and this Java code does not assign it to the nativeHandle field.
        this.jniCreateIlinkLive(nativehandle);
    }

    /**
     * Use this to store C Object
     */
    public long nativeHandle = 0;

    /**
     * Create IlinkLive Object ,construct IlinkLive object
     */
    private native void jniCreateIlinkLive(String cfgFilePath,String subCfgFilePath);

    /**
     * Init IlinkLive global info
     */
    private native void jniInit(String logfileDir, int level, int outputFormat, boolean debug);

    /**
     * This receives the setExtraSetting string exactly as the caller supplied it.
     */
    private native void jniSetExtraSetting(String strExtraSetting);

    /**
     * Uninit  IlinkLive Object ,deconstruct IlinkLive object
     */
    private native void jniUnInit();

    /**
     * Init Zlog. Please call before init function
     */
    public native void jniInitZlog(boolean isOutputConsole, int outputFormat);

    /**
     * Uninit Zlog
     */
    public native void jniUninitZlog();


    /**
     * Create IlinkLive Object with explicit nativeHandle , construct IlinkLive object
     */
    private native void jniCreateIlinkLive( long nativeHandle);

    /**
     * jniSetCallback
     * @param logResultCallback : set user callback
     */
    private native void jniSetCallback( Object logResultCallback);


    /**
     * jniAppWillEnterForeground
     */
    private native void jniAppWillEnterForeground();


    /**
     * jniSendRGBAVideoData
     */
    private native void jniSendRGBAVideoData(ByteBuffer buf,  int width, int height, boolean hasAlpha,int rotateDegree);

    /**
     * jniSendNV12VideoData
     * Can be used in IOS YUV video data
     */
    private native void jniSendNV12VideoData(ByteBuffer buf,  int width, int height, boolean hasAlpha,int rotateDegree, boolean isPCA9);

    /**
     * jniRGBAToYUV
     */
    private native byte[] jniRGBAToYUV(ByteBuffer buf, int width, int height, boolean hasAlpha,int rotateDegree);

    /**
     * jniRGBAToNV12
     */
    private native byte[] jniRGBAToNV12(ByteBuffer buf, int width, int height, boolean hasAlpha,int rotateDegree);

    /**
     * jniSendH264VideoData
     */
    private native void jniSendH264VideoData(ByteBuffer buf, boolean isKeyFrame, long pts);

    /**
     * jniSendVideoData
     */
    private native void jniSendVideoData(ByteBuffer buf,  int width, int height);

    /**
     * jniSendAudioData
     */
    private native void jniSendAudioData(ByteBuffer buf);

    /**
     * This is the native entry behind sendAACAudioData, separate from jniSendAudioData.
     */
    private native void jniSendAACAudioData(ByteBuffer buf);

    /**
     * jniSetAudioSampleRate
     */
    private native void jniSetAudioSampleRate(int audioSampleRate);

    /**
     * jniSetVideoMaxBitrate
     */
    private native void jniSetVideoMaxBitrate(int maxBitrate);

    /**
     * jniDestroyIlinkLive
     */
    private native void jniDestroyIlinkLive();

    /**
     * jniUseGameLiveApi
     */
    private native void jniUseGameLiveApi(boolean bUse);

    /**
     * jniUseVRLiveMode
     */
    private native void jniUseVRLiveMode(boolean bUse);

    /**
     * jniThirdAppLogin
     */
    private native void jniThirdAppLogin(long requestId, byte[] appKey, int appKeyLen);

    /**
     * jniJsThirdAppLogin
     */
    private native void jniJsThirdAppLogin(long requestId, byte[] appKey, int appKeyLen);

    /**
     * jniIsLogined
     */
    private native boolean jniIsLogined();

    /**
     * jniCanAutoLogin
     */
    private native boolean jniCanAutoLogin();

    /**
     * jniAutoLogin
     */
    private native void jniAutoLogin(long errorCode);

    /**
     * This is the native entry behind jsAutoLogin. The long is the test error code.
     */
    private native void jniJsAutoLogin(long errorCode);

    /**
     * changePublishMode: change publish mode
     */
    public  void changePublishMode(int mode )
    {
        // The mode value is forwarded without any range check in Java.
        this.jniChangePublishMode(mode);
    }




    /**
     * jniUploadLogfiles
     * @param startTime : unix timestamp
     * @param endTime : unix timestamp
     */
    private native void jniUploadLogfiles(int startTime, int endTime);

    /**
     * jniUploadMediaFile
     */
    private native void jniUploadMediaFile(long requestId, String fileName);

    /**
     * jniCancelUploadMediaFile
     */
    private native void jniCancelUploadMediaFile(long requestId);


    /**
     * jniGetUserInfo
     */
    private native byte[] jniGetUserInfo();




    /**
     * jniSendTransferRequest
     */
    private native void jniSendTransferRequest(long requestId, String reqBuf);

    /**
     * jniFinderInit
     */
    private native void jniFinderInit(long requestId);


    /**
     * jniFinderJoinLive
     */
    private native void jniFinderJoinLive(long requestId, String reqBuf);

    /**
     * jniFinderLivePrepare
     */
    private native void jniFinderLivePrepare(long requestId, String reqBuf);
    /**
     * jniFinderSetAnchorStatus
     */
    private native void jniFinderSetAnchorStatus(long requestId, String reqBuf);
    /**
     * jniFinderCreateLive
     */
    private native void jniFinderCreateLive(long requestId, String reqBuf);

    /**
     * jniFinderCloseLive
     */
    private native void jniFinderCloseLive(long requestId, String reqBuf);

    /**
     * jniJsSendAppRequest
     */
    private native void jniJsSendAppRequest(long requestId, String reqBuf);
    /**
     * jniJsLogout
     */
    private native void jniJsLogout(long requestId);


    /**
     * jniGetGLVertexData
     */
    private native byte[] jniGetGLVertexData();



    /**
     * jniGetGLFragmentData
     */
    private native byte[] jniGetGLFragmentData();

    /**
     * This is the native entry behind getJsBridgeData.
     */
    private native byte[] jniGetJsBridgeData();


    /**
     * jniCancelAllTask
     */
    private native void jniCancelAllTask();

    /**
     * jniChangePublishMode
     */
    private native void jniChangePublishMode(int mode);

}
