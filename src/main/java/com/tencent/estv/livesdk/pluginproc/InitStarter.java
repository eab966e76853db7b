/*
 * Sets the state to initializing and hands the ordered init tasks, with the shared InitData and
 * the caller's result, to a dispatcher, whose next starts the flow. FetchSkinTask shows the
 * contract each task keeps: it calls dispatcher.next once its work ends, on success and on failure
 * alike.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.livesdk.pluginproc.download.FileFetcher;
import com.tencent.estv.livesdk.pluginproc.download.SkinFileFetcher;
import com.tencent.estv.livesdk.pluginproc.flowtask.AuthRequestTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.BoxInitTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchPluginTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.GetAnchorBusListTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.InitBuglyTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PlatformVerifyTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PrepareTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPreloadTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPrepareTask;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the init flow of the plugin side. Each task needs what the ones before it found: the
 * environment and paths (Prepare), the auth token and config (AuthRequest), the plugin file
 * (FetchPlugin), the skin's app config (skin fetch, read by InitBugly) and the loaded plugin
 * (ShadowPreload, before BoxInit calls into it).
 */
public class InitStarter {

    private static final String TAG = "livesdk_InitStarter";

    public static void start(Context context, FlowTaskResult<InitData> result) {
        // Set before any task runs, so isInitialed returns false while the flow is running.
        InitState.curState = InitState.INITIALIZING;
        // The order carries the dependencies; for example, putting InitBuglyTask before
        // FetchSkinTask would leave appConfig unset when it is read.
        List<FlowTask<InitData>> tasks = new ArrayList<>();
        tasks.add(new PrepareTask(context));
        tasks.add(new PlatformVerifyTask());
        tasks.add(new AuthRequestTask());
        tasks.add(new GetAnchorBusListTask(context));
        tasks.add(new FetchPluginTask(context));
        tasks.add(new FetchSkinTask(context));
        tasks.add(new ShadowPrepareTask(context));
        tasks.add(new ShadowPreloadTask(context));
        tasks.add(new BoxInitTask(context));
        tasks.add(new InitBuglyTask(context));
        // Every run works on the same singleton, so values from an earlier init remain until a
        // task overwrites them.
        new FlowTaskDispatcher<>(InitData.getInstance(), tasks, result).next();
    }

    /**
     * Fetches the skin package and keeps its app_config.json. The skin is optional: a failed
     * fetch leaves appConfig unset and the flow goes on.
     */
    private static class FetchSkinTask extends FlowTask<InitData> {

        private final Context mContext;

        FetchSkinTask(Context context) {
            mContext = context;
        }

        @Override
        public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
            // A new fetcher for every run; its callback is set before start so that no result is
            // missed.
            FileFetcher fetcher = new SkinFileFetcher();
            fetcher.setCallback(new FileFetcher.Callback() {
                @Override
                public void onSuccess(File outFile, long verCode) {
                    L.d(TAG, "skin fetched, version = " + verCode);
                    try {
                        // A missing app_config.json entry throws from copyFileFormZip and ends in
                        // the catch, leaving appConfig as it was.
                        FileUtils.copyFileFormZip(outFile, "app_config.json", FilePath.DIR_TMP);
                        data.appConfig = FileUtils.readFile2String(new File(FilePath.DIR_TMP, "app_config.json"), "UTF-8");
                    } catch (Exception e) {
                        L.e(TAG, "read app_config error : " + e.getMessage());
                    }
                    // next is called on both paths, after the read attempt, so a bad or missing
                    // skin never stalls the flow.
                    dispatcher.next();
                }

                @Override
                public void onFail(String error) {
                    L.d(TAG, "skin fetch fail : " + error);
                    dispatcher.next();
                }
            });
            // resourceMode picks where the skin comes from, so initParamBean must already have
            // been set by setParams.
            fetcher.start(mContext, data.initParamBean.resourceMode);
        }
    }
}
