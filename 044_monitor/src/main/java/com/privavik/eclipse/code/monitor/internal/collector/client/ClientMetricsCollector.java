/*
 * Collects client-side use metrics and stores them as properties files in a working directory, one
 * file per month and workspace, with keys made of a record path plus a yyyyMMdd day suffix. Live
 * record values for today are copied into the in-memory currentData map, and saveToFile writes
 * that map to the current file; a system job repeats the save while monitoring runs. Every other
 * metrics file is tracked as a ReadOnlyFileRecord. getRootNode merges a snapshot of currentData
 * with each file whose day span overlaps a query range into one MetricsRootNode.
 */
package com.privavik.eclipse.code.monitor.internal.collector.client;

import com.privavik.eclipse.code.monitor.DataType;
import com.privavik.eclipse.code.monitor.IMetricsContainer;
import com.privavik.eclipse.code.monitor.collector.DataTarget;
import com.privavik.eclipse.code.monitor.collector.IMetricsBooleanRecord;
import com.privavik.eclipse.code.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.code.monitor.collector.IMetricsStringRecord;
import com.privavik.eclipse.code.monitor.internal.MonitorPlugin;
import com.privavik.eclipse.code.monitor.internal.collector.MetricsCollector;
import com.privavik.eclipse.code.monitor.internal.collector.MetricsDataRecord;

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
 * Class to collect and store use metrics on the client.
 * 
 */
public class ClientMetricsCollector extends MetricsCollector {
  /**
   * Used by normalizeDate; GregorianCalendar is not thread-safe, so every use synchronizes on this
   * instance.
   */
  private static final GregorianCalendar TEMP_CALENDAR = new GregorianCalendar();

  private static final int SAVE_PERIOD = 300000; // Save every 5 minutes

  private static final String LEGACY_FILE_NAME_SUFFIX = "-metrics.properties";
  private static final String FILE_NAME_SUFFIX = ".properties";
  private static final String FILE_NAME_PREFIX = "metrics-";
  /**
   * A quoted literal followed by year and month, giving a prefix of the form metrics-yyyyMM-. The
   * prefix changes once per month, and that change drives file rollover in calcCurrentFileName.
   */
  private static final SimpleDateFormat FILE_NAME_DATE_PREFIX = new SimpleDateFormat(
      "'" + FILE_NAME_PREFIX + "'yyyyMM-");
  /**
   * Format for the day suffix of each key and for the file header. SimpleDateFormat is not
   * thread-safe, so formatDate and parseDate synchronize on it.
   */
  private static final SimpleDateFormat RECORD_DATE_FORMAT = new SimpleDateFormat(
      "yyyyMMdd");

  private File workingLocation;
  /**
   * Read-only views of every other metrics file in workingLocation, keyed by file; access is
   * guarded by synchronizing on the map itself.
   */
  private Map<File, ReadOnlyFileRecord> fileRecords = new HashMap<File, ReadOnlyFileRecord>();

  private File currentFile;

  /**
   * curDateString is today's yyyyMMdd suffix and curDate is its parsed midnight. curStartDate is
   * the earliest day found in the current file, so [curStartDate, curDate] is the span written to
   * the file header.
   */
  private String curDateString;
  private Date curDate;
  private Date curStartDate;
  /**
   * Holds every entry of the current file, including earlier days of the month; only keys with
   * today's suffix are rewritten from live records.
   */
  private SortedMap<String, String> currentData;

  private PeriodicalSaveJob saveJob = new PeriodicalSaveJob();

  /**
   * Initialize a new metrics collector.
   * 
   */
  public ClientMetricsCollector(File workingLocation) throws IOException {
    super(DataTarget.CLIENT);
    this.workingLocation = workingLocation;
    if (!workingLocation.isDirectory() && !workingLocation.mkdirs()) {
      throw new IOException("Cannot create directory: "
          + workingLocation.toString());
    }

    // Order matters: curDate must be set before the file name is derived from it, and currentFile
    // must be set before rescanning, which calls currentFile.getName() to skip that file.
    resetCurDate();
    currentFile = calcCurrentFileName();

    rescanWorkingLocation();
    loadCurrentFile();
  }

  @Override
  public void startMonitoring() {
    super.startMonitoring();
    // The first save runs one SAVE_PERIOD after start; after that the job reschedules itself.
    saveJob.schedule(SAVE_PERIOD);
  }

  @Override
  public void stopMonitoring() {
    // Cancels the pending periodic run, then saves once more so values recorded since the last
    // periodic save are written. A failed write is logged, not thrown, and monitoring still stops.
    saveJob.cancel();
    try {
      saveToFile();
    } catch (IOException e) {
      MonitorPlugin.getDefault().log(e);
    }
    super.stopMonitoring();
  }

  /**
   * Replaces currentData with the contents of currentFile and recomputes curStartDate as the
   * earliest day among its keys, starting from curDate; a missing file yields an empty map.
   */
  private void loadCurrentFile() {
    currentData = new TreeMap<String, String>();
    curStartDate = curDate;

    if (!currentFile.exists()) { // New file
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
        } catch (Exception e) {
        }
      }

