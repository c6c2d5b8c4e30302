/*
 * Read-only view of one stored metrics file. Its day span comes from the '#dates:start,end' first
 * line written by ClientMetricsCollector.saveToFile, and the full key map is loaded only on the
 * first getData call. The file's last-modified time is kept, and refresh rereads the dates and
 * drops the cached map when that time changes.
 */
package com.privavik.eclipse.code.monitor.internal.collector.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A class representing a read-only file record field.
 * 
 */
public class ReadOnlyFileRecord {

  private File file;
  private long timestamp;
  private Date start;
  private Date end;

  private TreeMap<String, String> data;

  public ReadOnlyFileRecord(File file) throws IOException {
    this.file = file;
    loadDates();
  }

  public SortedMap<String, String> getData() throws IOException {
    if (data == null) {
      loadData();
    }
    return data;
  }

  public Date getStart() {
    return start;
  }

  public Date getEnd() {
    return end;
  }

  /**
   * Clearing data forces getData to reload the contents after a change. An empty file throws an
   * IOException, so no record is created for it.
   */
  private void loadDates() throws IOException {
    data = null;

    BufferedReader reader = new BufferedReader(new FileReader(file));
    try {
      String firstLine = reader.readLine();

      if (firstLine == null) {
        throw new IOException("Empty file");
      }

      start = null;
      end = null;
      firstLine = firstLine.trim();
      if (firstLine.startsWith("#dates:")) {
        // Skips the seven characters of '#dates:'; the start part must be non-empty for the comma
        // check to pass.
        firstLine = firstLine.substring(7);

        int ind = firstLine.indexOf(',');
        if (ind > 0) {
          try {
            start = ClientMetricsCollector.parseDate(firstLine.substring(0, ind).trim());
            end = ClientMetricsCollector.parseDate(firstLine.substring(ind + 1).trim());
          } catch (Exception ignore) {
          }
        }
      }

      // A missing or unparsable header gives a span wide enough to overlap practically any query,
      // so the file is still read.
      if (start == null || end == null) { // Could not load dates
        start = new Date(0, 0, 1); // January 1, 1900 --> Before everything
        end = new Date(2000, 0, 1); // January 1, 3900 --> After everything
      }
    } finally {
      try {
        reader.close();
      } catch (Exception ignore) {
      }
    }

    timestamp = file.lastModified();
  }

  public void refresh() throws IOException {
    if (file.lastModified() != timestamp) {
      loadDates();
    }
  }

  /**
   * Calls refresh first so the dates match the contents about to be read.
   */
  private void loadData() throws IOException {
    refresh();

    Properties props = new Properties();

    FileInputStream stream = new FileInputStream(file);
    try {
      props.load(stream);
    } finally {
      try {
        stream.close();
      } catch (Exception e) {
      }
    }

    data = new TreeMap<String, String>();

    for (Map.Entry<Object, Object> entry : props.entrySet()) {
      data.put((String) entry.getKey(), (String) entry.getValue());
    }
  }
}
