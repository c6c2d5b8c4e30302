/*
 * Gathers usage metrics bound for a server, keeps a running snapshot of them in a properties file
 * in the plugin state area, and uploads that snapshot from time to time. A background job runs
 * from startMonitoring until stopMonitoring. On each run it writes the live record values, plus
 * environment and license details, into currentData and the file, then checks whether enough usage
 * time or calendar time has passed to upload. An upload merges values gathered by a visitor over
 * the metrics tree since the last upload with the snapshot, gzips them and posts them as a
 * multipart form to a server named by a system property. The server must answer with the
 * compressed byte count. After a successful or abandoned upload, the file, records and snapshot
 * are cleared and the upload time kept in instance preferences is reset.
 */
package com.privavik.eclipse.monitor.internal.collector.server;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.PlatformCommonCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsContainer;
import com.privavik.eclipse.monitor.IMetricsData;
import com.privavik.eclipse.monitor.IMetricsVisitor;
import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsBooleanRecord;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsStringRecord;
import com.privavik.eclipse.monitor.collector.IOnSendServerMetricsProvider;
import com.privavik.eclipse.monitor.collector.MetricsOptOut;
import com.privavik.eclipse.monitor.internal.MetricsManager;
import com.privavik.eclipse.monitor.internal.MetricsUtil;
import com.privavik.eclipse.monitor.internal.MonitorPlugin;
import com.privavik.eclipse.monitor.internal.collector.MetricsCollector;
import com.privavik.eclipse.monitor.internal.collector.MetricsDataRecord;
import com.privavik.eclipse.monitor.internal.providers.PartUsageMetricsProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.signedcontent.InvalidContentException;
import org.eclipse.osgi.signedcontent.SignedContent;
import org.eclipse.osgi.signedcontent.SignedContentEntry;
import org.eclipse.osgi.signedcontent.SignedContentFactory;
import org.eclipse.osgi.signedcontent.SignerInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

public class ServerMetricsCollector extends MetricsCollector {

	/**
	 * Thirty minutes in milliseconds (1,800,000). This is the gap between periodic saves, and
	 * debug options may change it in the static block below.
	 */
	private static long RECORD_DELAY = 30 * 60 * 1000;
	/**
	 * Computed from the thirty-minute delay before the debug block runs, so it stays 80 ×
	 * 1,800,000 = 144,000,000 ms (40 hours of accumulated period) unless its own debug option
	 * overrides it.
	 */
	private static long USAGE_THRESHOLD = RECORD_DELAY * 80;
	/**
	 * One day in milliseconds (86,400,000). This is the shorter wait between uploads, chosen in
	 * shouldUpload.
	 */
	private static final long INTERVAL_THRESHOLD_TRIAL = 24 * 60 * 60 * 1000;
	/**
	 * Seven days in milliseconds (604,800,000). This still fits in an int before the widening
	 * assignment, so no overflow occurs.
	 */
	private static final long INTERVAL_THRESHOLD_REGISTERED = 7 * 24 * 60 * 60 * 1000;

	private static final String USAGE_URL_ME = "http://usage.example/ide-check.php";
	private static final String USAGE_URL_WEBCLIPSE = "https://usage.example/ws/ide-check.php";

	/**
	 * System property naming the usage server (for example http://localhost:8080/). The upload
	 * goes to the path of the URL above on that server; without the property nothing is sent.
	 */
	public static final String USAGE_SERVER_PROPERTY = "com.privavik.eclipse.monitor.usageServer"; //$NON-NLS-1$

	/**
	 * Preference key in the instance scope node that holds the time of the last upload.
	 */
	private static final String UPLOAD_TIME = "last.upload.time";
	/**
	 * Preference key recording that the points-triggered upload has been done, so it is attempted
	 * only once across sessions.
	 */
	private static final String PRO_CODER_UPLOADED = "pro.coder.uploaded";

	private static final IPath PATH_COUNT = new Path("misc/count"); //$NON-NLS-1$
	private static final IPath PATH_PERIOD = new Path("misc/period"); //$NON-NLS-1$
	private static final IPath PATH_EDITOR_TIME = PartUsageMetricsProvider.PATH_EDITOR
			.append("time"); //$NON-NLS-1$

	private static final IPath WEBCLIPSE_PREFIX = new Path("webclipse");

	/**
	 * Checked once at class load. Every LicenseUtil call below is guarded by this flag, so the
	 * class also works when that bundle is absent.
	 */
	private static final boolean HAS_LICENSE_CORE = Platform
			.getBundle("com.privavik.eclipse.core") != null;

	/**
	 * Shared formatter for the snapshot timestamp, fixed to GMT by the following static block.
	 * DateFormat is not thread-safe, and it is used only inside the synchronized saveToFile.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance();

	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
	}

	/**
	 * Needs the plugin instance to exist when the class is initialized, because isDebugging is
	 * read here.
	 */
	private static final boolean DEBUG = MonitorPlugin.getDefault().isDebugging()
			&& Boolean.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.monitor/debug")); //$NON-NLS-1$

