/*
 * Checks how ProfileUtil turns the static GPU family and GL version fields into a quality level.
 * Each case sets those shared statics and calls getQualityLevel. It then reads back the score line
 * logged under the UE4 tag to check the GPU score, the weighted total and the level thresholds.
 * The @After hook clears both fields so no test sees another's GPU.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;

import com.evrivel.ue4.ProfileUtil.QualityLevel;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProfileUtilTest {

    @After
    public void clearGpu() {
        // The fields are static, so without this reset a later test in the same JVM would inherit
        // the last GPU set here.
        ProfileUtil.GPUFamily = null;
        ProfileUtil.GLVersion = null;
    }

    @Test
    public void qualityLevelIsMostlyTheGpus() {
        // The GPU carries 75%, so these hold whatever the CPU scores.
        ProfileUtil.GPUFamily = "Adreno (TM) 740";
        assertEquals(QualityLevel.HIG, ProfileUtil.getQualityLevel());
        ProfileUtil.GPUFamily = "Adreno (TM) 130";
        assertEquals(QualityLevel.LOW, ProfileUtil.getQualityLevel());
    }

    @Test
    public void gpuScoresAndLevelThresholds() {
        // Each row is family, GL version and expected GPU score. The two rows that share a family
        // differ only by GL version: 3.2 scores 600 and 2.0 scores 300. An empty family expects
        // 500.
        Object[][] gpus = {
                {"Adreno (TM) 512", "", 400}, {"Adreno (TM) 530", "", 500}, {"Adreno (TM) 610", "", 400},
                {"Adreno (TM) 618", "", 700}, {"Adreno (TM) 640", "", 800}, {"Adreno (TM) 710", "", 700},
                {"Mali-400 MP", "", 300}, {"Mali-T880", "", 350}, {"Mali-G51", "", 500}, {"Mali-G52", "", 700},
                {"Mali-G76", "", 800}, {"PowerVR Rogue GM9446", "", 700}, {"PowerVR Rogue GE8320", "", 300},
                {"NVIDIA Tegra", "OpenGL ES 3.2", 600}, {"NVIDIA Tegra", "OpenGL ES 2.0", 300}, {"", "", 500},
        };
        // The groups are GPU score, core-count score, core-frequency score and total, in the order
        // the log line gives them.
        Pattern line = Pattern.compile("gpuscore:(\\d+),corenumscore:(\\d+),corefreqcore:(\\d+),total:(\\d+)");
        for (Object[] gpu : gpus) {
            ProfileUtil.GPUFamily = (String) gpu[0];
            ProfileUtil.GLVersion = (String) gpu[1];
            QualityLevel level = ProfileUtil.getQualityLevel();

            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UE4");
            // Only the newest UE4 entry belongs to this iteration, because earlier entries come
            // from previous rows.
            Matcher m = line.matcher(logs.get(logs.size() - 1).msg);
            m.find();
            int gpuScore = Integer.parseInt(m.group(1));
            int total = Integer.parseInt(m.group(4));
            assertEquals(gpu[0] + " " + gpu[1], gpu[2], gpuScore);
            // The total is the weighted sum truncated to int. For example, GPU 800, cores 400 and
            // frequency 400 give 600 + 50 + 50 = 700.
            assertEquals((int) (gpuScore * 0.75 + Integer.parseInt(m.group(2)) * 0.125
                    + Integer.parseInt(m.group(3)) * 0.125), total);
            // A total of 700 or more is HIG, 500 to 699 is MID and anything lower is LOW, so 699
            // lands in MID.
            assertEquals(total >= 700 ? QualityLevel.HIG : total >= 500 ? QualityLevel.MID : QualityLevel.LOW, level);
        }
    }
}
