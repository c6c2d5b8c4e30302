package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.Base64;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Singleton that keeps one in-memory PointsState and persists it to a region of a file plus two
 * preference stores. Every save merges all stores first, so the larger values win.
 */
class PointsTracker {

	final int BUFFER_SIZE = 512;

	private static final int SAVE_INTERVAL_MS = 120000;

	private static PointsTracker instance;

	private PointsState state;

	private File file;

	private long fileLastModified = 0;

	private String instanceKey;

	private String configKey;

	private Job storeJob;

	private List<IPointsListener> listeners = new ArrayList<IPointsListener>();

	private boolean migrating;

	/**
	 * Uses the file as the primary store when it exists and is writable, otherwise the
	 * configuration store. The instance store is always merged in. A failure in initialize is
	 * logged, and the instance is still returned.
	 */
	static synchronized PointsTracker getInstance() {
		if (instance == null) {
			instance = new PointsTracker();
			PointsState configState = null;
			if (instance.isFileWritable()) {
				configState = instance.readFromFile();
			} else {
				configState = instance.readFromConfig();
			}
			PointsState instanceState = instance.readFromInstance();
			try {
				instance.initialize(configState, instanceState);
			} catch (Exception e) {
				ViperCore.getDefault().log("Unable to setup metrics counters",
						e);
			}
		}
		return instance;
	}

