/*
 * Persists client metrics as one properties file per month in a working directory, with keys of
 * the form <record path>/<yyyyMMdd>. Live record values are copied into the in-memory currentData
 * map, which is written to the current month's file by a system job every five minutes and on
 * stopMonitoring. Older files are tracked as ReadOnlyFileRecord entries found by rescanning the
 * directory. getRootNode gathers the current map and each overlapping file into a MetricsRootNode
 * for querying. The constructor's steps depend on order: the date feeds the file name, and the
 * rescan leaves that file out before it is loaded.
 */
package com.privavik.eclipse.monitor.internal.collector.client;

import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsContainer;
import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsBooleanRecord;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsStringRecord;
import com.privavik.eclipse.monitor.internal.MonitorPlugin;
import com.privavik.eclipse.monitor.internal.collector.MetricsCollector;
import com.privavik.eclipse.monitor.internal.collector.MetricsDataRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Client metrics collector.
 * 
 */
public class ClientMetricsCollector extends MetricsCollector {

	private static final GregorianCalendar TEMP_CALENDAR = new GregorianCalendar();

	private final static int SAVE_PERIOD = 5 * 60 * 1000; // milliseconds

	private static final String LEGACY_FILE_NAME_SUFFIX = "-metrics.properties";

	private static final String FILE_NAME_SUFFIX = ".properties";

	private static final String FILE_NAME_PREFIX = "metrics-";

	private static final SimpleDateFormat FILE_NAME_DATE_PREFIX = new SimpleDateFormat(
			"'" + FILE_NAME_PREFIX + "'yyyyMM-");

	private static final SimpleDateFormat RECORD_DATE_FORMAT = new SimpleDateFormat(
			"yyyyMMdd");

	private File workingLocation;

	/**
	 * Older files keyed by File, never including currentFile; guarded by synchronizing on the map
	 * itself.
	 */
	private Map<File, ReadOnlyFileRecord> fileRecords = new HashMap<File, ReadOnlyFileRecord>();

	private File currentFile;

	/**
	 * Today as yyyyMMdd, the suffix of every key written for live records.
	 */
	private String curDateString;

	private Date curDate;

	/**
	 * Earliest day present in currentData, or curDate if there is none; with curDate it bounds the
	 * current file's range for getRootNode.
	 */
	private Date curStartDate;

	/**
	 * Values of the current file; keys are the record path plus the day.
	 */
	private SortedMap<String, String> currentData;

	private PeriodicalSaveJob saveJob = new PeriodicalSaveJob();

	/**
	 * A constructor.
	 * 
	 * @param location
	 *            path to the directory where the data should be stored.
	 * @throws IOException
	 *             if an I/O error occurred while creating the location
	 */
	public ClientMetricsCollector(File location) throws IOException {
		super(DataTarget.CLIENT);
		workingLocation = location;
		if (!location.isDirectory()) {
			if (!location.mkdirs()) {
				throw new IOException("Cannot create directory: "
						+ location.toString());
			}
		}
		resetCurDate();
		currentFile = calcCurrentFileName();
		rescanWorkingLocation();
		loadCurrentFile();
	}

	@Override
	public void startMonitoring() {
		super.startMonitoring();
		// The first save runs five minutes after start, and the job reschedules itself after each
		// run.
		this.saveJob.schedule(SAVE_PERIOD);
	}

	@Override
	public void stopMonitoring() {
		// Stops further periodic runs, then saves once so the last values reach disk.
		this.saveJob.cancel();
		try {
			saveToFile();
		} catch (IOException e) {
			MonitorPlugin.getDefault().log(e);
		}
		super.stopMonitoring();
	}

	private void loadCurrentFile() {
		currentData = new TreeMap<String, String>();
		curStartDate = curDate;
		// Without a file, data starts empty and the range starts today.
		if (!currentFile.exists()) {
			return;
		}
		try {
			Properties props = new Properties();
			FileInputStream stream = new FileInputStream(currentFile);
			try {
				props.load(stream);
			} finally {
				try {
					stream.close();
				} catch (Exception ex) {
				}
			}
			int lastInd;
			Date tmp;
			for (Map.Entry<Object, Object> entry : props.entrySet()) {
				String key = (String) entry.getKey();
				lastInd = key.lastIndexOf('/');
				// Keys with no '/' after the first character are dropped silently.
				if (lastInd > 0) {
					try {
						tmp = parseDate(key.substring(lastInd + 1));
						// Keeps the earliest day: keys for day 3 and day 7 with today being day 9
						// leave curStartDate at day 3.
						if (tmp.compareTo(curStartDate) < 0) {
							curStartDate = tmp;
						}
						currentData.put(key, (String) entry.getValue());
					} catch (Exception ex) {
						MonitorPlugin.getDefault()
								.log("Incorrect date format for key {0} in file {1}",
										ex, new String[] { key, currentFile.toString() });
					}
				}
			}
		} catch (Exception ex) {
			MonitorPlugin.getDefault().log(ex);
		}
	}

