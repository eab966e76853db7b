/*
 * Samples the process's open file-descriptor count on a background thread and reports once when it
 * exceeds a limit, and separately builds a text summary of open descriptors from /proc. start
 * creates the single instance and its thread. reconfigure changes interval, limit and dump type on
 * that live instance, and stop sets a flag the loop checks between samples. The loop keeps recent
 * samples and hands them to CrashReport.postException together with the dump type. dumpFdInfo
 * reads the open-files limit, lists the fd directory, groups entries by resolved path and formats
 * the counts.
 */
package com.dravovik.crashsight.fdmonitor;

import android.os.Process;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.crash.jni.NativeBridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 用户FD监控
 */
final public class FdMonitor implements Runnable {

	public static FdMonitor instance;
	private final NativeBridge nativeBridge;
	/**
	 * Sliding window of the most recent samples, capped at 30; only the monitor thread adds to or
	 * polls it after construction.
	 */
	private final Queue<Integer> fdCounts;
	private int intervalMs;  // 间隔
	private int limit;       // 上限
	/**
	 * Holds 1 or 3 as given, otherwise 0, and is passed as the dump argument of postException.
	 */
	private int dumpType;
	/**
	 * Volatile so a stop() call from another thread is seen by the sampling loop.
	 */
	private volatile boolean stopped;

	private FdMonitor(int intervalMs, int limit, int dumpType) {
		this.intervalMs = intervalMs;
		this.limit = limit;
		if (dumpType == 1 || dumpType == 3) {
			this.dumpType = dumpType;
		} else {
			this.dumpType = 0;
		}

		this.nativeBridge = NativeBridge.getInstance();
		this.fdCounts = new LinkedList<>();
		this.stopped = false;
	}


	/**
	 * 开始FD监控
	 *
	 * @param intervalMs 采集时间间隔
	 * @param limit      采集达到的阈值
	 * @param dumpType   只接受1或3，其他是0
	 */
	public static synchronized void start(int intervalMs, int limit, int dumpType) {

		// While instance is non-null, later start calls return here without creating a second
		// thread.
		if (instance != null ||intervalMs <= 0 || limit <= 0) {
			return;
		}


		ELog.warn("Starting to monitor the number of FDs");
		instance = new FdMonitor(intervalMs, limit, dumpType);
		Thread thread = new Thread(instance);
		thread.setName("CrashSight_FdRoutine");
		thread.start();
	}


	/**
	 * A non-positive interval or limit leaves the current value, and dumpType -1 keeps the current
	 * type; for example reconfigure(0, 500, 2) keeps the interval, sets limit 500 and resets
	 * dumpType to 0.
	 */
	public static void reconfigure(int intervalMs, int limit, int dumpType) {

		if (instance == null) {
			return;
		}

		if (intervalMs > 0) {
			instance.intervalMs = intervalMs;
			ELog.warn("Reset FD monitor interval:" + intervalMs);
		}

		if (limit > 0) {
			instance.limit = limit;
			ELog.warn("Reset FD monitor limit:" + limit);
		}

		// -1 表示保持当前dumpType
		if (dumpType == 1 || dumpType == 3) {
			instance.dumpType = dumpType;
			ELog.warn("Reset FD monitor dumpType:" + dumpType);
		} else if (dumpType != -1) {
			instance.dumpType = 0;
			ELog.warn("Reset FD monitor dumpType:0");
		}
	}

