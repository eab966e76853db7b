/*
 * Runs each part of the live SDK against a local EstServer that serves plugin zips. setUp points
 * FilePath at the app and resets the shared InitData singleton's init params, local switch and
 * auth config, which every fetch reads. fetch runs FetchPluginTask alone through a
 * FlowTaskDispatcher and waits for its first outcome. tearDown stops the server after each test.
 */
package com.tencent.estv.livesdk.service;

import static com.tencent.estv.livesdk.service.EstLiveSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.IPackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;

import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.pluginproc.bean.LocalSwitchBean;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchPluginTask;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.PMShellCommandCaller;
import com.tencent.estv.livesdk.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The local switch with the in-game debug config, the plugin fetch and the PM shell command. */
@RunWith(RobolectricTestRunner.class)
public class EstFileFetchAndToolsTest {
    Application app;
    EstServer server;
    InitData data = InitData.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new EstServer("k", app.getPackageName());
        FilePath.init(app, "test");
        data.initParamBean = new InitParamBean();
        data.initParamBean.openId = "o1";
        data.localSwitch = new LocalSwitchBean();
        data.authInfo = new AuthBean();
        data.authInfo.config_key = new HashMap<>();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String fetch() throws Exception {
        List<String> out = new ArrayList<>();
        // The result callback records either ok with the plugin version or error with the message,
        // and next starts the only task.
        new FlowTaskDispatcher<>(data, Collections.singletonList(new FetchPluginTask(app)), new FlowTaskResult<InitData>() {
            public void onResult(InitData d) { out.add("ok " + d.pluginVersion); }
            public void onError(String msg) { out.add("error " + msg); }
        }).next();
        await(() -> !out.isEmpty());
        return out.get(0);
    }

    String cfg(int ver, boolean rightHash) throws Exception {
        // Builds an update config with the zip URL, its SHA-256 and the version, so version 3
        // points at /plugin/3.zip.
        return "{\"url\":\"" + server.url() + "/plugin/" + ver + ".zip\",\"hash\":\""
                + EstServer.sha256(rightHash ? EstServer.pluginZip(ver) : new byte[1]) + "\",\"ver\":" + ver + "}";
    }

    @Test
    public void pluginFetchLocalCopyUpdateHashCheckAndFallback() throws Exception {
        assertEquals("error PluginFile not found!", fetch());
        File game = new File(app.getCacheDir(), "game-plugin.zip");
        Files.write(game.toPath(), EstServer.pluginZip(1));
        data.initParamBean.resourceMode = 2;
        data.initParamBean.pluginPath = game.getPath();
        // resourceMode 2 makes the fetch take the plugin from the game's pluginPath, giving
        // version 1.
        assertEquals("ok 1", fetch());
        data.authInfo.config_key.put("android_plugin_update_cfg_new", "{\"box-v7\":" + cfg(3, true) + "}");
        // A box-v7 entry under the new config key is downloaded and installed as version 3 at
        // FILE_PLUGIN.
        assertEquals("ok 3", fetch());
        assertEquals(3, ESTUtil.getPluginVersion(FilePath.FILE_PLUGIN));
        data.authInfo.config_key.put("android_plugin_update_cfg_new", "{\"box-v8\":" + cfg(9, true) + "}");
        data.authInfo.config_key.put("android_plugin_update_cfg", cfg(5, false));
        // A box-v8 entry is not used, and version 5 under the old key fails its hash check, so
        // version 3 stays; an older version 2 also leaves it in place.
        assertEquals("ok 3", fetch());
        data.authInfo.config_key.put("android_plugin_update_cfg", cfg(2, false));
        assertEquals("ok 3", fetch());
        assertTrue(FilePath.FILE_PLUGIN.delete());
        data.initParamBean.resourceMode = 0;
        data.authInfo.config_key.put("android_plugin_update_cfg", cfg(5, false));
        // With the installed plugin deleted and resourceMode 0 there is nothing to fall back on,
        // so the hash mismatch ends the fetch in an error.
        assertTrue(fetch().startsWith("error downloadPlugin，hash wrong:"));
    }