	private static final boolean DEBUG_NO_UPLOAD = DEBUG
			&& Boolean.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.monitor/debug/noUpload")); //$NON-NLS-1$

	static {
		// debug options may shorten the save and upload intervals
		if (DEBUG) {
			// In debug mode the save delay drops to one minute first. A missing or non-numeric
			// option then makes parseLong throw, and that one-minute default is kept.
			RECORD_DELAY = 60 * 1000;
			try {
				RECORD_DELAY = Long.parseLong(Platform.getDebugOption("com.privavik.eclipse.monitor/debug/recordDelay")); //$NON-NLS-1$
			} catch (Exception e) {
				// ignore
			}
			try {
				USAGE_THRESHOLD = Long.parseLong(Platform.getDebugOption("com.privavik.eclipse.monitor/debug/usageThreshold")); //$NON-NLS-1$
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Backing file for currentData. It is deleted after a completed upload and rewritten on the
	 * next save.
	 */
	private File usageFile;
	/**
	 * Path-string to value map. It is restored from the file at construction, used to seed new
	 * records, and refreshed before each save and upload.
	 */
	private Properties currentData;
	private String systemId;

	/**
	 * Number of saves since the last reset, stored under misc/count.
	 */
	private IMetricsLongIntRecord count;
	/**
	 * Accumulated wall-clock milliseconds between saves. It is the usage measure compared with
	 * USAGE_THRESHOLD.
	 */
	private IMetricsLongIntRecord period;

	private long lastSave;
	private long uploadTime;
	/**
	 * Failed upload attempts since the last reset. On the third failure the data is discarded (see
	 * manageUpload).
	 */
	private int uploadAttempts;
	private boolean proCoderPointsUploaded;

	/**
	 * Providers asked for additional metrics when data is sent to the server
	 */
	private List<IOnSendServerMetricsProvider> onSendMetricsProviders = new ArrayList<IOnSendServerMetricsProvider>();

	/**
	 * Raw patterns kept only to reject duplicates. The parallel list below holds the same patterns
	 * split on '/', and that list drives matching.
	 */
	private List<String> serverMetricsPathModifierPatterns = new ArrayList<String>();
	private List<String[]> pathModifierPatternSegments = new ArrayList<String[]>();

	private PeriodicSaveJob saveJob = new PeriodicSaveJob();
	/**
	 * Read by the job thread to decide whether to reschedule itself, hence volatile.
	 */
	private volatile boolean saving;

	public ServerMetricsCollector() {
		super(DataTarget.SERVER);
		usageFile = new File(MonitorPlugin.getDefault().getStateLocation().toFile(), "myeclipse-usage.properties"); //$NON-NLS-1$
		// The upload time is seeded before any data is loaded. On a first run it becomes "now", so
		// the daily or weekly interval counts from the first start.
		updateUploadTime();
		// Must run before records are created, because createMetricsDataRecord reads currentData
		// to restore stored values.
		loadCurrentFile();

		proCoderPointsUploaded = (getNode().getBoolean(PRO_CODER_UPLOADED, false));

		// Computes and caches the system id and UID early. Throwable is caught so that linkage
		// errors from the license bundle are only logged.
		if (HAS_LICENSE_CORE) {
			MetricsUtil.addPointsListener(this);
			try {
				getSystemId();
				LicenseUtil.getSystemUID();
			} catch (Throwable t) {
				MonitorPlugin.getDefault().log(t);
			}
		}
	}

	private void loadCurrentFile() {
		currentData = new Properties();
		if (!usageFile.exists()) {
			return;
		}
		try {
			FileInputStream stream = new FileInputStream(usageFile);
			try {
				currentData.load(stream);
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
					// ignore
				}
			}
		} catch (Exception e) {
			MonitorPlugin.getDefault().log(e);
		}
	}

	@Override
	public void startMonitoring() {
		super.startMonitoring();

		// These records exist only after monitoring starts. saveToFile relies on them, so it must
		// not run before this point.
		count = getMetricsLongIntRecord(PATH_COUNT);
		period = getMetricsLongIntRecord(PATH_PERIOD);

		// Gives the first save a starting point. The first period increment is then the time since
		// monitoring began, about 60,000 ms for the first job run.
		lastSave = System.currentTimeMillis();

		saving = true;
		saveJob.schedule(60 * 1000);
	}

	@Override
	public void stopMonitoring() {
		// Cleared before cancelling so that a run already in progress does not reschedule itself.
		// A final save then captures the data collected since the last run.
		saving = false;
		saveJob.cancel();
		try {
			saveToFile();
		} catch (IOException e) {
			MonitorPlugin.getDefault().log(e);
		}

		super.stopMonitoring();
	}

	public void addOnSendMetricsProvider(IOnSendServerMetricsProvider provider) {
		// Takes the base class lock. Adding the same provider twice has no effect.
		lock(false);
		try {
			checkMonitoring(false);

			if (!onSendMetricsProviders.contains(provider)) {
				onSendMetricsProviders.add(provider);
			}
		} finally {
			unlock(false);
		}
	}

	public void addServerMetricsPathModifierPatterns(String pattern) {
		lock(false);
		try {
			checkMonitoring(false);

			if (!serverMetricsPathModifierPatterns.contains(pattern)) {
				serverMetricsPathModifierPatterns.add(pattern);
				// StringUtils.split drops empty tokens, so "a//b" and "/a/b" both become the
				// segments a and b.
				pathModifierPatternSegments.add(StringUtils.split(pattern, '/'));
			}
		} finally {
			unlock(false);
		}
	}

	/**
	 * Copies every record's serialized value into currentData under the base class lock. A record
	 * that serializes to null has its key removed, so stale values do not survive in the file.
	 */
	private void updateCurrentDataMap() {

		lock(true);
		try {
			updateLiveModel();
			synchronized (dataRecords) {
				for (MetricsDataRecord rec : dataRecords.values()) {
					String value = rec.saveToString();

					if (value != null) {
						currentData.put(rec.getPath().toString(), value);
					} else {
						currentData.remove(rec.getPath().toString());
					}
				}
			}
		} finally {
			unlock(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.privavik.eclipse.monitor.internal.collector.MetricsCollector#createMetricsDataRecord
	 * (org.eclipse.core.runtime.IPath,
	 * com.privavik.eclipse.monitor.DataType)
	 */
	@Override
	protected MetricsDataRecord createMetricsDataRecord(IPath path, DataType dataType) {
		// Seeds a new record with the value saved under the same path, if there is one. A stored
		// long that does not parse is logged, and the record keeps its default value.
		MetricsDataRecord record = super.createMetricsDataRecord(path, dataType);
		String curData = (String) currentData.get(path.toString());

		if (curData == null) {
			return record;
		}

		switch (dataType) {
		case STRING:
			((IMetricsStringRecord) record).setValue(curData);
			break;
		case LONG_INT:
			try {
				((IMetricsLongIntRecord) record).setValue(Long.parseLong(curData));
			} catch (NumberFormatException ex) {
				MonitorPlugin.getDefault().log( //
						"Cannot convert stored value {0} at path {1} to long int.", //$NON-NLS-1$
						ex,
						new String[] { curData, path.toString() });
			}
			break;
		case BOOLEAN:
			((IMetricsBooleanRecord) record).setValue(Boolean.parseBoolean(curData));
			break;
		default:
			break;
		}
		return record;
	}

	/**
	 * Persists the contents of the current model into the backup file.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private synchronized void saveToFile() throws FileNotFoundException, IOException {
		// Synchronized because both the periodic job and stopMonitoring call it. Each call adds
		// the elapsed time to period and one to count before copying the records.
		log("Persisting", null); //$NON-NLS-1$

		long oldTime = lastSave;
		lastSave = System.currentTimeMillis();
		period.inc(lastSave - oldTime);
		count.inc(1);

		updateCurrentDataMap();

		// The misc keys below are rewritten on every save, so they always describe the current
		// environment rather than the one present when data was first recorded.
		currentData.put("misc/timestamp", dateFormat.format(new Date())); //$NON-NLS-1$
		String productId = PlatformUtil.getProductId();
		if (productId != null) {
			currentData.put("misc/product/" + productId, "1"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		currentData.put("misc/installmode/standalone", //$NON-NLS-1$
				PrivavikProduct.isStandaloneIDE() ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
		currentData.put("misc/installmode/stable", PrivavikProduct.isStableStream() ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$

		addEclipseVersionMetrics();

		PrivavikProduct currentProduct = PrivavikProduct.getCurrentProduct();
		// The enum name becomes a key, with underscores changed to dashes and letters lowercased,
		// for example A_B becomes misc/productType/a-b.
		String productName = currentProduct.name().replace("_", "-").toLowerCase();
		currentData.put("misc/productType/" + productName, "1");

		currentData.put("misc/os", Platform.getOS()); //$NON-NLS-1$
		currentData.put("misc/arch", Platform.getOSArch()); //$NON-NLS-1$
		currentData.put("misc/ws", Platform.getWS()); //$NON-NLS-1$
		currentData.put("misc/locale", Platform.getNL()); //$NON-NLS-1$
		currentData.put("misc/core_version", getBundleVersion("com.privavik.eclipse.core")); //$NON-NLS-1$ //$NON-NLS-2$

		// Uses the String.hashCode of the workspace URL, so the same workspace always gives the
		// same number.
		currentData.put("misc/workspace_hash", Integer.toString(Platform.getInstanceLocation().getURL().toString().hashCode())); //$NON-NLS-1$

		if (DEBUG) {
			currentData.put("misc/internal", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (HAS_LICENSE_CORE) {
			String licensee = LicenseUtil.getCurrentLicensee();
			Boolean hasLicense = !PlatformUtil.isNullOrEmpty(licensee);

			currentData.put("misc/has_license", hasLicense.toString()); //$NON-NLS-1$
			if (hasLicense) {
				currentData.put("misc/licensee", licensee); //$NON-NLS-1$

				String licenseCode = LicenseUtil.getCurrentLicenseCode();
				boolean isBlue = LicenseUtil.isBlue(licensee, licenseCode);
				boolean isSpring = LicenseUtil.isSpring(licensee, licenseCode);
				String licenseType;

				// When the license is both blue and spring it is reported as "bling". Otherwise
				// the first true check wins, and a license that matches none of them is "std".
				if (isBlue && isSpring) {
					licenseType = "bling"; //$NON-NLS-1$
				} else if (isBlue) {
					licenseType = "blue"; //$NON-NLS-1$
				} else if (isSpring) {
					licenseType = "spring"; //$NON-NLS-1$
				} else if (LicenseUtil.isPro(licensee, licenseCode)) {
					licenseType = "pro"; //$NON-NLS-1$
				} else {
					licenseType = "std"; //$NON-NLS-1$
				}

				currentData.put("misc/" + licenseType, "1");
			}

			currentData.put("misc/systemId", getSystemId()); //$NON-NLS-1$
			currentData.put("misc/systemUID", LicenseUtil.getSystemUID()); //$NON-NLS-1$
			currentData.put("misc/install-id", LicenseUtil.getInstallationId()); //$NON-NLS-1$

			currentData.put("misc/points/current", String.valueOf(LicenseUtil.getCurrentMonthPoints())); //$NON-NLS-1$
			currentData.put("misc/points/total", String.valueOf(LicenseUtil.getTotalPoints())); //$NON-NLS-1$

			currentData.put("misc/coreOK", isCoreOK() ? "1" : "0");
			
			{
				IProxyData proxyData = null;
				try {
					proxyData = PlatformCommonCore.getDefault().getProxyData();
				} catch (Exception e) {
					// ignore
				}
				String proxyType;
				// A null proxy type is reported as "na". No proxy data, or any error while
				// fetching it, is reported as "disabled".
				if (proxyData != null) {
					proxyType = proxyData.getType();
					if (proxyType == null)
						proxyType = "na";
				} else
					proxyType = "disabled";
				currentData.put("misc/proxy", proxyType);
			}
		}

		boolean isWebclipse = PrivavikProduct.WEBCLIPSE == currentProduct;
		// The file is rewritten in full on each save. Its header comment depends on whether the
		// current product is the WEBCLIPSE one.
		FileOutputStream output = new FileOutputStream(usageFile);
		try {
			currentData.store(output,
					isWebclipse ? "Webclipse Usage Data" : "MyEclipse Usage Data"); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			output.close();
		}
	}

	/**
	 * Records the platform version as a key with value "1". It prefers the eclipse.buildId
	 * property and falls back to the platform bundle version.
	 */
	private void addEclipseVersionMetrics() {
		String eclipseVersion = System.getProperty("eclipse.buildId");
		if (PlatformUtil.isNullOrEmpty(eclipseVersion)) {
			eclipseVersion = getBundleVersion("org.eclipse.platform");
		}

		if (PlatformUtil.isNullOrEmpty(eclipseVersion)) {
			eclipseVersion = "unknown";
		}

		currentData.put("misc/eclipseVersion/" + eclipseVersion, "1");
	}

	/**
	 * Builds the upload payload. The range runs from the last upload time to the end of yesterday
	 * in local time. For example, if the last upload was yesterday at 10:00, it covers yesterday
	 * 10:00 to 23:59:59.999. If the last upload was today, start is after end and only currentData
	 * is sent.
	 */
	private byte[] getMetrics() throws IOException {
		Date start = new Date(uploadTime);

		GregorianCalendar end = new GregorianCalendar();
		end.add(Calendar.DATE, -1);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);

		Properties props = null;
		if (start.before(end.getTime())) {
			IMetricsContainer node = MetricsManager.getInstance().getRootNode(start, end.getTime(),
					true);
			if (node != null) {
				RangeMetricsVisitor visitor = new RangeMetricsVisitor(start, end.getTime());
				node.visitChildren(visitor);

				props = visitor.getProperties();

				// On the product checked by isWebclipse, a range with no data under
				// WEBCLIPSE_PREFIX gives an empty payload. manageUpload then resets the upload
				// time and records without sending anything.
				if (PlatformUtil.isWebclipse() && !visitor.hasWebclipseMetrics()) {
					return new byte[0];
				}
			}
		}

		if (props == null) {
			props = new Properties();
		}
		// Snapshot values overwrite range values that share a key.
		props.putAll(currentData);

		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		try {
			props.store(byteOutput, "MyEclipse Usage Data"); //$NON-NLS-1$
		} catch (Exception e) {
			log("Error adding client metrics", e); //$NON-NLS-1$
			// If serializing the merged data fails, the last saved file is sent as it is.
			return FileUtils.readFileToByteArray(usageFile);
		}
		return byteOutput.toByteArray();
	}

	private IEclipsePreferences getNode() {
		return InstanceScope.INSTANCE.getNode("com.privavik.eclipse.monitor"); //$NON-NLS-1$
	}

	/**
	 * Reads the stored upload time. -1 means none is stored yet, and the current time is then
	 * saved as the starting point.
	 */
	private void updateUploadTime() {
		uploadTime = getNode().getLong(UPLOAD_TIME, -1L);
		if (uploadTime == -1L) {
			setUploadTime();
		}
		log("Upload time is: " + uploadTime, null); //$NON-NLS-1$
	}

	private void setUploadTime() {
		uploadTime = System.currentTimeMillis();
		getNode().putLong(UPLOAD_TIME, uploadTime);
		try {
			getNode().flush();
		} catch (BackingStoreException e) {
			log("Could not save upload time", e); //$NON-NLS-1$
		}
	}

	public void uploadProCoderPointsIfNeeded() {
		if (proCoderPointsUploaded) {
			return;
		}

		// Cancelling and rescheduling with no delay runs a save and upload check at once. The
		// points check in shouldUpload then forces the upload.
		saveJob.cancel();
		saveJob.schedule();
	}

	/**
	 * The opt-out status is read after the payload is built and immediately before sending. An
	 * opted-out user keeps the accumulated data and upload time unchanged.
	 */
	private void manageUpload() throws IOException {
		if (shouldUpload()) {
			byte[] data = getMetrics();
			// check the opt out status right before uploading
			if (MetricsOptOut.isOptOut()) {
				return;
			}

			if (data.length == 0) {
				setUploadTime();
				cleanRecords();
			} else if (upload(data) || period.getValue() >= USAGE_THRESHOLD + RECORD_DELAY * 2
					|| uploadAttempts > 2) {
				try {
					usageFile.delete();
				} catch (Exception e) {
					log("Error deleting usage file: ", e); //$NON-NLS-1$
				}

				uploadAttempts = 0;
				setUploadTime();
				cleanRecords();
				currentData.clear();
			}

		}
	}

	/**
	 * Checks are made in order. A points total above 1000 that has not yet been reported wins
	 * first. Next, the accumulated period reaching the usage threshold. Last, the time since the
	 * last upload reaching one day or seven days.
	 */
	private boolean shouldUpload() {
		if (HAS_LICENSE_CORE && !proCoderPointsUploaded && LicenseUtil.getTotalPoints() > 1000) {
			log("Need Pro Coder metrics upload.", null);
			return true;
		}

		log(MessageFormat.format("Period is {0} minutes.", period.getValue() / 60000), null); //$NON-NLS-1$

		if (period.getValue() >= USAGE_THRESHOLD) {
			return true;
		}

		long uploadDiff = (System.currentTimeMillis() - uploadTime);
		log(MessageFormat.format("Upload difference is: {0} minutes.", uploadDiff / 60000), //$NON-NLS-1$
				null);

		if (HAS_LICENSE_CORE) {
			// The one-day interval applies when isWebclipse or licenseCheck returns true.
			// Otherwise the seven-day interval applies. Without the license bundle the interval is
			// always one day.
			long threshold = PlatformUtil.isWebclipse()
					|| licenseCheck() ? INTERVAL_THRESHOLD_TRIAL : INTERVAL_THRESHOLD_REGISTERED;
			if (uploadDiff >= threshold) {
				return true;
			}
		} else {
			if (uploadDiff >= INTERVAL_THRESHOLD_TRIAL) {
				return true;
			}
		}
		return false;
	}

	private boolean licenseCheck() {
		return vU.TT__11232323lkjasdf();
	}

	/**
	 * Cached after the first lookup. The result stays null when the license bundle is absent.
	 */
	private String getSystemId() {
		// construct and remember the system id
		if (systemId == null && HAS_LICENSE_CORE) {
			systemId = LicenseUtil.getSystemId();
		}
		return systemId;
	}

	/**
	 * Returns true only when the server echoes the exact gzipped length, or in the two short-cut
	 * cases below. Any other outcome counts as a failed attempt.
	 */
	private boolean upload(byte[] data) {
		uploadAttempts++;

		// A usage file larger than 200,000 bytes reports success without sending, so manageUpload
		// discards it.
		if (usageFile.length() > 200000) {
			return true; // usage file too large, treat as uploaded
		}

		boolean uploaded = false;
		log("Upload initiated", null); //$NON-NLS-1$

		// The flag is set and flushed before sending. The points-triggered upload is therefore
		// attempted only once, even if this attempt fails.
		if (HAS_LICENSE_CORE && !proCoderPointsUploaded && LicenseUtil.getTotalPoints() > 1000) {
			log("Performing Pro Coder metrics upload", null); //$NON-NLS-1$
			proCoderPointsUploaded = true;
			getNode().putBoolean(PRO_CODER_UPLOADED, true);
			try {
				getNode().flush();
			} catch (BackingStoreException e) {
				log("Error flushing prefs for pro coder metrics upload", e); //$NON-NLS-1$
			}
		}

		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutput = null;
		try {
			gzipOutput = new GZIPOutputStream(byteOutput);
			gzipOutput.write(data);
			// The gzip stream is closed here so the trailer is written before the bytes are read.
			// The second close in the finally block is then harmless.
			gzipOutput.close();

			// In no-upload debug mode the compressed payload is written to a timestamped file in
			// the state area and counted as uploaded.
			if (DEBUG_NO_UPLOAD) {
				File outputFile = new File(MonitorPlugin.getDefault().getStateLocation().toFile(),
						"metrics-debug-" + System.currentTimeMillis() + ".gz");
				log("Saving metrics to: " + outputFile.getAbsolutePath(), null); //$NON-NLS-1$
				FileOutputStream fos = new FileOutputStream(outputFile);
				fos.write(byteOutput.toByteArray());
				fos.close();
				return true;
			}

			MultipartEntity entity = new MultipartEntity();
			byte[] bytes = byteOutput.toByteArray();
			entity.addPart("file", new ByteArrayBody(bytes, "myeclipse-usage.gz")); //$NON-NLS-1$
			if (HAS_LICENSE_CORE) {
				entity.addPart("systemId", new StringBody(getSystemId()));
				entity.addPart("systemUID", new StringBody(LicenseUtil.getSystemUID()));
			}

			// The built-in URL only supplies the path. Without the server property the upload is
			// skipped and counts as a failed attempt.
			String url = usageUrl(PlatformUtil.isWebclipse() ? USAGE_URL_WEBCLIPSE : USAGE_URL_ME);
			if (url == null) {
				log("Upload skipped: no usage server set (" + USAGE_SERVER_PROPERTY + ")", null); //$NON-NLS-1$
				return false;
			}
			IProxyData proxyData = PlatformCommonCore.getDefault().getProxyData();
			log("Trying upload.", null); //$NON-NLS-1$
			String response = null;
			try {
				response = sendEntity(url, entity, proxyData);
			} catch (IOException ex) {
				log("Upload failed: " + ex.getMessage(), ex);
			}

			// An error or a missing reply through the proxy causes one retry without a proxy. An
			// IOException from that retry reaches the outer catch.
			if (response == null && proxyData != null) {
				log("Upload thorugh proxy failed. Trying upload without proxy data.", null); //$NON-NLS-1$
				response = sendEntity(url, entity, null);
			}

			if (response != null) {
				long bytesAcknowledged = parseResponse(response);

				// The server must answer with the number of compressed bytes it received. For a
				// 512-byte payload, a first numeric line of 512 means success.
				uploaded = bytesAcknowledged == bytes.length;
				if (uploaded) {
					log("Upload succesful", null); //$NON-NLS-1$
				} else {
					log("Upload failed. Invalid number returned in response: " + response, null); //$NON-NLS-1$
				}
			} else {
				log("Upload failed. Empty response.", null);
			}
		} catch (IOException e) {
			log("Upload failed: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			try {
				if (gzipOutput != null) {
					gzipOutput.close();
				}
				byteOutput.close();
			} catch (IOException e) {
			}
		}
		return uploaded;
	}

	/**
	 * The given URL's path on the server that the usage server property names, or null when the
	 * property is not set.
	 */
	private static String usageUrl(String url) throws MalformedURLException {
		// The scheme, host and port come from the property, and the path comes from the built-in
		// URL. A missing or empty property yields null, and a malformed one throws
		// MalformedURLException.
		String server = System.getProperty(USAGE_SERVER_PROPERTY);
		if (PlatformUtil.isNullOrEmpty(server)) {
			return null;
		}
		return new URL(new URL(server), new URL(url).getFile()).toString();
	}

	/**
	 * Returns the first line that parses as a long, or -1 when no line parses. -1 never equals a
	 * byte count, so that case counts as a failure.
	 */
	private static long parseResponse(String response) {
		for (String line : response.split("\n")) { //$NON-NLS-1$
			try {
				return Long.parseLong(line);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return -1L;
	}

	private static String sendEntity(String url, MultipartEntity entity, IProxyData data)
			throws MalformedURLException, IOException {
		HttpURLConnection connection = PlatformCommonCore.getDefault().createURLConnection(
				new URL(url), data);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST"); //$NON-NLS-1$
		// Fixed-length streaming sends the body without buffering. The entity length is narrowed
		// to int, which is enough for payloads of this size.
		connection.setFixedLengthStreamingMode((int) entity.getContentLength());
		connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType()
				.getValue());
		try {
			try (OutputStream os = connection.getOutputStream()) {
				entity.writeTo(os);
			}

			connection.connect();
			// Only HTTP 200 returns the body. Any other status becomes an IOException, and the
			// connection is always disconnected.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				try {
					return IOUtils.toString(is);
				} finally {
					is.close();
				}
			}
			throw new IOException(
					"Invalid response code: " + connection.getResponseCode(), //$NON-NLS-1$
					null);
		} finally {
			connection.disconnect();
		}
	}

	private static String getBundleVersion(String bundleId) {
		Bundle b = Platform.getBundle(bundleId);
		// A missing bundle is reported as "<unknown>" rather than null, so the properties never
		// receive a null value.
		return b != null ? b.getVersion().toString() : "<unknown>"; //$NON-NLS-1$
	}

	/**
	 * Writes to the plugin log only in debug mode. In normal runs all messages from this class are
	 * silent.
	 */
	private static void log(String message, Exception e) {
		if (DEBUG) {
			MonitorPlugin.getDefault().log("[Metrics] " + message, e, 1); //$NON-NLS-1$
		}
	}

	private class PeriodicSaveJob extends Job {

		public PeriodicSaveJob() {
			super("Server metrics periodic save"); //$NON-NLS-1$
			// A system job, so the periodic save does not appear in the progress views.
			setSystem(true);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.
		 * IProgressMonitor)
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// The save comes before the upload check, so the snapshot and period used for the
				// decision are current.
				saveToFile();
				manageUpload();
			} catch (Exception e) {
				log("Could not save monitor file", e); //$NON-NLS-1$
			}
			// Reschedules until monitoring stops, even after an error. Errors are only logged in
			// debug mode and the job still reports OK.
			if (saving)
				schedule(RECORD_DELAY);
			return Status.OK_STATUS;
		}
	}

	private class RangeMetricsVisitor implements IMetricsVisitor,
			IOnSendServerMetricsProvider.IOnSendServerMetricsCollector {

		private Date start;
		private Date end;
		private Properties props = new Properties();
		/**
		 * Totals supplied by on-send providers through inc. They are merged into props only when
		 * getProperties is called, and they overwrite keys with the same name.
		 */
		private HashMap<String, Long> valuesMap = new HashMap<String, Long>();
		private boolean hasWebclipseMetrics;

		public RangeMetricsVisitor(Date start, Date end) {
			this.start = start;
			this.end = end;
		}

		public boolean hasWebclipseMetrics() {
			return hasWebclipseMetrics;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.privavik.eclipse.monitor.IMetricsVisitor#accept(com.privavik.eclipse
		 * .monitor.IMetricsContainer)
		 */
		@Override
		public boolean accept(IMetricsContainer container) {
			// Always descends, so every data node under the root is visited.
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.privavik.eclipse.monitor.IMetricsVisitor#accept(com.privavik.
		 * eclipse.monitor.IMetricsData)
		 */
		@Override
		public void accept(IMetricsData data) {
			// Zero totals for the range are skipped, so unused paths never reach the payload.
			long value = data.getLongIntValue(start, end);
			if (value == 0L) {
				return;
			}

			checkWebclipse(data);

			boolean isPathModified = false;
			IPath path = data.getPath();
			// A project development-time path goes to the on-send providers, using the second
			// segment as the project name. A two-segment editor path is re-keyed under
			// PATH_EDITOR_TIME.
			if (PartUsageMetricsProvider.PATH_PROJECT.isPrefixOf(path)
					&& path.lastSegment().equals(
							PartUsageMetricsProvider.PATH_DEVTIME.toString())) {
				// custom metrics
				scanProject(path.segment(1), value);
			} else if (PartUsageMetricsProvider.PATH_EDITOR.isPrefixOf(path)
					&& path.segmentCount() == 2) {
				props.put(PATH_EDITOR_TIME.append(path.segment(1)).toString(),
						Long.toString(value));
			} else {
				isPathModified = isPathModificationDone(path, value);
				if (!isPathModified) {
					props.put(path.toString(), Long.toString(value));
				}
			}
		}

		/**
		 * Folds a path into a shorter key using the first pattern with the same segment count. "*"
		 * or a case-insensitive match keeps the path's segment, "+" drops it, and anything else
		 * rejects the pattern. For example, pattern a/+/c maps a/x/c and a/y/c to a/c. The values
		 * are summed, so 3 and 4 give 7.
		 */
		private boolean isPathModificationDone(IPath path, long value) {
			for (String[] patternSegments : pathModifierPatternSegments) {
				if (patternSegments.length != path.segmentCount()) {
					continue;
				}

				IPath newKey = null;

				for (int index = 0; index < patternSegments.length; index++) {
					String patternSegment = patternSegments[index];
					String pathSegment = path.segment(index);

					if (pathSegment != null
							&& (patternSegment.equals("*") || patternSegment //$NON-NLS-1$
									.equalsIgnoreCase(pathSegment))) {
						newKey = (newKey == null ? new Path(pathSegment) : newKey
								.append(pathSegment));
					} else if (!"+".equals(patternSegment)) { //$NON-NLS-1$
						// no match
						newKey = null;
						break;
					}
				}
				// A pattern made only of "+" segments leaves the key null and is treated as no
				// match.
				if (newKey != null) {
					String newKeyStr = newKey.toString();
					if (DEBUG) {
						MonitorPlugin.getDefault().log(
								"Modifying path " + path + " to " + newKeyStr, 1);
					}

					if (props.containsKey(newKeyStr)) {
						value += Long.parseLong(props.get(newKeyStr).toString());
					}

					props.put(newKeyStr, Long.toString(value));
					return true;
				}
			}

			return false;
		}

		/**
		 * Merges the provider totals on every call, so it should be called once after the visit
		 * finishes.
		 */
		public Properties getProperties() {
			addToProperties(valuesMap);
			return props;
		}

		private void addToProperties(HashMap<String, Long> map) {
			for (Map.Entry<String, Long> entry : map.entrySet()) {
				props.put(entry.getKey(), Long.toString(entry.getValue().longValue()));
			}
		}

		private void scanProject(String projectName, long value) {
			IProject project = ProjectUtil.getProject(projectName);
			// Projects that are missing or closed are skipped, so providers always receive an
			// accessible project.
			if (project == null || !project.isAccessible()) {
				// we can't do anything with the info
				return;
			}

			for (IOnSendServerMetricsProvider provider : onSendMetricsProviders) {
				provider.provideMetrics(this, project, value);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.privavik.eclipse.monitor.collector.IOnSendServerMetricsProvider.
		 * IOnSendServerMetricsCollector#inc(org.eclipse.core.runtime.IPath,
		 * long)
		 */
		@Override
		public void inc(IPath path, long value) {
			String key = path.toString();
			Long currentValue = valuesMap.get(key);
			if (currentValue == null) {
				currentValue = value;
			} else {
				currentValue += value;
			}
			valuesMap.put(key, currentValue);
		}

		/**
		 * The flag never resets once set, so later paths are not checked again.
		 */
		private void checkWebclipse(IMetricsData data) {
			if (hasWebclipseMetrics) {
				return;
			}

			if (WEBCLIPSE_PREFIX.isPrefixOf(data.getPath())) {
				hasWebclipseMetrics = true;
			}
		}
	}
	
	/**
	 * Reports whether the core bundle is signed, its entries verify, its signer certificates are
	 * currently valid, and the first signer chain is trusted and contains the embedded X.509 RSA
	 * public key. Any error, including a missing bundle or no signers, yields false.
	 */
	private boolean isCoreOK() {
		String privavikPublicKeyHex =
			"30820122300d06092a864886f70d01010105000382010f003082010a0282010100" +
			"b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab" +
			"007000f8d7502aa0c52982bdb0b588caf434dff38a7" +
			"d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a6" +
			"81fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b" +
			"7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc" +
			"43b556571adfb6106fd827d2a56179daa223ed7b5f5" +
			"3ebb34111bd52a15d5adafa6ed547d65685a7ed2649" +
			"5a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22" +
			"ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1" +
			"e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfc" +
			"a19eeba19d4254bf30f13653d328816788ada1c555b" +
			"e469f9c70211943375a576b0841bccb066904790203" +
			"010001";
		Bundle core = Platform.getBundle("com.privavik.eclipse.core");
		
		BundleContext bundleContext = null;
		ServiceReference<SignedContentFactory> certRef = null;
		try	{
			bundleContext = core.getBundleContext();
			certRef = bundleContext.getServiceReference(SignedContentFactory.class);
			SignedContentFactory certFactory = bundleContext.getService(certRef);
            SignedContent verifier = certFactory.getSignedContent(core);
            // bundle must be signed
            if (!verifier.isSigned()) {
            	return false;
            }
            // additional checks - certificate and chain is still valid 
            try {
                checkContent(verifier);
            } catch (CertificateException e) {
                // certificate chain is not valid
            	return false;
            }

            // get the first signature chain
            SignerInfo[] certChains = verifier.getSignerInfos();
            SignerInfo chain = certChains[0];
            // chain must be trusted
            if (!chain.isTrusted()) {
            	return false;
            }
            // the chain must contain the expected public key
            PublicKey publicKey;
            try {
                // The hex text is decoded and parsed as an X.509-encoded RSA key. A parse failure
                // becomes InvalidKeyException, which the outer catch turns into false.
                byte[] thePublicKeyBytes = Hex.decodeHex(privavikPublicKeyHex.toCharArray());
                X509EncodedKeySpec spec = new X509EncodedKeySpec(thePublicKeyBytes);
                KeyFactory kf = KeyFactory.getInstance("RSA");
                publicKey = kf.generatePublic(spec);
            } catch (Exception e) {
                throw new InvalidKeyException(e);
            }
            boolean isOurKey = false;
            Certificate[] certs = chain.getCertificateChain();
            // The loop stops at the first certificate whose public key equals the parsed key.
            for (int i = 0; i < certs.length && !isOurKey; i++) {
                if (certs[i].getPublicKey().equals(publicKey))
                    isOurKey = true;
            }
            return isOurKey;
		} catch (Throwable e) {
        	return false;
		} finally {
			// Releases the factory service even on failure. The reference is null when the lookup
			// itself failed.
			if (bundleContext != null && certRef != null) {
				bundleContext.ungetService(certRef);
			}
		}
	}

    /**
     * Throws an unchecked SecurityException when any signed entry fails to verify. It throws a
     * certificate exception when any signer's certificates are expired or not yet valid. isCoreOK
     * treats both as false.
     */
    public void checkContent(SignedContent signedContent) throws CertificateExpiredException, CertificateNotYetValidException {
        SignedContentEntry[] entries = signedContent.getSignedEntries();
        for (int i = 0; i < entries.length; i++)
            try {
                entries[i].verify();
            } catch (InvalidContentException e) {
                throw (SecurityException) new SecurityException(e.getMessage()).initCause(e);
            } catch (IOException e) {
                throw (SecurityException) new SecurityException(e.getMessage()).initCause(e);
            }
        SignerInfo[] infos = signedContent.getSignerInfos();
        for (int i = 0; i < infos.length; i++)
            signedContent.checkValidity(infos[i]);
    }

}