	@Override
	public final void run() {
		while (true) {
			int fdCount = this.nativeBridge.getFdCount();//获取当前FD数
			this.fdCounts.add(fdCount);
			// Adding the 31st sample evicts the oldest, so the report lists at most 30 counts.
			if (this.fdCounts.size() > 30) {
				this.fdCounts.poll();
			}

			// Checked before the stop flag, so a sample over the limit is still reported even
			// after stop(); the report is sent once and the thread then ends.
			if (fdCount > this.limit) {
				break;
			}

			// Stop takes effect only after the next sample, up to one interval late, and returns
			// without reporting.
			if (this.stopped) {
				return;
			}

			try {
				Thread.sleep(this.intervalMs);
			} catch (Throwable e) {
				ELog.error(e);
				// Restores the interrupt status that sleep cleared, and the loop keeps sampling.
				Thread.currentThread().interrupt();
			}
		}

		// The message carries the limit, and the details list the window in LinkedList form, for
		// example "[210, 215, 230]".
		CrashReport.postException(12, "Number of FDs over limit: " + limit, "Recent " + this.fdCounts.size() + " FD counts: " + this.fdCounts, null, null, this.dumpType, null);//上报到后台
	}

	public static void stop() {
		if (instance != null) {
			instance.stopped = true;
		}

	}

	/**
	 * Takes the first "Max open files" line, splits it on single spaces and keeps the largest
	 * all-digit token, so soft 1024 and hard 4096 give 4096. It returns -1 if there is no such
	 * line, no numeric token or a read error.
	 */
	private static int readMaxFds(File limitsFile) {
		BufferedReader reader = null;
		int maxFds = -1;

		try {
			reader = new BufferedReader(new FileReader(limitsFile));

			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("Max open files")) {
					String[] parts = line.split(" ");
					for (String part : parts) {
						if (part.matches("\\d+")) {
							int number = Integer.parseInt(part);
							if (number > maxFds) {
								maxFds = number;
							}
						}
					}
					break;
				}
			}
		} catch (Throwable e) {
			ELog.error(e);
			maxFds = -1;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable e) {
					ELog.error(e);
				}
			}
		}

		return maxFds;
	}

	public static String dumpFdInfo() {


		int pid = Process.myPid();
		// A pid of 1 or less yields an empty report.
		if (pid <= 1) {
			return "";
		}


		String fileName = "/proc/" + pid + "/limits";
		File limitsFile = new File(fileName);

		int maxFds = readMaxFds(limitsFile);

		// An empty string means the limit could not be read, so no report is built.
		if (maxFds == -1) {
			return "";
		}

		fileName = "/proc/" + pid + "/fd";
		File dir = new File(fileName);
		File[] fds = dir.listFiles();
		// listFiles returns null when the directory cannot be listed.
		if (fds == null) {
			return "";
		}

		Map<String, Integer> pathToCount = countByPath(fds);
		// The current count is fds.length, including entries whose path failed to resolve; with
		// max 32768 and 120 entries, available is 32648.
		return formatReport(maxFds, fds.length, pathToCount);
	}

	/**
	 * getCanonicalPath resolves each fd link, so descriptors pointing to the same target share one
	 * key; entries that throw are skipped, so counts can sum to less than fds.length.
	 */
	private static Map<String, Integer> countByPath(File[] fds) {
		Map<String, Integer> pathToCount = new HashMap<>();
		for (File fd : fds) {
			try {
				String canonicalPath = fd.getCanonicalPath();
				int count = 0;
				if (pathToCount.containsKey(canonicalPath)) {
					count = pathToCount.get(canonicalPath);
				}

				count++;
				pathToCount.put(canonicalPath, count);
			} catch (Throwable e) {
				ELog.error(e);
			}
		}
		return pathToCount;
	}

	/**
	 * Writes three summary lines, then one "path::count" line per map entry in HashMap iteration
	 * order, which has no fixed sorting.
	 */
	private static String formatReport(int maxFds, int currentFds, Map<String, Integer> pathToCount) {
		StringBuilder builder = new StringBuilder();
		builder.append("FD infos:\n");
		builder.append("max_FDs:").append(maxFds).append("\n");
		builder.append("current_FDs:").append(currentFds).append("\n");
		builder.append("available_FDs:").append(maxFds - currentFds).append("\n");

		for (Map.Entry<String, Integer> entry : pathToCount.entrySet()) {
			builder.append(entry.getKey()).append("::").append(entry.getValue())
					.append("\n");
		}

		return builder.toString();
	}
}