    @Test
    public void localSwitchMergesTheInGameDebugConfig() throws Exception {
        // The provider file gives Debug and isSameProcess, which end up true even though the saved
        // game config says Debug false. isUseTestIP and the environment come from the saved
        // config.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://com.tencent.estvdemo.fileprovider/cfg/cfg.txt"),
                new ByteArrayInputStream("{\"Debug\":true,\"isSameProcess\":true}".getBytes()));
        SPUtils.SPSaveStringInMain(app, SPUtils.DEBUG_CONFIG_IN_GAME, "{\"Debug\":false,\"isUseTestIP\":true,\"environment\":1}");
        LocalSwitchBean local = ESTPluginTool.readLocalSwitch(app);
        assertTrue(local.Debug && local.isSameProcess && local.isUseTestIP);
        assertEquals(Environment.INNER_TEST.ID, local.environment);
        // The saved config is cleared after it is read, and the test waits until that has
        // happened.
        await(() -> SPUtils.SPGetString(app, SPUtils.DEBUG_CONFIG_IN_GAME).isEmpty());
        // The inner-test host is read from this system property, so BaseRequest's host ends up
        // pointing at the local server.
        System.setProperty("estv.host.INNER_TEST", server.url());
        data.localSwitch = local;
        assertEquals(Environment.INNER_TEST.ID, ESTPluginTool.initHttpEnv(data));
        assertEquals(server.url(), BaseRequest.HTTP_HOST);

        // On this read Debug is false and the environment is RELEASE. isActiveOnce false keeps the
        // saved config in storage.
        SPUtils.SPSaveStringInMain(app, SPUtils.DEBUG_CONFIG_IN_GAME, "{\"isLocalUpdate\":true,\"isActiveOnce\":false}");
        local = ESTPluginTool.readLocalSwitch(app);
        assertTrue(local.isPluginLocalUpdate);
        assertFalse(local.Debug);
        assertEquals(Environment.RELEASE.ID, local.environment);
        assertFalse(SPUtils.SPGetString(app, SPUtils.DEBUG_CONFIG_IN_GAME).isEmpty());

        String today = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        // The limit is stored as date;openId;count and counts only for today's date and the
        // current open id, so switching to o2 reads 0.
        SPUtils.SPSaveStringInMain(app, SPUtils.ANTI_ADDICTION_POP_LIMIT, today + ";o1;3");
        assertEquals(3, SPUtils.SPGetAdultLimit(app));
        data.initParamBean.openId = "o2";
        assertEquals(0, SPUtils.SPGetAdultLimit(app));
    }

    @Test
    public void reconcileSecondaryDexFilesSendsTheShellCommand() throws Exception {
        List<String> seen = new ArrayList<>();
        // Stands in for the package manager binder. It skips the three file descriptors at the
        // start of the parcel and records the transaction code in hex with the argument array.
        Binder pm = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) {
                in.readFileDescriptor();
                in.readFileDescriptor();
                in.readFileDescriptor();
                seen.add(Integer.toHexString(code) + " " + Arrays.toString(in.createStringArray()));
                reply.writeNoException();
                return true;
            }
        };
        Object proxy = Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[]{IPackageManager.class},
                (p, m, a) -> m.getName().equals("asBinder") ? pm : null);
        // Replaces the package manager's mPM with a proxy that answers asBinder with the fake
        // binder, so the shell command transaction reaches onTransact above.
        EstLiveSdkTest.set(app.getPackageManager().getClass(), app.getPackageManager(), "mPM", proxy);
        new PMShellCommandCaller(app).reconcileSecondaryDexFiles();
        // Exactly one transaction is sent, carrying the command name and the app's own package.
        assertEquals("[5f434d44 [reconcile-secondary-dex-files, " + app.getPackageName() + "]]", seen.toString());
    }
}
