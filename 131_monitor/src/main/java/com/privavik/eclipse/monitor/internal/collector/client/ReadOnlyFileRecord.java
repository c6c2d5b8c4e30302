/*
 * Gives lazy read access to a metrics file: the constructor reads only the date range from the
 * header line that saveToFile writes, and the full key/value map is loaded on the first getData
 * call. refresh rereads the dates and drops cached data when the file's modification time changes.
 */
package com.privavik.eclipse.monitor.internal.collector.client;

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
 * This class provides read-only access for monitor files created by
 * ClientMetricsCollector.
 * 
 */
public class ReadOnlyFileRecord {

	private File file;

	private long timestamp;

	private Date start, end;

	private TreeMap<String, String> data;

	public ReadOnlyFileRecord(File file) throws IOException {
		this.file = file;
		loadDates();
	}

	public SortedMap<String, String> getData() throws IOException {
		if (this.data == null)
			loadData();
		return data;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	private void loadDates() throws IOException {
		this.data = null;
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String firstLine = reader.readLine();
			// Empty files throw, so rescanWorkingLocation keeps no record for them.
			if (firstLine == null)
				throw new IOException("Empty file");
			this.start = null;
			this.end = null;
			firstLine = firstLine.trim();
			if (firstLine.startsWith("#dates:")) {
				firstLine = firstLine.substring(7);
				int ind = firstLine.indexOf(',');
				if (ind > 0) {
					try {
						Date parsedStart = ClientMetricsCollector.parseDate(firstLine
								.substring(0, ind).trim());
						end = ClientMetricsCollector.parseDate(firstLine
								.substring(ind + 1).trim());
						// start is assigned only after both dates parse, so a half-readable header
						// falls back to the default range.
						start = parsedStart;
					} catch (Exception e) {
					}
				}
			}
			if (this.start == null || this.end == null) {
				// Date's deprecated constructor counts years from 1900, so the fallback spans 1900
				// to 3900 and the file overlaps nearly any query.
				this.start = new Date(0, 0, 1);
				this.end = new Date(2000, 0, 1);
			}
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
		}
		this.timestamp = file.lastModified();
	}

	public void refresh() throws IOException {
		if (file.lastModified() != this.timestamp) {
			loadDates();
		}
	}

	private void loadData() throws IOException {
		// Called before reading because loadDates clears data; calling it afterwards could discard
		// the map just read.
		refresh();
		Properties props = new Properties();
		FileInputStream stream = new FileInputStream(file);
		try {
			props.load(stream);
		} finally {
			try {
				stream.close();
			} catch (Exception ex) {
			}
		}
		this.data = new TreeMap<String, String>();
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			this.data.put((String) entry.getKey(), (String) entry.getValue());
		}
	}
}