	private PointsTracker() {
		// Saves every 120000 ms (two minutes). Save errors are caught here, so only a cancelled
		// run stops the cycle: done() reschedules only on an OK result.
		storeJob = new Job("store") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					save();
				} catch (Throwable e) {
					ViperCore.getDefault().log("Unable to store metrics", e);
				}
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				return Status.OK_STATUS;
			}
		};
		storeJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().getSeverity() == IStatus.OK) {
					storeJob.setSystem(true);
					storeJob.schedule(SAVE_INTERVAL_MS);
				}
			}
		});
		storeJob.setSystem(true);
		storeJob.schedule(SAVE_INTERVAL_MS);
	}

	/**
	 * Day counting uses MIN_DAYS (1) as the per-day point threshold. True with dayCount 7, or
	 * dayCount 8 and dailyPoints 2. False with dayCount 8 and dailyPoints 1, or dayCount 9.
	 * Reading the counts may reset them for a new day or month.
	 */
	synchronized boolean isBelowLimit() {
		if (state.getDayCount() < PointsState.MAX_DAYS
				|| (state.getDayCount() == PointsState.MAX_DAYS && state
						.getDailyPoints() > PointsState.MIN_DAYS))
			return true;
		return false;
	}

	synchronized int getPoints() {
		return state.getPoints();
	}

	synchronized long getTotalTime() {
		return state.getTotalTime();
	}

	/**
	 * Returns true only on the call that switches pro on; later calls return false.
	 */
	synchronized boolean claimProIfEligible() {
		boolean isPro = !isPro() && (getTotalTime() >= PointsState.PRO_THRESHOLD);
		if (isPro)
			state.setPro(true);
		return isPro;
	}

	synchronized long getDailyPoints() {
		return state.getDailyPoints();
	}

	synchronized long getDayCount() {
		return state.getCappedDayCount();
	}

	void addListener(IPointsListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	void removeListener(IPointsListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Returns the highest level strictly below the points: 150 gives 0, 300 gives 200, 301 gives
	 * 300.
	 */
	synchronized int getCurrentLevel() {
		int currentLevel = 0;
		for (int level : PointsState.LEVELS) {
			if (state.getPoints() <= level)
				break;
			currentLevel = level;
		}
		return currentLevel;
	}

	synchronized void save() {

		try {

			// While migrating the configuration store is primary; otherwise the file is.
			if (migrating) { // first read config and merge
				PointsState configState = readFromConfig();
				state = PointsState.merge(state, configState);
			} else { // read file and merge
				PointsState fileState = readFromFile();
				state = PointsState.merge(state, fileState);
			}

			// read instance and merge
			PointsState instanceState = readFromInstance();
			state = PointsState.merge(state, instanceState);

			int sessionPoints = state.getSessionPoints();

			state.setSessionPoints(sessionPoints);

			// store...
			if (migrating) {
				saveToConfig(state);
			} else {
				writeToFile(state);
			}

			// The instance store is written in both modes so it always holds the latest merged
			// state.
			saveToInstance(state);

			// Folds session points into base and time so the next merge does not count them twice.
			// Points stay base + session, with the same total.
			state.setBasePoints(state.getPoints());
			state.setTimeMillis(state.getTotalTime());
			state.setSessionPoints(0);

		} catch (Exception e) {
			throw new PrivavikCoreRTException(
					"Invalid thread state detected on save.");
		}
	}

	/**
	 * Day count and total time are taken before adding, so dayConsumed fires only when this call
	 * crossed into a newly counted day. Listeners run while both locks are held.
	 */
	synchronized void addPoints(int points) {
		final long totalTime = getTotalTime();
		final int dayCount = state.getDayCount();
		state.addPoints(points);
		synchronized (listeners) {
			int pts = getPoints();
			long tm = getTotalTime();
			int dc = state.getDayCount();
			for (IPointsListener listener : listeners) {
				listener.pointsUsed(pts, tm);
				if (dayCount < dc)
					listener.dayConsumed(dc);
			}
		}

		// check for pro achievement...
		if (!ViperCore.getDefault().isLicenseValid(false, false)) {
			// Pro is granted only when this call crosses PRO_THRESHOLD: total time 990 plus 15
			// points gives 1005, which crosses 1000.
			if (!isPro() && totalTime < PointsState.PRO_THRESHOLD) {
				if (totalTime + points >= PointsState.PRO_THRESHOLD) {
					state.setPro(true);
					MyEclipse.processAndDisplay(new Runnable() {
						
						@Override
						public void run() {
							Shell shell = PlatformUIUtil.getActiveShell();
							PrivavikPointsDialog dialog = new PrivavikPointsDialog(shell,PrivavikCoreLicenseDialog.LicenseDialogMode.PRO_CODER_ACHIEVED);
							dialog.open();
							
						}
					});
				}
			}
		}
	}

	/**
	 * Right-aligns up to six monthly values, oldest first, zero-padded in front: [40, 70] becomes
	 * [0, 0, 0, 0, 40, 70].
	 */
	int[] getRecentDailyPoints() {
		List<String> vals = state.getHistoryValues();
		int[] recentPoints = new int[6];
		int i = recentPoints.length - vals.size();
		for (String val : vals) {
			recentPoints[i] = Integer.valueOf(val);
			i++;
		}
		return recentPoints;
	}

	boolean isPro() {
		return state.isPro();
	}

	/**
	 * Instance state is merged first. migrating stays true when the file is not writable or the
	 * write fails, and the configuration store is then primary for the rest of the session.
	 */
	private void initialize(PointsState configState, PointsState instanceState) {
		// store to file / config.
		state = PointsState.merge(instanceState, configState);
		try {
			migrating = true;
			try {
				if (isFileWritable()) {
					writeToFile(state);
					migrating = false;
				}
			} catch (Exception e) {
				// ignore
			}
			if (migrating) {
				saveToConfig(state);
			}
			saveToInstance(state);
		} catch (Exception e) {
			throw new PrivavikCoreRTException(
					"Invalid thread state detected on save.");
		}
	}

	private boolean isFileWritable() {
		File cfg = getFile();
		if (cfg.exists() && cfg.canWrite())
			return true;
		return false;
	}

	private PointsState readFromFile() {
		RandomAccessFile raf = null;
		File cfg = getFile();
		try {
			// Data starts at getFileOffset(); a file with no bytes past it holds no state yet.
			if (!cfg.exists() || cfg.length() <= getFileOffset()) {
				// nothing stored yet: write a fresh state.
				PointsState freshState = new PointsState();
				writeToFile(freshState);
				return freshState;
			}
			raf = new RandomAccessFile(cfg, "rw");
			raf.seek(getFileOffset());
			// At most BUFFER_SIZE (512) bytes are read; a longer encoding would be cut off.
			byte[] b = new byte[BUFFER_SIZE];
			int readCount = raf.read(b);
			raf.close();
			raf = null;
			byte[] buf = new byte[readCount];
			System.arraycopy(b, 0, buf, 0, readCount);
			return new PointsState(buf);
		} catch (Exception e) {
			throw new PrivavikCoreRTException(
					"Invalid thread state detected on read.");
		}
	}

	private PointsState readFromConfig() {
		PointsState configState = null;
		try {
			if (hasConfigData()) {
				// The stored value is Base64 of letter-rotated text; the instance store holds the
				// rotated text without Base64.
				String v = getConfigNode().get(getConfigKey(), null);
				if (v != null) {
					v = v.replaceAll("\\=", "=");
					configState = new PointsState(LicenseUtil.rotateLetters(
							new String(Base64.decode(v.getBytes()))).getBytes());
				}
			} else {
				PointsState freshState = new PointsState();
				saveToConfig(freshState);
				return freshState;
			}
			return configState;
		} catch (Exception e) {
			throw new PrivavikCoreRTException(
					"Invalid main thread state detected on write.");
		}
	}

	private PointsState readFromInstance() {
		PointsState instanceState = null;
		try {
			if (hasInstanceData()) {
				String v = getInstanceNode().get(getInstanceKey(), null);
				if (v != null) {
					instanceState = new PointsState(LicenseUtil.rotateLetters(
							v).getBytes());
				}
			} else {
				PointsState freshState = new PointsState();
				saveToInstance(freshState);
				return freshState;
			}
			return instanceState;
		} catch (Exception e) {
			throw new PrivavikCoreRTException(
					"Invalid thread state detected on read.");
		}
	}

	/**
	 * Overwrites from the offset, drops any older tail, then restores the modification time
	 * recorded by getFile. Does nothing when the file is absent.
	 */
	private void writeToFile(PointsState state) throws IOException {
		RandomAccessFile raf;
		File cfg = getFile();
		if (cfg != null && cfg.exists()) {
			raf = new RandomAccessFile(cfg, "rw");
			raf.seek(getFileOffset());
			raf.write(state.toBytes());
			// reset length after file offset.
			raf.setLength(raf.getFilePointer());
			raf.close();
			cfg.setLastModified(fileLastModified);
		}
	}

	private void saveToInstance(PointsState state) throws BackingStoreException {
		IEclipsePreferences node = getInstanceNode();
		node.put(getInstanceKey(),
				LicenseUtil.rotateLetters(new String(state.toBytes())));
		node.flush();
	}

	private void saveToConfig(PointsState state) throws BackingStoreException {
		IEclipsePreferences node = getConfigNode();
		node.put(
				getConfigKey(),
				Base64.encodeToString(LicenseUtil.rotateLetters(
						new String(state.toBytes())).getBytes(), false));
		node.flush();
	}

	/**
	 * Cached after the first call. Throws when the file is missing or empty. The modification time
	 * is recorded only once, here.
	 */
	private File getFile() {
		if (file == null) {
			String filePath = LicenseUtil.rotateLetters(new String(
					getBaseVersionFile()));
			File f = new File(filePath);
			if (!f.exists() || f.length() <= 0) {
				throw new PrivavikCoreRTException(
						"Invalid Eclipse Base Version.");
			}
			file = f;
			fileLastModified = file.lastModified();
		}
		return file;
	}

	private byte[] getBaseVersionFile() {
		byte[] pluginId = { 98, 101, 116, 46, 114, 112, 121, 118, 99, 102, 114,
				46, 99, 121, 110, 103, 115, 98, 101, 122 };
		String pluginIdStr = new String(pluginId);
		byte[] sysArtefactStr = { 114, 112, 121, 118, 99, 102, 114, 55, 48, 49,
				46, 116, 118, 115 };
		String artefactStr = new String(sysArtefactStr);
		String loc = PlatformUtil.getSystemPathForPluginArtifact(LicenseUtil
				.rotateLetters(pluginIdStr), LicenseUtil
				.rotateLetters(artefactStr));
		if (loc != null)
			return LicenseUtil.rotateLetters(loc).getBytes();

		throw new PrivavikCoreRTException("ECLIPSE_HOME is undefined.");
	}

	/**
	 * Bytes before this offset are never written by this class.
	 */
	private long getFileOffset() {
		return 10402;
	}

	private String getInstanceKey() {
		if (instanceKey == null) {
			byte[] keyStream = { 98, 101, 116, 46, 114, 112, 121, 118, 99, 102,
					114, 46, 119, 113, 103, 46, 112, 98, 101, 114, 46, 118, 97,
					103, 114, 101, 115, 110, 112, 114, 83, 98, 101, 122, 110,
					103 };
			instanceKey = LicenseUtil.rotateLetters(new String(keyStream));
		}
		return instanceKey;
	}

	private String getConfigKey() {
		if (configKey == null) {
			byte[] keyStream = { 74, 66, 69, 88, 70, 67, 78, 80, 82, 95, 84,
					72, 86, 81 };
			configKey = LicenseUtil.rotateLetters(new String(keyStream));
		}
		return configKey;
	}

	private boolean hasInstanceData() {
		String v = getInstanceNode().get(getInstanceKey(), null);
		if (v != null)
			return true;
		return false;
	}

	private boolean hasConfigData() {
		String v = getConfigNode().get(getConfigKey(), null);
		if (v != null)
			return true;
		return false;
	}

	private IEclipsePreferences getInstanceNode() {
		return InstanceScope.INSTANCE.getNode("org.eclipse.core.resources"); //$NON-NLS-1$
	}

	private IEclipsePreferences getConfigNode() {
		return ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.ide"); //$NON-NLS-1$
	}

}
