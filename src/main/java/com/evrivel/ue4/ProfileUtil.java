/*
 * Rates the device as LOW, MID or HIG rendering quality from four inputs: the CPU core entries
 * listed in sysfs, the highest per-core maximum frequency read from sysfs, and the GL renderer and
 * version strings. getQualityLevel gathers these through getNumberOfCPUCores, getMaxCpuFreq,
 * getGPUFamily and getGLVersion. getMaxCpuFreq reads each core index up to the core count through
 * getMaxCpuFreqByIndex. Each input is mapped to a sub-score on a 0 to 1000 scale, and the GPU
 * score carries three quarters of the blended total. The GL getters query the driver unless
 * GLVersion or GPUFamily is already non-null, so they give real strings only on a thread with a
 * current GL context. A lookup that fails gives 0 cores, 0 MHz or an empty renderer string, and
 * the scoring treats each of these as a mid value of 500.
 */
package com.evrivel.ue4;

import android.opengl.GLES20;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class ProfileUtil
{
    /**
     * getGLVersion only reads this field: when it is non-null it is returned as is, and no GL
     * query is made.
     */
    public static String GLVersion = null;
    /**
     * getGPUFamily only reads this field: when it is non-null it is returned as is, and no GL
     * query is made.
     */
    public static String GPUFamily = null;
    /**
     * Accepts names that begin with "cpu" and have only digits after it. For example "cpu0" and
     * "cpu12" pass, while "cpufreq" and "cpuidle" fail at their first non-digit. The bare name
     * "cpu" also passes, because the digit loop never runs for it.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            if (name.startsWith("cpu")) {
                for (int i = 3; i < name.length(); i++) {
                    if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Core count returned when the sysfs directory can't be listed; getQualityLevel scores a count
     * of 0 as 500.
     */
    private static final int Unknown_Core_Num = 0;
    private static final int Max_Score = 1000;

    /**
     * Returns GLVersion if it is set, otherwise the driver's GL_VERSION string. If glGetString
     * throws or returns null, as it does without a current GL context, the result is "". The
     * queried value is not written back to GLVersion.
     */
    public static String getGLVersion(){
        String GLVersionString = "";
        if (GLVersion != null){
            return GLVersion;
        }
        try {
            GLVersionString = GLES20.glGetString(GLES20.GL_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (GLVersionString != null){
            return GLVersionString;
        }
        return "";
    }

    /**
     * Works like getGLVersion, but uses GPUFamily and the GL_RENDERER string. The scoring patterns
     * in getQualityLevel are matched against this string.
     */
    public static String getGPUFamily(){
        String GPUFamilyString = "";
        if (GPUFamily != null){
            return GPUFamily;
        }
        try {
            GPUFamilyString = GLES20.glGetString(GLES20.GL_RENDERER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (GPUFamilyString != null){
            return GPUFamilyString;
        }
        return "";
    }

    /**
     * @return KHz
     */
    public static long getMaxCpuFreq() {
        // Keeps the largest per-core maximum, in kHz. A core that can't be read counts as 0. A
        // core count of 0 skips the loop, so the result is 0 when nothing could be read.
        long maxFreq = 0;
        int cpuNum = getNumberOfCPUCores();
        for (int i = 0; i < cpuNum; ++i)
        {
            long currentFreq = getMaxCpuFreqByIndex(i);
            if (maxFreq < currentFreq){
                maxFreq = currentFreq;
            }
        }
        return maxFreq;
    }

    /**
     * @return KHz
     */
    private static long getMaxCpuFreqByIndex(int index) {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // The file holds a single number in kHz, for example "2841600" parses to 2841600. A
            // missing file or a read error prints the stack trace and falls through to return 0.
            fr = new FileReader(String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", index));
            br = new BufferedReader(fr);
            String text = br.readLine();
            return Long.parseLong(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Gets the number of cores available in this device, across all processors. Requires: Ability to
     * peruse the filesystem at "/sys/devices/system/cpu".
     *
     * @return The number of cores, 1 on API level 10 and below, or 0 if failed to get result (the stack trace is printed).
     */
    public static int getNumberOfCPUCores() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cores;
        try {
            // listFiles returns null when the path can't be listed, and the NullPointerException
            // branch turns that into Unknown_Core_Num.
            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (SecurityException e) {
            e.printStackTrace();
            cores = Unknown_Core_Num;
        } catch (NullPointerException e) {
            e.printStackTrace();
            cores = Unknown_Core_Num;
        }
        return cores;
    }

    public static QualityLevel getQualityLevel(){
        QualityLevel quality = QualityLevel.LOW;

        int coreNum = getNumberOfCPUCores();
        // Converts kHz to MHz so the thresholds below are in MHz, for example 2,400,000 kHz
        // becomes 2400.
        int coreFreq = (int) (getMaxCpuFreq() / 1000);
        String GPUInfo = getGPUFamily();
        String GPUVersion = getGLVersion();

        int GPUScore = 0;

        int CPUCoreScore = 0;
        int CPUCoreFreqScore = 0;

        GameActivity.LOGGER.debug(String.format("corenum:%d,corefreq:%d,gpufamily:%s,glVersion:%s", coreNum, coreFreq, GPUInfo, GPUVersion));

        //CPU核心数判断
        if (coreNum >= 16){
            CPUCoreScore = Max_Score;
        }
        else if (coreNum >= 8){
            CPUCoreScore = 800;
        }
        else if(coreNum >= 4){
            CPUCoreScore = 600;
        }
        else if(coreNum >= 2){
            CPUCoreScore = 100;
        }
        else if(coreNum >= 1){
            CPUCoreScore = 0;
        }
        else {
            // Only a core count of 0 reaches this branch, meaning the count failed. It gets 500,
            // not the single-core score of 0.
            CPUCoreScore = 500;
        }
        //CPU频率判断
        if (coreFreq >= 2500){
            CPUCoreFreqScore = Max_Score;
        }
        else if(coreFreq >= 2000){
            CPUCoreFreqScore = 800;
        }
        else if(coreFreq >= 1800){
            CPUCoreFreqScore = 500;
        }
        else if(coreFreq >= 1500){
            CPUCoreFreqScore = 300;
        }
        else if(coreFreq >= 1000){
            CPUCoreFreqScore = 200;
        }
        else if(coreFreq > 0){
            CPUCoreFreqScore = 0;
        }
        else {
            // Only reached when no frequency could be read (0 MHz), and that case also scores 500.
            CPUCoreFreqScore = 500;
        }
        //GPU性能判断
        //Adreno 1xx到2xx
        if (Pattern.compile("Adreno \\(TM\\) 1[0-9][0-9]").matcher(GPUInfo).find()){
            //Adreno130
            GPUScore = 0;
        }
        else if (Pattern.compile("Adreno \\(TM\\) 2[0-9][0-9]").matcher(GPUInfo).find()){
            //Adreno220~235
            GPUScore = 100;
        }
        else if (Pattern.compile("Adreno \\(TM\\) 3[0-9][0-9]").matcher(GPUInfo).find()){
            //Adreno3xx
            GPUScore = 300;
        }        else if (Pattern.compile("Adreno \\(TM\\) 4[0-9][0-9]").matcher(GPUInfo).find()){

            //Adreno4xx
            GPUScore = 300;
        }        else if (Pattern.compile("Adreno \\(TM\\) 50[0-9]").matcher(GPUInfo).find()){
            //Adreno50x
            GPUScore = 300;
        }        else if (Pattern.compile("Adreno \\(TM\\) 51[0-1]").matcher(GPUInfo).find()){
            //Adreno510~511
            GPUScore = 300;
        }        else if (Pattern.compile("Adreno \\(TM\\) 51[2-9]").matcher(GPUInfo).find()){
            //Adreno512~519
            GPUScore = 400;
        }        else if (Pattern.compile("Adreno \\(TM\\) 5[2-3]").matcher(GPUInfo).find()){
            //Adreno530
            GPUScore = 500;
        }
        else if (Pattern.compile("Adreno \\(TM\\) 5[4-9]").matcher(GPUInfo).find()){
            //Adreno540
            GPUScore = 800;
        }
        else if (Pattern.compile("Adreno \\(TM\\) 60[0-9]").matcher(GPUInfo).find()
                || Pattern.compile("Adreno \\(TM\\) 61[0-1]").matcher(GPUInfo).find()){
            //Adreno60X/610~611
            GPUScore = 400;
        }
        else if (Pattern.compile("Adreno \\(TM\\) 61[2-9]").matcher(GPUInfo).find()
                || Pattern.compile("Adreno \\(TM\\) 6[0-2]").matcher(GPUInfo).find()){
            //Adreno619~62x
            GPUScore = 700;
        }
        else if (Pattern.compile("Adreno \\(TM\\) 6[3-9]").matcher(GPUInfo).find()){
            //Adreno630
            GPUScore = 800;
        }
        else if (Pattern.compile("Adreno \\(TM\\) [7-9][0-2]").matcher(GPUInfo).find()){
            //Adrenoxxx
            GPUScore = 700;
        }
        else if (Pattern.compile("Adreno \\(TM\\) [7-9][3-9]").matcher(GPUInfo).find()){
            //Adrenoxxx
            GPUScore = Max_Score;
        }
        //Mali
        else if (Pattern.compile("Mali\\-[2-3]").matcher(GPUInfo).find()){
            //Mali 200/300
            GPUScore = 0;
        }
        else if (Pattern.compile("Mali\\-4").matcher(GPUInfo).find()
            ||Pattern.compile("Mali\\-T6").matcher(GPUInfo).find()
            ||Pattern.compile("Mali\\-T7").matcher(GPUInfo).find()){
            //Mali 4xx/T6xx/T7xx
            GPUScore = 300;
        }
        else if (Pattern.compile("Mali\\-T8").matcher(GPUInfo).find()){
            //Mali T8xx
            GPUScore = 350;
        }
        else if (Pattern.compile("Mali\\-G5[1-1]").matcher(GPUInfo).find()){
            //Mali G51
            GPUScore = 500;
        }
        else if (Pattern.compile("Mali\\-G5[2-9]").matcher(GPUInfo).find()){
            //Mali G52
            GPUScore = 700;
        }        else if (Pattern.compile("Mali\\-G7[0-1]").matcher(GPUInfo).find()){
            //Mali G71
            GPUScore = 600;
        }
        else if (Pattern.compile("Mali\\-G7[2-9]").matcher(GPUInfo).find()){
            //Mali G72
            GPUScore = 800;
        }
        //PowerVR
        else if (Pattern.compile("^PowerVR Rogue GM94").matcher(GPUInfo).find()){
            //PowerVR GM94
            GPUScore = 700;
        }
        //Nvidia
        else if (Pattern.compile("PowerVR").matcher(GPUInfo).find()
                || (Pattern.compile("NVIDIA Tegra").matcher(GPUInfo).find()
                && Pattern.compile("^OpenGL ES 2\\.").matcher(GPUVersion).find()) ){
            //PowerVR
            GPUScore = 300;
        }
        else if (Pattern.compile("NVIDIA Tegra").matcher(GPUInfo).find()
                && Pattern.compile("^OpenGL ES 3\\.").matcher(GPUVersion).find()){
            //Tegra with OpenGL ES 3
            GPUScore = 600;
        }
        else if (Pattern.compile("NVIDIA Tegra").matcher(GPUInfo).find()){
            //Tegra other
            GPUScore = 300;
        }
        //other
        else {
            // The checks above use find(), so a pattern may match anywhere in the renderer string,
            // and its digits only need to match the start of the model number. For example
            // "5[2-3]" catches every 52x and 53x model, and the first pattern in order decides the
            // score. An empty renderer string, as from a failed query, matches nothing and lands
            // here.
            GPUScore = 500;
        }
        // The GPU score is weighted 3/4 and each CPU part 1/8, then the total is truncated. For
        // example 8 cores (800), 2400 MHz (800) and "Adreno (TM) 640" (800, via 6[3-9]) give 600 +
        // 100 + 100 = 800. When every lookup fails, each part is 500 and the total is 500.
        int score = (int) (GPUScore*0.75 + CPUCoreScore*0.125 + CPUCoreFreqScore*0.125);
        GameActivity.LOGGER.debug(String.format("gpuscore:%d,corenumscore:%d,corefreqcore:%s,total:%s", GPUScore, CPUCoreScore, CPUCoreFreqScore, score));
        // A total of 700 or more is HIG, 500 to 699 is MID, and anything below 500 keeps the LOW
        // default.
        if (score >= 700){
            quality = QualityLevel.HIG;
        }
        else if (score >= 500){
            quality = QualityLevel.MID;
        }
        return quality;
    }

    public enum QualityLevel{
        LOW,
        MID,
        HIG;
    }
}