	public void saveToFile() throws IOException {
		// Live values are pulled in first so the file reflects them.
		updateCurrentDataMap();
		Properties props = new Properties();
		lock(false);
		try {
			props.putAll(currentData);
		} finally {
			unlock(false);
		}
		FileOutputStream out = new FileOutputStream(currentFile);
		try {
			// Properties.store writes this comment as the first line, '#dates:<start>,<end>',
			// which ReadOnlyFileRecord reads to get the file's range without loading all of it.
			props.store(out, MessageFormat.format("dates:{0},{1}",
					formatDate(curStartDate), curDateString));
		} finally {
			out.close();
		}
		File newFile = calcCurrentFileName();
		// This branch runs when the month changes. The saved file then becomes a read-only record
		// through the rescan.
		if (!currentFile.equals(newFile)) {
			currentFile = newFile;
			loadCurrentFile();
			rescanWorkingLocation();
		}
	}

	/**
	 * Copies each live record's saved string into currentData under today's key, removing the key
	 * when the record yields null. These writes use the day in effect before resetCurDate, so
	 * values gathered up to midnight land in the closing day; only afterwards is the day advanced
	 * and, on a change, cleanRecords called.
	 */
	private void updateCurrentDataMap() {
		lock(true);
		try {
			updateLiveModel();
			synchronized (dataRecords) {
				for (MetricsDataRecord rec : dataRecords.values()) {
					String value = rec.saveToString();
					if (value != null) {
						currentData.put(rec.getPath().append(curDateString)
								.toString(), value);
					} else {
						currentData.remove(rec.getPath().append(curDateString)
								.toString());
					}
				}
			}
			if (resetCurDate())
				cleanRecords();
		} finally {
			unlock(true);
		}
	}

	/**
	 * Returns true when the formatted day differs from the previous one, including the first call
	 * when there was none. curDate is parsed back from the string, so it is midnight of today.
	 */
	private boolean resetCurDate() {
		String oldDate = curDateString;
		curDateString = formatDate(new Date());
		try {
			curDate = parseDate(curDateString);
		} catch (ParseException e) {
			// it's impossible
			throw new RuntimeException(e);
		}
		return !curDateString.equals(oldDate);
	}

	@Override
	protected MetricsDataRecord createMetricsDataRecord(IPath path,
			DataType dataType) {
		MetricsDataRecord record = super.createMetricsDataRecord(path, dataType);
		// Seeds a new record with the value already stored for today, so counts carry over a
		// restart on the same day; an unparsable long value is logged and the record keeps its
		// default.
		String curData = currentData.get(path.append(curDateString).toString());
		if (curData != null) {
			switch (dataType) {
			case STRING:
				((IMetricsStringRecord) record).setValue(curData);
				break;
			case LONG_INT:
				try {
					((IMetricsLongIntRecord) record)
							.setValue(Long.parseLong(curData));
				} catch (NumberFormatException ex) {
					MonitorPlugin.getDefault().log(
							"Cannot convert stored value {0} at path {1}/{2} to long int.", ex,
							new String[] { curData, path.toString(), curDateString });
				}
				break;
			case BOOLEAN:
				((IMetricsBooleanRecord) record).setValue(Boolean
						.parseBoolean(curData));
				break;
			}
		}
		return record;
	}

	/**
	 * Find the root of the metrics collected between specified dates.
	 * 
	 * @param start
	 *            the start date of retrieved data
	 * @param end
	 *            the end date of retrieved data
	 * @return the root of metrics collected between specified dates.
	 */
	public IMetricsContainer getRootNode(Date start, Date end) {
		return getRootNode(start, end, false);
	}

	/**
	 * Find the root of the metrics collected between specified dates. Note that
	 * dates are normalized (time part is removed).
	 * 
	 * @param start
	 *            the start date of retrieved data
	 * @param end
	 *            the end date of retrieved data
	 * @param onlyCurrent
	 *            if true result will include records only from metrics files
	 *            created in this workspace
	 * @return the root of the metrics collected between specified dates.
	 */
	public IMetricsContainer getRootNode(Date start, Date end,
			boolean onlyCurrent) {
		// Both bounds are truncated to midnight, so an end at 09:00 still includes that whole day.
		end = normalizeDate(end);
		start = normalizeDate(start);
		List<SortedMap<String, String>> maps = new ArrayList<SortedMap<String, String>>();
		if (curDate.compareTo(start) >= 0 && curDate.compareTo(end) <= 0
				&& isMonitoring()) {
			updateCurrentDataMap();
		}
		lock(false);
		try {
			// The current map is copied so later saves do not change the result; it is added
			// first, so MetricsRootNode.getValue prefers it while getLongIntValue sums across all
			// maps.
			if (curStartDate.compareTo(end) <= 0
					&& curDate.compareTo(start) >= 0)
				maps.add(new TreeMap<String, String>(currentData));
		} finally {
			unlock(false);
		}
		rescanWorkingLocation();
		String hashCheck = null;
		// Keeps only files whose names end with this workspace's hash, matching the names
		// calcCurrentFileName builds; without an instance location no filter applies.
		if (onlyCurrent) {
			Location loc = Platform.getInstanceLocation();
			if (loc != null) {
				hashCheck = loc.getURL().toString().hashCode()
						+ FILE_NAME_SUFFIX;
			}
		}
		synchronized (this.fileRecords) {
			for (Map.Entry<File, ReadOnlyFileRecord> entry : this.fileRecords
					.entrySet()) {
				ReadOnlyFileRecord rec = entry.getValue();
				if (hashCheck != null
						&& !entry.getKey().getName().endsWith(hashCheck))
					continue;
				// Skips files whose header range does not overlap [start, end].
				if (rec.getStart().compareTo(end) > 0
						|| rec.getEnd().compareTo(start) < 0)
					continue;
				try {
					// A file that fails to load is logged and left out.
					maps.add(rec.getData());
				} catch (IOException ex) {
					MonitorPlugin.getDefault().log(ex);
				}
			}
		}
		return new MetricsRootNode(start, end, maps);
	}

