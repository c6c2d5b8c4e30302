/*
 * Collects usage metrics bound for the server, keeps them in a properties file in the plugin state
 * area, and uploads them gzipped as a multipart POST. startMonitoring schedules PeriodicSaveJob,
 * and each run calls saveToFile, which folds record values and environment facts into currentData
 * and writes the file, and then manageUpload, which sends once enough usage period or time since
 * the last upload has built up. getMetrics merges range metrics from MetricsManager, rewritten
 * through the path modifier patterns by RangeMetricsVisitor, with currentData, and keeps only
 * misc/ keys on opt-out. Records created later are seeded from currentData, so saved values
 * outlast a restart; once an upload succeeds or is given up, the file is deleted and the data
 * cleared.
 */
package com.privavik.eclipse.code.monitor.internal.collector.server;

import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.monitor.DataType;
import com.privavik.eclipse.code.monitor.IMetricsContainer;
import com.privavik.eclipse.code.monitor.IMetricsData;
import com.privavik.eclipse.code.monitor.IMetricsVisitor;
import com.privavik.eclipse.code.monitor.MetricsOptOut;
import com.privavik.eclipse.code.monitor.collector.DataTarget;
import com.privavik.eclipse.code.monitor.collector.IMetricsBooleanRecord;
import com.privavik.eclipse.code.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.code.monitor.collector.IMetricsStringRecord;
import com.privavik.eclipse.code.monitor.collector.IOnSendServerMetricsProvider;
import com.privavik.eclipse.code.monitor.internal.MetricsManager;
import com.privavik.eclipse.code.monitor.internal.MonitorPlugin;
import com.privavik.eclipse.code.monitor.internal.collector.MetricsCollector;
import com.privavik.eclipse.code.monitor.internal.collector.MetricsDataRecord;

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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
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
import org.eclipse.core.resources.ResourcesPlugin;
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

/**
 * State is reached both from caller threads, through lock/unlock, and from the PeriodicSaveJob
 * thread.
 */
public class ServerMetricsCollector extends MetricsCollector {

	/**
	 * Not final because the debug block below may replace it; it is the gap between periodic
	 * saves.
	 */
	private static long RECORD_DELAY = 1000l * 60 * 30;// 30 minutes
	/**
	 * Computed at class init from the 30-minute value (1,800,000 ms × 80 = 144,000,000 ms). The
	 * debug block runs later, so a debug recordDelay leaves this unchanged unless usageThreshold
	 * is also given.
	 */
	private static long USAGE_THRESHOLD = RECORD_DELAY * 80; // 40 hours
	/**
	 * Minimum time since the last upload (86,400,000 ms) before shouldUpload allows another.
	 */
	private static final long INTERVAL_THRESHOLD_TRIAL = 86400000;// 24 hours

	private static final String USAGE_URL_CODEMIX = "https://www.vendor.example/ws/codemix-check.php";

	/**
	 * System property naming the usage server (for example http://localhost:8080/). The upload
	 * goes to the path of the URL above on that server; without the property nothing is sent.
	 */
	public static final String USAGE_SERVER_PROPERTY = "com.privavik.eclipse.code.monitor.usageServer";
	
	/**
	 * Preference key under which uploadTime is persisted, so the upload schedule survives
	 * restarts.
	 */
	private static final String UPLOAD_TIME = "last.upload.time";

	/**
	 * Duplicates are refused in addOnSendMetricsProvider, by equals.
	 */
	private List<IOnSendServerMetricsProvider> onSendMetricsProviders = new ArrayList<IOnSendServerMetricsProvider>();
	private List<String> serverMetricsPathModifierPatterns = new ArrayList<String>();
	/**
	 * Kept index-aligned with serverMetricsPathModifierPatterns, since both are only added
	 * together; each entry is one pattern split on '/'.
	 */
	private List<String[]> pathModifierPatternSegments = new ArrayList<String[]>();

	private PeriodicSaveJob saveJob;
	/**
	 * Volatile because stopMonitoring clears it on a caller thread while the job thread reads it
	 * to decide whether to reschedule.
	 */
	private volatile boolean saving;

	/**
	 * Paths of the save counter and of the summed milliseconds between saves that shouldUpload
	 * compares with USAGE_THRESHOLD.
	 */
	private static final IPath PATH_COUNT = new Path("misc/count");
	private static final IPath PATH_PERIOD = new Path("misc/period");
	