      for (Map.Entry<Object, Object> entry : props.entrySet()) {
        String key = (String) entry.getKey();
        int lastInd = key.lastIndexOf('/');
        // Keys with no '/' after the first character are dropped without a message; keys whose
        // suffix does not parse as a day are logged and dropped.
        if (lastInd > 0) {
          try {
            Date tmp = parseDate(key.substring(lastInd + 1));

            // For example, if the keys end in days 03 and 17 of the month and curDate is day 20,
            // curStartDate ends up at day 03.
            if (tmp.compareTo(curStartDate) < 0) {
              curStartDate = tmp;
            }

            currentData.put(key, (String) entry.getValue());
          } catch (Exception ignore) {
            MonitorPlugin.getDefault()
                .log("Incorrect date format for key {0} in file {1}", ignore,
                    key, currentFile.toString());
          }
        }
      }

    } catch (Exception ignore) {
      // A read failure is logged, and currentData keeps whatever entries were loaded before it.
      MonitorPlugin.getDefault().log(ignore);
    }
  }

  /**
   * Pushes live values into currentData, then writes a copy to currentFile with a
   * '#dates:start,end' first line that ReadOnlyFileRecord later parses. If the computed file name
   * has changed since the last save, for example because a new month began, it then switches to
   * the new file.
   */
  public void saveToFile() throws IOException {
    updateCurrentDataMap();

    Properties props = new Properties();

    lock(false);
    try {
      props.putAll(currentData); // Copy to avoid concurrent modification
    } finally {
      unlock(false);
    }

    // The write still targets the file that was in effect before any rollover, so the last values
    // of the old month go into the old file.
    FileOutputStream out = new FileOutputStream(currentFile);
    try {
      props
          .store(out,
              MessageFormat.format("dates:{0},{1}", formatDate(curStartDate),
                  curDateString));
    } finally {
      out.close();
    }

    File newFile = calcCurrentFileName();
    if (!currentFile.equals(newFile)) {
      currentFile = newFile;
      // Reloading starts the new file from its contents, or empty if it does not exist. Rescanning
      // then picks up the file just left as a read-only record.
      loadCurrentFile();
      rescanWorkingLocation();
    }
  }

  /**
   * While holding lock(true), copies each record's string value under today's suffix. A null value
   * from a record removes today's key for that record.
   */
  private void updateCurrentDataMap() {
    lock(true);
    try {
      updateLiveModel();

      synchronized (dataRecords) {
        for (MetricsDataRecord rec : dataRecords.values()) {
          String value = rec.saveToString();

          if (value != null) {
            currentData.put(rec.getPath().append(curDateString).toString(),
                value);
          } else {
            currentData.remove(rec.getPath().append(curDateString).toString());
          }
        }
      }

      // The day is rolled only after values were stored under the old day's key, so values
      // gathered before the change stay with that day. cleanRecords runs only when the day string
      // actually changed.
      if (resetCurDate()) {
        cleanRecords();
      }

    } finally {
      unlock(true);
    }
  }

  /**
   * Formats the current time as yyyyMMdd and parses it back, which sets curDate to midnight of
   * today. Returns true when the day string differs from the previous one, including the first
   * call, when there was none.
   */
  private boolean resetCurDate() {
    String oldDate = curDateString;
    curDateString = formatDate(new Date());

    try {
      curDate = parseDate(curDateString);
    } catch (ParseException e) {
      throw new RuntimeException(e); // Should never occur
    }

    return !curDateString.equals(oldDate);
  }

  /**
   * Seeds a newly created record with the value already stored for today, so a record created
   * again later the same day starts from the saved value. A stored long that fails to parse is
   * logged and the record keeps its default value; data types without a case here are not seeded.
   */
  @Override
  protected MetricsDataRecord createMetricsDataRecord(IPath path,
      DataType dataType) {
    MetricsDataRecord record = super.createMetricsDataRecord(path, dataType);

    String curData = currentData.get(path.append(curDateString).toString());
    if (curData != null) {
      switch (dataType) {
      case STRING:
        ((IMetricsStringRecord) record).setValue(curData);
        break;
      case LONG_INT:
        try {
          ((IMetricsLongIntRecord) record).setValue(Long.parseLong(curData));
        } catch (NumberFormatException ex) {
          MonitorPlugin.getDefault().log(
              "Cannot convert stored value {0} at path {1}/{2} to long int.",
              ex, curData, path.toString(), curDateString);
        }
        break;
      case BOOLEAN:
        ((IMetricsBooleanRecord) record).setValue(Boolean.parseBoolean(curData));
        break;
      }
    }

    return record;
  }

  public IMetricsContainer getRootNode(Date start, Date end) {
    return getRootNode(start, end, false);
  }

  /**
   * Builds a read-only tree over [start, end], with both bounds truncated to midnight. If today is
   * in range and monitoring is on, live records are flushed first. A snapshot of currentData is
   * added ahead of any file record when its span overlaps the range, so MetricsRootNode.getValue
   * looks there first.
   */
  public IMetricsContainer getRootNode(Date start, Date end,
      boolean onlyCurrentWorkspace) {
    end = normalizeDate(end);
    start = normalizeDate(start);

    List<SortedMap<String, String>> maps = new ArrayList<SortedMap<String, String>>();
    if (curDate.compareTo(start) >= 0 && curDate.compareTo(end) <= 0
        && isMonitoring()) {
      updateCurrentDataMap();
    }

    lock(false);
    try {
      if (curStartDate.compareTo(end) <= 0 && curDate.compareTo(start) >= 0) {
        maps.add(new TreeMap<String, String>(currentData));
      }
    } finally {
      unlock(false);
    }

    rescanWorkingLocation();

    // With onlyCurrentWorkspace set, only files whose names end in this workspace's location hash
    // plus .properties qualify, matching the names calcCurrentFileName builds. If there is no
    // instance location, no filter is applied.
    String hashCheck = null;
    if (onlyCurrentWorkspace) {
      Location loc = Platform.getInstanceLocation();
      if (loc != null) {
        hashCheck = loc.getURL().toString().hashCode() + FILE_NAME_SUFFIX;
      }
    }

    synchronized (fileRecords) {
      for (Map.Entry<File, ReadOnlyFileRecord> entry : fileRecords.entrySet()) {
        ReadOnlyFileRecord rec = entry.getValue();

        // Overlap test: a file spanning days 05 to 20 qualifies for a query from 18 to 25, because
        // 05 <= 25 and 20 >= 18.
        if ((hashCheck == null || entry.getKey().getName().endsWith(hashCheck))
            && rec.getStart().compareTo(end) <= 0
            && rec.getEnd().compareTo(start) >= 0) {
          try {
            // File contents are read here on first use; a file that cannot be read is logged and
            // left out of the result.
            maps.add(rec.getData());
          } catch (IOException ignore) {
            MonitorPlugin.getDefault().log(ignore);
          }
        }
      }
    }

    return new MetricsRootNode(start, end, maps);
  }

  /**
   * With an instance location, the name is metrics-yyyyMM- followed by the hash of the workspace
   * location URL and .properties, so each workspace gets its own file each month.
   */
  private File calcCurrentFileName() throws IOException {
    String prefix = FILE_NAME_DATE_PREFIX.format(curDate);

    Location loc = Platform.getInstanceLocation();
    if (loc == null) {
      // Without an instance location, a uniquely named file is created in workingLocation once per
      // month.
      if (currentFile != null && currentFile.getName().startsWith(prefix)) {
        return currentFile;
      }
      // createTempFile adds a unique part to the name and creates the empty file on disk.
      return File.createTempFile(prefix, FILE_NAME_SUFFIX, workingLocation);
    } else {
      return new File(workingLocation, prefix + loc.getURL().toString().hashCode() + FILE_NAME_SUFFIX);
    }
  }

  /**
   * Brings fileRecords in line with the directory listing. It accepts metrics-*.properties names
   * and *-metrics.properties names, excludes the current file, adds records for new files and
   * refreshes known ones.
   */
  public void rescanWorkingLocation() {
    synchronized (fileRecords) {
      File[] files = workingLocation.listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          if ((name.startsWith(FILE_NAME_PREFIX) && name.endsWith(FILE_NAME_SUFFIX))
              || name.endsWith(LEGACY_FILE_NAME_SUFFIX)) {
            return true;
          } else {
            return false;
          }
        }
      });

      // After a rollover, the new current file may already be tracked as read-only; it is removed
      // here because it is still being written.
      fileRecords.remove(currentFile);

      if (files != null) {
        String curName = currentFile.getName();
        for (File file : files) {
          if (!file.getName().equals(curName)) {
            ReadOnlyFileRecord fr = fileRecords.get(file);

            if (fr == null) {
              try {
                // A file that cannot be opened, including an empty one with no first line, is
                // skipped without a message and tried again on the next scan.
                fr = new ReadOnlyFileRecord(file);
                fileRecords.put(file, fr);
              } catch (IOException ignore) {
              }
            } else {
              try {
                fr.refresh();
              } catch (IOException e) {
                // A tracked file that fails to reload is dropped from the map, and the error is
                // logged.
                fileRecords.remove(file);
                MonitorPlugin.getDefault().log(e);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Truncates a date to midnight of the same day in the default time zone.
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
    synchronized (RECORD_DATE_FORMAT) {
      return RECORD_DATE_FORMAT.format(date);
    }
  }

  static Date parseDate(String date) throws ParseException {
    synchronized (RECORD_DATE_FORMAT) {
      return RECORD_DATE_FORMAT.parse(date);
    }
  }

  /**
   * Marked as a system job, so it is not shown as a user job; it reschedules itself after each run
   * only while monitoring continues.
   */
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
        MonitorPlugin.getDefault().log("Unable to save client metrics", e);
      }

      if (isMonitoring()) { // Monitoring may have stopped meanwhile.
        schedule(SAVE_PERIOD);
      }

      return Status.OK_STATUS;
    }
  }
}