	/**
	 * The name depends only on month and workspace, so the same file is reused all month and a new
	 * one appears on the first save in a new month.
	 */
	private File calcCurrentFileName() throws IOException {
		// metrics-<yyyyMM>-<workspace hash>.properties
		String prefix = FILE_NAME_DATE_PREFIX.format(curDate);
		Location loc = Platform.getInstanceLocation();
		// Without an instance location, a uniquely named temp file is created in the working
		// directory once per month.
		if (loc == null) {
			if (currentFile != null && currentFile.getName().startsWith(prefix)) {
				return currentFile;
			}
			return File.createTempFile(prefix, FILE_NAME_SUFFIX,
					this.workingLocation);
		}
		return new File(this.workingLocation, prefix + loc.getURL().toString().hashCode()
				+ FILE_NAME_SUFFIX);
	}

	/**
	 * Detects changes in working directory and creates/refreshes data about
	 * them.
	 * 
	 */
	public void rescanWorkingLocation() {
		synchronized (this.fileRecords) {
			File[] files = workingLocation.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.startsWith(FILE_NAME_PREFIX)
							&& name.endsWith(FILE_NAME_SUFFIX)) {
						return true;
					}
					if (name.endsWith(LEGACY_FILE_NAME_SUFFIX)) {
						return true;
					}
					return false;
				}
			});
			// don't include current file to the list of existing.
			this.fileRecords.remove(currentFile);
			if (files != null) {
				String curName = currentFile.getName();
				for (File file : files) {
					if (!file.getName().equals(curName)) {
						ReadOnlyFileRecord fr = this.fileRecords.get(file);
						// New files are read for their header only; an unreadable one is left out
						// now and tried again on the next rescan.
						if (fr == null) {
							try {
								fr = new ReadOnlyFileRecord(file);
								this.fileRecords.put(file, fr);
							} catch (IOException ioEx) {
								// Unreadable files are skipped.
							}
						} else {
							try {
								// Known files reload their header only when their modification
								// time changed; a failure drops the record.
								fr.refresh();
							} catch (IOException ioEx) {
								this.fileRecords.remove(file);
								MonitorPlugin.getDefault().log(ioEx);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Truncates to midnight in the default time zone, matching the day keys that every date
	 * comparison is made against.
	 */
	static Date normalizeDate(Date date) {
		synchronized (TEMP_CALENDAR) {
			TEMP_CALENDAR.setTime(date);
			TEMP_CALENDAR.set(GregorianCalendar.HOUR_OF_DAY, 0);
			TEMP_CALENDAR.set(GregorianCalendar.MINUTE, 0);
			TEMP_CALENDAR.set(GregorianCalendar.SECOND, 0);
			TEMP_CALENDAR.set(GregorianCalendar.MILLISECOND, 0);
			return TEMP_CALENDAR.getTime();
		}
	}

	static String formatDate(Date date) {
		// SimpleDateFormat is not thread-safe, so format and parse share this lock.
		synchronized (RECORD_DATE_FORMAT) {
			return RECORD_DATE_FORMAT.format(date);
		}
	}

	static Date parseDate(String date) throws ParseException {
		synchronized (RECORD_DATE_FORMAT) {
			return RECORD_DATE_FORMAT.parse(date);
		}
	}

	private class PeriodicalSaveJob extends Job {
		public PeriodicalSaveJob() {
			super("Client metrics periodical save");
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				if (isMonitoring()) {
					saveToFile();
				}
			} catch (IOException e) {
				MonitorPlugin.getDefault().log("Unable to save client metrics",
						e);
			}
			// Monitoring is rechecked after the save, so the job stops rescheduling once
			// monitoring has stopped. A failed save still reschedules.
			if (isMonitoring()) {
				schedule(SAVE_PERIOD);
			}
			return Status.OK_STATUS;
		}
	}
}
