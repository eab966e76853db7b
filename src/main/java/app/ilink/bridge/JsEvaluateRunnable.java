/*
 * Carries one script and the shared LiveContext, so the script can be posted to the UI thread and
 * run there against whatever WebView the context holds at run time.
 */
package app.ilink.bridge;

/**
 * Evaluates a script on the live WebView; run it on the UI thread.
 */
public class JsEvaluateRunnable implements Runnable {
    public final LiveContext liveContext;
    public final String script;

    public JsEvaluateRunnable(LiveContext liveContext, String script) {
        this.liveContext = liveContext;
        this.script = script;
    }

    @Override
    public void run() {
        // The WebView may have been removed since the task was posted.
        if (liveContext.webView != null) {
            // A null result callback means the script's return value is discarded.
            liveContext.webView.evaluateJavascript(script, null);
        }
    }
}
