/*
 * Reads and writes values in one private SharedPreferences file named by SPTAG. Getters read
 * synchronously on the calling thread. SPSaveBool, SPSaveLong and SPSaveString hand the commit to
 * ThreadPoolManager, so a read made right after one of them may still see the old value.
 * SPSaveIntNoThread, SPSaveStringInMain and the three-argument SPSaveInt commit before returning.
 * SPGetAdultLimit parses a "date;openId;count" record stored in the same file.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.estv.livesdk.pluginproc.InitData;

import java.text.SimpleDateFormat;

public class SPUtils {
	public static String SPTAG = "ShadowPlugin_shadow-app_live_file";
	/**防沉迷弹出限制**/
	public static String ANTI_ADDICTION_POP_LIMIT = "anti_addiction_pop_limit";

	public static String DEBUG_CONFIG_IN_GAME = "debug_config_in_game";


	/**
	 * Returns the stored count only when the record has exactly three ';'-separated fields, the
	 * first equals today's date as yyyy-MM-dd and the second equals the current openId from
	 * InitData. For example, "D;abc;3", where D is today's date and the current openId is abc,
	 * gives 3. Any other date or openId gives 0. A non-numeric count, or any exception raised
	 * while reading InitData, is swallowed by the empty catch and also yields 0.
	 */
	public static int SPGetAdultLimit(Context context) {
		int adultLimit = 0;
		try {
			String popLimit = SPGetString(context, ANTI_ADDICTION_POP_LIMIT);
			L.d("SPUtils", "adultLimit：" + popLimit);
			if (!TextUtils.isEmpty(popLimit)) {
				String today = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
				// A value without ';' stays a one-element array, which fails the length check
				// below and yields 0.
				String[] split = {popLimit};
				if (popLimit.contains(";")) {
					split = popLimit.split(";");
				}
				if (split.length == 3) {
					String date = split[0];
					String openId = split[1];
					String count = split[2];
					if (today.equals(date) && InitData.getInstance().initParamBean.openId.equals(openId)) {
						adultLimit = Integer.parseInt(count);
					}
				}
			}
		} catch (Exception e) {
		}
		return adultLimit;
	}

	/**
	 * The two-argument getters fall back to false, 0, 0L and the empty string when the key is
	 * absent.
	 */
	public static boolean SPGetBool(final Context context,final String key){
		return SPGetBool(context, key, false);
	}

	public static int SPGetInt(final Context context,final String key){
		return SPGetInt(context, key, 0);
	}

	public static long SPGetLong(final Context context,final String key){
		return SPGetLong(context, key, 0);
	}

	public static String SPGetString(final Context context,final String key){
		return SPGetString(context, key, "");
	}

	public static void SPSaveBool(final Context context,final String key,final boolean value){
		ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
			@Override
			public void run() {
				try{
					SharedPreferences settings = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(key, value);
					// commit writes synchronously, which is acceptable here because this runs on a
					// pool thread; failures are only printed.
					editor.commit();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	public static void SPSaveInt(final Context context,final String key,final int value){
		// Unlike the other short savers, this passes false, so the int is committed on the calling
		// thread before returning.
		SPSaveInt(context, key, value, false);
	}

	/**
	 * Blocks the caller until the commit finishes, so a later read on any thread sees the new
	 * value.
	 */
	public static void SPSaveIntNoThread(final Context context,final String key,final int value){
		try{
			SharedPreferences settings = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(key, value);
			editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void SPSaveLong(final Context context,final String key,final long value){
		ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
			@Override
			public void run() {
				try{
					SharedPreferences settings = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putLong(key, value);
					editor.commit();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	public static void SPSaveString(final Context context,final String key,final String value){
		ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
			@Override
			public void run() {
				try{
					SharedPreferences settings = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(key, value);
					editor.commit();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same write as SPSaveString, but committed on the calling thread before returning.
	 */
	public static void SPSaveStringInMain(final Context context,final String key,final String value){
		try{
			SharedPreferences settings = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static boolean SPGetBool(final Context context,final String key,final boolean defValue){
		SharedPreferences settings = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defValue);
	}

	public static int SPGetInt(final Context context,final String key,final int defValue){
		SharedPreferences settings = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
		return settings.getInt(key, defValue);
	}

	public static long SPGetLong(final Context context,final String key,final long defValue){
		SharedPreferences settings = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
		return settings.getLong(key, defValue);
	}

	// @defValue 默认值
	public static String SPGetString(final Context context,final String key,final String defValue){
		SharedPreferences settings = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
		return settings.getString(key, defValue);
	}

	// @isThreadWait 为true时在线程池中写入
	public static void SPSaveInt(final Context context,final String key,final int value, boolean isThreadWait){
        // When true, the write is queued on the pool and the method returns at once; when false,
        // it commits before returning.
        if (isThreadWait) {
            ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    SPSaveIntNoThread(context, key, value);
                }
            });
        } else {
            SPSaveIntNoThread(context, key, value);
        }
    }
	
}