	private static final IPath CODEMIX_PREFIX = new Path("codemix");

	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance();
	static {
		// Timestamps written to misc/timestamp are therefore in GMT whatever the local zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	private static final boolean DEBUG;
	private static final boolean DEBUG_NO_UPLOAD;
	static {
		// Needs MonitorPlugin's default instance to exist when the class loads; DEBUG needs both
		// plugin debugging and the debug option, and DEBUG_NO_UPLOAD also needs DEBUG.
		boolean isDebugging = MonitorPlugin.getDefault().isDebugging();
		DEBUG = isDebugging && Boolean.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.code.monitor/debug"));
		DEBUG_NO_UPLOAD = DEBUG && Boolean
				.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.code.monitor/debug/noUpload"));
		if (DEBUG) {
			RECORD_DELAY = 1000l * 60;// 1 minute
			try {
				// A missing or non-numeric option throws inside parseLong and is swallowed, so the
				// prior value stays; with no recordDelay option the delay is 60,000 ms.
				RECORD_DELAY = Long.parseLong(Platform.getDebugOption("com.privavik.eclipse.code.monitor/debug/recordDelay"));
			} catch (Exception e) {
			}
			try {
				USAGE_THRESHOLD = Long
						.parseLong(Platform.getDebugOption("com.privavik.eclipse.code.monitor/debug/usageThreshold"));
			} catch (Exception e) {
			}
		}
	}

	private File usageFile;
	/**
	 * Saved data keyed by metric path string (for example misc/period), with values as strings; it
	 * is loaded at construction and rewritten by each save.
	 */
	private Properties currentData;
	private String systemId;
	/**
	 * Assigned only in startMonitoring, so saveToFile relies on monitoring having started.
	 */
	private IMetricsLongIntRecord count;
	private IMetricsLongIntRecord period;
	private long lastSave;

	/**
	 * Epoch milliseconds of the last upload or reset, mirrored in the preference node.
	 */
	private long uploadTime;
	/**
	 * Failed attempts since the last reset; held only in memory, so it starts at 0 after a
	 * restart.
	 */
	private int uploadAttempts;

	public ServerMetricsCollector() {
		super(DataTarget.SERVER);
		saveJob = new PeriodicSaveJob();
		
		usageFile = new File(MonitorPlugin.getDefault().getStateLocation().toFile(), "codemix-usage.properties");
		
		// Order matters: currentData must be loaded before any record is created, because
		// createMetricsDataRecord seeds new records from it.
		updateUploadTime();
		loadCurrentFile();
		
		try {
			// Warms the cached system id and calls LicenseUtil.getSystemUID up front; any
			// Throwable is logged so construction still completes.
			getSystemId();
			LicenseUtil.getSystemUID();
		} catch (Throwable t) {
			//ignore failures here
			MonitorPlugin.getDefault().log(t);
		}
	}

	@SuppressWarnings("resource")
	private void loadCurrentFile() {
		// A missing file leaves currentData empty; a read error is logged, and whatever load had
		// read before failing stays.
		currentData = new Properties();
		if (!usageFile.exists())
			return;
		try {
			FileInputStream is = new FileInputStream(usageFile);
			try {
				currentData.load(is);
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					//ignore
				}
			}
		} catch (Exception e) {
			MonitorPlugin.getDefault().log(e);
		}
	}

	@Override
	public void startMonitoring() {
		super.startMonitoring();
		// Registers this instance with MetricsUploader.setCollector before the records and save
		// job are set up.
		MetricsUploader.setCollector(this);
		
		count = getMetricsLongIntRecord(PATH_COUNT);
		period = getMetricsLongIntRecord(PATH_PERIOD);

		// Starting point for the first period increment, so the first save adds about 60,000 ms.
		lastSave = System.currentTimeMillis();
		saving = true;
		saveJob.schedule(60000); // perform first save after 1 minute
	}

