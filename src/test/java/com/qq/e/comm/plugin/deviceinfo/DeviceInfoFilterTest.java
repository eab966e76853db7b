/*
 * Checks the two device-info filters, which decide per numeric info id whether the SDK may collect
 * a value and which value to report instead. getDeviceInfoAllowance returns a pair: (true, false)
 * forbids collection, and (false, null) leaves the id undecided. getDeviceInfoValue returns a flag
 * and a value, and its boolean argument asks for the encoded form. Both filters read shared static
 * state (version code, privacy agreement, external setting, provider), all of which setUp resets.
 */
package com.qq.e.comm.plugin.deviceinfo;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.managers.status.DeviceInfoSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.plugin.device.DeviceInfoEncoder;
import com.qq.e.comm.plugin.util.DeviceInfoProvider;
import com.qq.e.comm.util.GDTLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoFilterTest {
    private static final Pair<Boolean, Boolean> DENIED = new Pair<>(true, false);
    private static final Pair<Boolean, Boolean> NO_DECISION = new Pair<>(false, null);
    private final DeviceInfoFilter filter = new DeviceInfoFilter();
    private final PrivacyDeviceInfoFilter privacyFilter = new PrivacyDeviceInfoFilter();
    private final SM sm = GDTADManager.getInstance().getSM();
    private DeviceInfoSetting setting;

    @Before
    public void setUp() {
        // 260 is the highest version gate these tests use, so each test starts with every
        // version-dependent source active.
        SDKStatus.setSDKVersionCode(260);
        GlobalSetting.setAgreePrivacyStrategy(false);
        setting = new DeviceInfoSetting();
        GlobalSetting.setDeviceInfoSetting(setting);
        sm.set("privacy_ids", null);
        sm.set("privacy_config_enable", null);
        // The provider returns fixed values for IMEI, device id and model, which is why ids 101,
        // 110 and 117 count as supplied by the app.
        DeviceInfoProvider.setInstance(new DeviceInfoProvider() {
            @Override
            public String getImei() {
                return "860000000000001";
            }

            @Override
            public String getDeviceId() {
                return "dev-1";
            }

            @Override
            public String getBuildModel() {
                return "Pixel";
            }
        });
    }

    private static long logged(String msg) {
        // Counts log lines under the logger's tag whose message equals msg exactly.
        return ShadowLog.getLogsForTag(GDTLogger.TAG).stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void filtersDecideWhatTheSdkCollects() {
        // The app's provider supplies the IMEI, so the SDK must not collect it; its value is sent encoded.
        assertEquals(DENIED, filter.getDeviceInfoAllowance(101, true));
        assertEquals(DeviceInfoEncoder.encodeId("860000000000001"), filter.getDeviceInfoValue(101, true).second);
        assertEquals("860000000000001", filter.getDeviceInfoValue(101, false).second);
        // 115 has neither a provider value nor a setting yet, so the base filter leaves it
        // undecided.
        assertEquals(NO_DECISION, filter.getDeviceInfoAllowance(115, true));

        // Before the privacy agreement the default privacy ids are held back; afterwards no decision.
        assertEquals(DENIED, privacyFilter.getDeviceInfoAllowance(115, true));
        assertEquals(NO_DECISION, privacyFilter.getDeviceInfoAllowance(2, true));
        // For an id that it holds back, the privacy filter supplies no value.
        assertEquals(new Pair<>(false, null), privacyFilter.getDeviceInfoValue(115, true));
        GlobalSetting.setAgreePrivacyStrategy(true);
        assertEquals(NO_DECISION, privacyFilter.getDeviceInfoAllowance(115, true));
    }

    @Test
    public void versionCodesGateProviderAndSettingValues() {
        setting.setDeviceInfoValue(115, "aid");
        SDKStatus.setSDKVersionCode(239);
        // Below version 240 the device id from the provider is ignored. At 240 it both forbids
        // collection and supplies dev-1.
        assertEquals(NO_DECISION, filter.getDeviceInfoAllowance(110, true));
        assertEquals(new Pair<>(false, null), filter.getDeviceInfoValue(110, false));
        SDKStatus.setSDKVersionCode(240);
        assertEquals(DENIED, filter.getDeviceInfoAllowance(110, true));
        assertEquals("dev-1", filter.getDeviceInfoValue(110, false).second);
        // The model at 117 only counts from version 250, so at 240 it is still undecided.
        assertEquals(NO_DECISION, filter.getDeviceInfoAllowance(117, true));
        SDKStatus.setSDKVersionCode(250);
        assertEquals("Pixel", filter.getDeviceInfoValue(117, true).second);
        // External settings count only from 260.
        assertEquals(NO_DECISION, filter.getDeviceInfoAllowance(115, true));
        SDKStatus.setSDKVersionCode(260);
        assertEquals(DENIED, filter.getDeviceInfoAllowance(115, true));
    }

    @Test
    public void externalSettingValuesAndSwitches() {
        setting.setDeviceInfoValue(115, "aid");
        setting.setDeviceInfoValue(305, "operator");
        setting.setDeviceInfoValue(307, 7);
        setting.setDeviceInfoValue(309, "tangramDeviceDefault");
        assertEquals(DeviceInfoEncoder.encodeAndroidId("aid"), filter.getDeviceInfoValue(115, true).second);
        assertEquals(new Pair<>(true, null), filter.getDeviceInfoValue(305, true)); // code not encoded
        assertEquals(new Pair<>(true, null), filter.getDeviceInfoValue(307, true)); // not a string
        assertEquals(7, filter.getDeviceInfoValue(307, false).second);
        // 309 gives a flagged null even when the unencoded value is asked for.
        assertEquals(new Pair<>(true, null), filter.getDeviceInfoValue(309, false));
        // Setting values alone log no trackEvent until the config switch is turned on below.
        assertEquals(0, logged("StatTracer trackEvent 80105 115"));

        setting.setDeviceInfoConfig(104, false);
        setting.setDeviceInfoConfig(111, true);
        // Once privacy_config_enable is set the per-id switches apply. 104, switched off, is
        // denied and logged once; 111, switched on, stays undecided; and reading 115 now logs its
        // event.
        sm.set("privacy_config_enable", 1);
        assertEquals(DENIED, filter.getDeviceInfoAllowance(104, true));
        assertEquals(NO_DECISION, filter.getDeviceInfoAllowance(111, true));
        filter.getDeviceInfoValue(115, false);
        assertEquals(1, logged("StatTracer trackEvent 80104 104"));
        assertEquals(1, logged("StatTracer trackEvent 80105 115"));
    }

    @Test
    public void serverPrivacyIdsReplaceTheDefaultAndMatchAsSubstrings() {
        sm.set("privacy_ids", "101,305");
        // The server list replaces the default ids, so 115 is no longer held back. Matching is by
        // substring, so 10 is found inside 101.
        assertEquals(DENIED, privacyFilter.getDeviceInfoAllowance(305, false));
        assertEquals(NO_DECISION, privacyFilter.getDeviceInfoAllowance(115, false));
        assertEquals(DENIED, privacyFilter.getDeviceInfoAllowance(10, false));
    }
}