	@Override
	public void stopMonitoring() {
		// Cleared before cancel, so a job already running won't reschedule itself; then a final
		// save captures data since the last run.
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
		lock(false);
		try {
			// Registration goes through the same lock(false)/checkMonitoring(false) guard as
			// adding patterns.
			checkMonitoring(false);
			if (!onSendMetricsProviders.contains(provider))
				onSendMetricsProviders.add(provider);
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
				// StringUtils.split merges adjacent separators and drops empty tokens, so "/a//b/"
				// becomes ["a","b"]; a duplicate pattern string is ignored.
				pathModifierPatternSegments.add(StringUtils.split(pattern, '/'));
			}
		} finally {
			unlock(false);
		}
	}


	private void updateCurrentDataMap() {
		// Takes lock(true) and holds the dataRecords monitor while copying, so values are read as
		// one consistent pass after updateLiveModel.
		lock(true);
		try {
			updateLiveModel();
			synchronized (dataRecords) {
				for (MetricsDataRecord rec : dataRecords.values()) {
					String value = rec.saveToString();
					// A record whose saveToString gives null has its key removed, so a stale saved
					// value is not written back.
					if (value != null)
						currentData.put(rec.getPath().toString(), value);
					else
						currentData.remove(rec.getPath().toString());
				}
			}
		} finally {
			unlock(true);
		}
	}

	@Override
	protected MetricsDataRecord createMetricsDataRecord(IPath path, DataType dataType) {
		MetricsDataRecord record = super.createMetricsDataRecord(path, dataType);
		String curData = (String) currentData.get(path.toString());
		if (curData != null) {
			switch (dataType) {
			case STRING:
				((IMetricsStringRecord) record).setValue(curData);
				break;
			case LONG_INT:
				try {
					((IMetricsLongIntRecord) record).setValue(Long.parseLong(curData));
				} catch (NumberFormatException ex) {
					MonitorPlugin.getDefault().log("Cannot convert stored value {0} at path {1} to long int.", ex, curData,
							path.toString());
				}
				break;
			case BOOLEAN:
				((IMetricsBooleanRecord) record).setValue(Boolean.parseBoolean(curData));
				break;
			default:
				break;
			}
		}
		return record;
	}

	/**
	 * Synchronized so overlapping saves don't interleave the period arithmetic and the file write.
	 */
	private synchronized void saveToFile() throws FileNotFoundException, IOException {
		log("Persisting", null);
		long oldTime = lastSave;
		lastSave = System.currentTimeMillis();
		// Adds the wall time since the previous save: a first save 60 s after startMonitoring adds
		// about 60,000 ms, and later saves add about RECORD_DELAY each.
		period.inc(lastSave - oldTime);
		count.inc(1);

		// Runs after the count and period increments so their new values are the ones copied into
		// currentData.
		updateCurrentDataMap();

		currentData.put("misc/timestamp", dateFormat.format(new Date()));
		String productId = PlatformUtil.getProductId();
		if (productId != null) {
			// The product id is part of the key with value "1", so each distinct id seen keeps its
			// own key until currentData is cleared.
			currentData.put(new StringBuilder("misc/product/").append(productId).toString(), "1");
		}
		
		addEclipseVersionMetrics();
		
		String productName = "codemix";
		
		currentData.put(new StringBuilder("misc/productType/").append(productName).toString(), "1");

		currentData.put("misc/os", Platform.getOS());
		currentData.put("misc/arch", Platform.getOSArch());
		currentData.put("misc/ws", Platform.getWS());
		currentData.put("misc/locale", Platform.getNL());
		currentData.put("misc/core_version", getBundleVersion("com.privavik.eclipse.code.core"));
		// Only the hash code of the instance location URL string is stored, as a decimal string.
		currentData.put("misc/workspace_hash", Integer.toString(Platform.getInstanceLocation().getURL().toString().hashCode()));

		if (DEBUG)
			currentData.put("misc/internal", "1");

		currentData.put("misc/systemId", getSystemId());
		currentData.put("misc/systemUID", LicenseUtil.getSystemUID());
		
		currentData.put("misc/licensing", LicenseUtil.getLicensingMode());
		currentData.put("misc/install-id", LicenseUtil.getInstallationId());
		currentData.put("misc/licensee", LicenseUtil.getCurrentLicensee());
		
		// Stored as "1" or "0" from isCoreOK.
		currentData.put("misc/coreOK", isCoreOK() ? "1" : "0");
		
		IProxyData proxyData = null;
		try {
			proxyData = ViperCore.getDefault().getProxyData();
		} catch (Exception e) {
			//ignore
		}
		// "disabled" when no proxy data is available or fetching it throws, and "na" when the
		// proxy data has no type.
		String proxyType;
		if (proxyData != null) {
			proxyType = proxyData.getType();
			if (proxyType == null)
				proxyType = "na";
		} else {
			proxyType = "disabled";
		}
		currentData.put("misc/proxy", proxyType);
		
		// The whole file is rewritten from currentData on every save.
		FileOutputStream fileOutputStream = new FileOutputStream(usageFile);
		try {
			currentData.store(fileOutputStream, "CodeMix Usage Data");
		} finally {
			fileOutputStream.close();
		}
	}

	/**
	 * Prefers the eclipse.buildId system property, then the org.eclipse.platform bundle version;
	 * getBundleVersion gives "<unknown>" when that bundle is absent.
	 */
	private void addEclipseVersionMetrics() {
		String eclipseVersion = System.getProperty("eclipse.buildId");
		if (PlatformUtil.isNullOrEmpty(eclipseVersion))
			eclipseVersion = getBundleVersion("org.eclipse.platform");
		
		if (PlatformUtil.isNullOrEmpty(eclipseVersion))
			eclipseVersion = "unknown";
		
		// The version becomes part of the key, for example misc/eclipseVersion/4.30 = "1".
		currentData.put(new StringBuilder("misc/eclipseVersion/").append(eclipseVersion).toString(), "1");
	}

	/**
	 * Returns an empty array when the range holds no CODEMIX_PREFIX metric, which tells
	 * manageUpload to reset without sending; otherwise it returns the serialized properties.
	 */
	private byte[] getMetrics() throws IOException {
		Date start = new Date(uploadTime);
		GregorianCalendar end = new GregorianCalendar();
		// The range ends at 23:59:59.999 local time on the previous day, so only whole past days
		// are counted. If uploadTime is earlier today, start is after end and only currentData is
		// sent.
		end.add(GregorianCalendar.DATE, -1);
		end.set(GregorianCalendar.HOUR_OF_DAY, 23);
		end.set(GregorianCalendar.MINUTE, 59);
		end.set(GregorianCalendar.SECOND, 59);
		end.set(GregorianCalendar.MILLISECOND, 999);
		Properties props = null;
		if (start.before(end.getTime())) {
			// A null root node skips the range data, so the payload falls back to currentData
			// alone.
			IMetricsContainer node = MetricsManager.getInstance().getRootNode(start, end.getTime(), true);
			if (node != null) {
				RangeMetricsVisitor visitor = new RangeMetricsVisitor(start, end.getTime());
				node.visitChildren(visitor);
				props = visitor.getProperties();
				if (!visitor.hasCodeMixMetrics())
					return new byte[0]; // no metrics to send
			}
		}
		if (props == null)
			props = new Properties();
		
		// currentData is added last, so its values replace range values that share a key.
		props.putAll(currentData);

		boolean optOut = MetricsOptOut.isOptOut();
		// On opt-out, every key not starting with misc/ is removed, and the header comment changes
		// to mark the payload as license data.
		if (optOut) {
			Iterator<Object> keys = props.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				if (!key.startsWith("misc/"))
					keys.remove();
			}
		}

		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		try {
			// try to add the client metrics
			props.store(byteOutput, optOut ? "CodeMix License Compliance" : "CodeMix Usage Data");
		} catch (Exception ex) {
			log("Error adding client metrics", ex);
			// fail to serialize, default to server metrics
			return FileUtils.readFileToByteArray(usageFile);
		}

		return byteOutput.toByteArray();
	}

	private IEclipsePreferences getNode() {
		// Instance-scope preferences of the monitor bundle, where the upload time is kept.
		return InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.monitor");
	}

	private void updateUploadTime() {
		// -1 means no time has been stored; the first run then stores now, so the 24-hour interval
		// counts from first use.
		uploadTime = getNode().getLong(UPLOAD_TIME, -1l);
		if (uploadTime == -1)
			setUploadTime();
		
		log("Upload time is: " + uploadTime, null);
	}
	
	private void setUploadTime() {
		uploadTime = System.currentTimeMillis();
		// If flush fails, the error is logged and the in-memory uploadTime is still used for this
		// session.
		getNode().putLong(UPLOAD_TIME, uploadTime);
		try {
			getNode().flush();
		} catch (BackingStoreException e) {
			log("Could not save upload time", e);
		}
	}

	/**
	 * force skips shouldUpload but not the license check or the empty-metrics case.
	 */
	private void manageUpload(boolean force) throws IOException {
		if (!force && !shouldUpload())
			return;

		boolean optOut = MetricsOptOut.isOptOut();
		
		// When opted out without either license, nothing is sent and no state is reset, so the
		// check repeats on later runs.
		if (optOut && !LicenseUtil.hasLicense() && !LicenseUtil.hasPersonalLicense())
			return;
		
		byte[] data = getMetrics();
		// No range data to send: the upload clock and records are reset, but the usage file and
		// currentData are kept.
		if (data.length == 0) 
		{
			// there is no data to sent so we stop sending
			setUploadTime();
			cleanRecords();
		} 
		else if (upload(data) 
				|| period.getValue() >= USAGE_THRESHOLD + 2 * RECORD_DELAY 
				|| uploadAttempts > 2 ) 
		{
			// Reached when the upload succeeded, when the period has reached USAGE_THRESHOLD + 2 ×
			// RECORD_DELAY (41 hours with defaults), or when uploadAttempts exceeds 2. upload runs
			// first and increments uploadAttempts, so consecutive failures give 1, 2, then 3 and
			// the data is dropped.
			try {
				usageFile.delete();
			} catch (Exception e) {
				// ignore if we're trying to clean up
				log("Error deleting usage file: ", e);
			}
			
			uploadAttempts = 0;
			setUploadTime();
			cleanRecords();
			// Clearing currentData also drops misc/ entries; the next save rebuilds them.
			currentData.clear();
		}
	}

	private boolean shouldUpload() {
		// Either of two triggers allows an upload: the summed period reaching USAGE_THRESHOLD (40
		// hours by default), or 24 hours since uploadTime. For example, a period of 2,400 minutes
		// returns true at once.
		log(MessageFormat.format("Period is {0} minutes.", period.getValue() / 60000), null);
		if (period.getValue() >= USAGE_THRESHOLD)
			return true;
		
		long uploadDiff = System.currentTimeMillis() - uploadTime;

		log(MessageFormat.format("Upload difference is: {0} minutes.", uploadDiff / 60000), null);

		if (uploadDiff >= INTERVAL_THRESHOLD_TRIAL) {
			return true;
		}

		return false;
	}

	private String getSystemId() {
		// Cached after the first non-null result; a null result is fetched again on the next call.
		if (systemId == null)
			systemId = LicenseUtil.getSystemId();
		return systemId;
	}

	@SuppressWarnings("resource")
	private boolean upload(byte[] data) {
		boolean result = true;
		// Counted before any early return, so every call, including a skipped one, moves toward
		// the limit of attempts in manageUpload.
		uploadAttempts++;

		// do not upload if the usage file has grown too large
		if (usageFile.length() > 200000l) {
			//drop the file
			return true;
		}

		log("Upload initiated", null);

		ByteArrayOutputStream baOS = new ByteArrayOutputStream();
		GZIPOutputStream gzOS = null;
		try {
			gzOS = new GZIPOutputStream(baOS);
			gzOS.write(data);
			// Closing finishes the gzip trailer before baOS is read; the second close in finally
			// has no further effect.
			gzOS.close();

			// In debug no-upload mode, the gzip payload is written to a timestamped file in the
			// state location and result stays true.
			if (DEBUG_NO_UPLOAD) {
				File outputFile = new File(MonitorPlugin.getDefault().getStateLocation().toFile(),
						"metrics-debug-" + System.currentTimeMillis() + ".gz");
				log("Saving metrics to: " + outputFile.getAbsolutePath(), null);

				FileOutputStream fos = new FileOutputStream(outputFile);
				fos.write(baOS.toByteArray());
				fos.close();
			} else {
				MultipartEntity entity = new MultipartEntity();
				byte[] bArray = baOS.toByteArray();
				entity.addPart("file", new ByteArrayBody(bArray, "myeclipse-usage.gz"));
				entity.addPart("systemId", new StringBody(getSystemId()));
				entity.addPart("systemUID", new StringBody(LicenseUtil.getSystemUID()));

				// Taken outside the retry, so it is fetched once per upload call.
				IProxyData proxyData = ViperCore.getDefault().getProxyData();
				String url = usageUrl(USAGE_URL_CODEMIX);
				// Without the server property nothing is sent and false is returned, which counts
				// as a failed attempt.
				if (url == null) {
					log("Upload skipped: no usage server set (" + USAGE_SERVER_PROPERTY + ")", null);
					return false;
				}

				log("Trying upload.", null);
				String response = null;
				try {
					response = sendEntity(url, entity, proxyData);
				} catch (IOException ex) {
					log("Upload failed: " + ex.getMessage(), ex);
				}
				/*
				 * retry the update without proxy data if sending through the
				 * proxy failed
				 */
				if (response == null && proxyData != null) {
					log("Upload thorugh proxy failed. Trying upload without proxy data.", null);
					// sendEntity returns text or throws, so response is null only after an
					// exception; an IOException from this second attempt goes to the outer catch
					// and marks the upload failed.
					response = sendEntity(url, entity, null);
				}

				if (response != null) {
					long bytesAcknowledged = parseResponse(response);
					// The server must echo the length of the compressed bytes (bArray), not of the
					// raw data; for a 1,234-byte gzip body the reply must hold 1234.
					if (bytesAcknowledged == bArray.length) {
						log("Upload succesful", null);
					} else {
						result = false;
						log("Upload failed. Invalid number returned in response: " + response, null);
					}
				} else {
					result = false;
					log("Upload failed. Empty response.", null);
				}
			}
		} catch (IOException e) {
			result = false;
			log("Upload failed: " + e.getMessage(), e);
		} finally {
			try {
				if (gzOS != null)
					gzOS.close();
				baOS.close();
			} catch (IOException e) {
				// close quietly
			}
		}
		return result;
	}

	/**
	 * The given URL's path on the server that the usage server property names, or null when the
	 * property is not set.
	 */
	private static String usageUrl(String url) throws MalformedURLException {
		// Builds the target from the server property and the fixed URL's getFile part. That part
		// is an absolute path (plus any query), so it replaces any path on the server URL while
		// keeping its scheme, host and port.
		String server = System.getProperty(USAGE_SERVER_PROPERTY);
		if (PlatformUtil.isNullOrEmpty(server)) {
			return null;
		}
		return new URL(new URL(server), new URL(url).getFile()).toString();
	}

	private static long parseResponse(String response) {
		// The first line that parses whole as a long wins: "OK\n1234" gives 1234, and a reply with
		// no such line gives -1, which never equals a byte count.
		String[] lines = response.split("\n");
		for (String line : lines) {
			try {
				long ack = Long.parseLong(line);
				return ack;
			} catch (NumberFormatException ex) {
				// fall through
			}
		}
		return -1;
	}

	private static String sendEntity(String url, MultipartEntity entity, IProxyData data)
			throws MalformedURLException, IOException {
		HttpURLConnection connection = ViperCore.getDefault().createURLConnection(new URL(url), data);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// The content length is cast to int for fixed-length streaming, so the body is sent
		// without chunking.
		connection.setFixedLengthStreamingMode((int) entity.getContentLength());
		connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
		try {
			try (OutputStream os = connection.getOutputStream()) {
				entity.writeTo(os);
			}
			connection.connect();
			// Only HTTP 200 returns the body, read with IOUtils.toString; any other code throws
			// IOException, and disconnect runs in every case.
			if (connection.getResponseCode() == 200) {
				InputStream is = connection.getInputStream();
				try {
					return IOUtils.toString(is);
				} finally {
					is.close();
				}
			}
			throw new IOException("Invalid response code: " + connection.getResponseCode(), null);
		} finally {
			connection.disconnect();
		}
	}

	private static String getBundleVersion(String bundleId) {
		Bundle bundle = Platform.getBundle(bundleId);
		// Returns "<unknown>" rather than null when the bundle is absent.
		return bundle != null ? bundle.getVersion().toString() : "<unknown>";
	}

	private static void log(String message, Exception e) {
		if (DEBUG)
			MonitorPlugin.getDefault().log("[Metrics] " + message, e, 1);
	}

	/**
	 * Returns true only when the core bundle is signed, its entries verify, its signers pass
	 * checkValidity, the first signer's isTrusted is true, and a certificate in that signer's
	 * chain has the public key built from the hex below. Any exception, including a missing
	 * bundle, gives false.
	 */
	private boolean isCoreOK() {
		/* the core's public key */
		final String privavikPublicKeyHex = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb066904790203010001";
		
		Bundle core = Platform.getBundle("com.privavik.eclipse.core");
		BundleContext bundleContext = null;
		ServiceReference<SignedContentFactory> certRef = null;
		try {
			bundleContext = core.getBundleContext();
			
			certRef = bundleContext
				.getServiceReference(SignedContentFactory.class);
			SignedContentFactory certFactory = (SignedContentFactory)bundleContext.getService(certRef);
	
			SignedContent verifier = certFactory.getSignedContent(core);
			if (!verifier.isSigned()) {
				return false;
			}
			try {
				checkContent(verifier);
			} catch (CertificateException e) {
				return false;
			}
	
			SignerInfo[] certChains = verifier.getSignerInfos();
			// Only the first signer is examined.
			SignerInfo chain = certChains[0];
			
	        if (!chain.isTrusted()) {
	        	return false;
	        }
	        
			// create a reference public key object
			PublicKey publicKey;
			try {
				// The hex string is decoded as an X.509 SubjectPublicKeyInfo and turned into an
				// RSA key; a failure is rethrown as InvalidKeyException, which the outer catch
				// turns into false.
				byte[] thePublicKeyBytes = Hex.decodeHex(privavikPublicKeyHex.toCharArray());
				// create a key factory that supports RSA
				X509EncodedKeySpec spec = new X509EncodedKeySpec(thePublicKeyBytes );
				KeyFactory kf = KeyFactory.getInstance( "RSA" );
				// generate our public key object
				publicKey = kf .generatePublic( spec);
			}
			catch (Exception e) {
				throw new InvalidKeyException( e);
			}
			boolean isOurKey = false;
			// Stops at the first certificate whose public key equals the reference key.
			Certificate[] certs = chain.getCertificateChain();
			for (int i = 0; i < certs.length && !isOurKey; i++) 
				isOurKey = certs[i].getPublicKey().equals(publicKey);
	        return isOurKey;
		} catch (Throwable t) {
			return false;	
		} finally {
			// Releases the SignedContentFactory service only if both the context and the reference
			// were obtained.
			if (bundleContext != null && certRef != null)
				bundleContext.ungetService(certRef);
		}
	}
	
	/*package*/ void uploadOnUninstall() {
		// The marker key starts with misc/, so it survives the opt-out filter in getMetrics; the
		// upload is forced past shouldUpload.
		currentData.put("misc/codemix/uninstall", "1");
		try {
			manageUpload(true);
		} catch (IOException e) {
			MonitorPlugin.getDefault().log(e);
		}
	}

	/**
	 * Verifies each signed entry, wrapping InvalidContentException and IOException in
	 * SecurityException with the cause kept, then checks each signer's validity, which throws the
	 * expired or not-yet-valid exceptions.
	 */
	public void checkContent(SignedContent signedContent)
			throws CertificateExpiredException,
			CertificateNotYetValidException {
		SignerInfo[] infos;

		SignedContentEntry[] entries = signedContent.getSignedEntries();
		for (int i = 0; i < entries.length; i++) {
			try {
				entries[i].verify();
			} catch (InvalidContentException e) {
				throw (SecurityException) new SecurityException(e.getMessage())
						.initCause(e);
			} catch (IOException e) {
				throw (SecurityException) new SecurityException(e.getMessage())
						.initCause(e);
			}
		}

		infos = signedContent.getSignerInfos();
		for (int i = 0; i < infos.length; i++)
			signedContent.checkValidity(infos[i]);
	}

	/**
	 * Gathers the nonzero metrics of one time range into props, renaming paths through
	 * pathModifierPatternSegments and noting whether any path falls under CODEMIX_PREFIX.
	 */
	private class RangeMetricsVisitor implements IMetricsVisitor,
			IOnSendServerMetricsProvider.IOnSendServerMetricsCollector {

		private Date start;
		private Date end;
		private Properties props;
		/**
		 * Totals added through inc, merged into props by getProperties.
		 */
		private HashMap<String, Long> valuesMap;
		private boolean hasCodeMix;

		public RangeMetricsVisitor(Date start, Date end) {
			this.props = new Properties();
			this.valuesMap = new HashMap<String, Long>();
			this.start = start;
			this.end = end;
		}

		public boolean hasCodeMixMetrics() {
			return hasCodeMix;
		}
		
		public boolean accept(IMetricsContainer container) {
			// Returning true lets the visit go into every container.
			return true; // accept all
		}

		public void accept(IMetricsData data) {
			long value = data.getLongIntValue(start, end);
			// Zero values are skipped entirely, so they neither appear in props nor set
			// hasCodeMix.
			if (value != 0) {
				checkCodeMix(data);
				IPath path = data.getPath();

				// The first matching pattern stores a rewritten key; the raw path is stored only
				// when no pattern matches.
				boolean isPathModified = isPathModificationDone(path, value);
				if (!isPathModified) {
					/*
					 * if no modification was done, put the metrics data
					 * in properties
					 */
					props.put(path.toString(), Long.toString(value));
				}
			}
		}

		private boolean isPathModificationDone(IPath path, long value) {
			for (String[] patternSegments : pathModifierPatternSegments) {
				// A pattern can match only a path with the same number of segments.
				if (patternSegments.length != path.segmentCount()) {
					continue;
				}
				IPath newKey = null;
				// "*" keeps any segment and a literal keeps a segment equal to it ignoring case;
				// "+" drops a segment that differs from "+", and any other mismatch rejects the
				// pattern. For example, project/+/builds turns project/foo/builds into
				// project/builds.
				for (int index = 0; index < patternSegments.length; index++) {
					String patternSegment = patternSegments[index];
					String pathSegment = path.segment(index);
					if (pathSegment == null || (!patternSegment.equals("*")
							&& !patternSegment.equalsIgnoreCase(pathSegment))) {
						if (!"+".equals(patternSegment)) {
							newKey = null;
							break;
						}
					} else {
						// The kept segment uses the path's own case, not the pattern's.
						newKey = newKey == null ? new Path(pathSegment) : newKey.append(pathSegment);
					}
				}
				// A pattern made only of "+" segments leaves newKey null and counts as no match.
				if (newKey != null) {
					String newKeyStr = newKey.toString();
					if (DEBUG)
						MonitorPlugin.getDefault().log("Modifying path " + path + " to " + newKeyStr, 1);
					// Paths that map to the same new key are summed with what is already stored:
					// project/foo/builds = 3 and project/bar/builds = 4 give project/builds = 7.
					if (props.containsKey(newKeyStr)) {
						value = value + Long.parseLong(props.get(newKeyStr).toString());
					}
					props.put(newKeyStr, Long.toString(value));
					return true;
				}
			}
			return false;
		}

		public Properties getProperties() {
			// Totals from valuesMap replace props entries with the same key.
			addToProperties(valuesMap);
			return props;
		}

		private void addToProperties(HashMap<String, Long> map) {
			for (Map.Entry<String, Long> entry : map.entrySet()) {
				props.put(entry.getKey(), Long.toString(entry.getValue()));
			}
		}

		private void scanProject(String projectName, long value) {
			IProject project = getProject(projectName);
			if (project != null && project.isAccessible()) {
				Iterator<IOnSendServerMetricsProvider> iterator = onSendMetricsProviders.iterator();
				while (iterator.hasNext()) {
					IOnSendServerMetricsProvider provider = iterator.next();
					provider.provideMetrics(this, project, value);
				}
			}
		}

		/**
		 * Repeated calls add up per path string: inc(a/b, 2) then inc(a/b, 3) stores 5.
		 */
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
		
		@SuppressWarnings("deprecation")
		private void checkCodeMix(IMetricsData data) {
			// Once set, the flag stays true, so later calls skip the prefix test.
			if (hasCodeMix)
				return;
			
			if (CODEMIX_PREFIX.isPrefixOf(data.getPath()))
				hasCodeMix = true;
		}

		private IProject getProject(String theProjectName) {
			if (theProjectName == null || theProjectName.isEmpty()) {
				return null;
			}
			@SuppressWarnings("deprecation")
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(theProjectName);
			return project.exists() ? project : null;
		}
	}

	private class PeriodicSaveJob extends Job {

		public PeriodicSaveJob() {
			super("Server metrics periodic save");
			// Marked as a system job, so it is hidden from the progress UI.
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor monitor) {
			try {
				// Saving first means manageUpload works from the values just written to
				// currentData and the file.
				saveToFile();
				manageUpload(false);
			} catch (Exception e) {
				log("Could not save monitor file", e);
			}
			// The job reschedules itself even after a failure, so saving continues every
			// RECORD_DELAY until monitoring stops.
			if (saving)
				schedule(RECORD_DELAY);
			return Status.OK_STATUS;
		}
	}
}
