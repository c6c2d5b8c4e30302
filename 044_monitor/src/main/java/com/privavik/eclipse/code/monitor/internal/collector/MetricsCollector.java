package com.privavik.eclipse.code.monitor.internal.collector;

import com.privavik.eclipse.code.monitor.DataType;
import com.privavik.eclipse.code.monitor.IMetricsListener;
import com.privavik.eclipse.code.monitor.collector.DataTarget;
import com.privavik.eclipse.code.monitor.collector.IMetricsBooleanRecord;
import com.privavik.eclipse.code.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.code.monitor.collector.IMetricsDataRecord;
import com.privavik.eclipse.code.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.code.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.code.monitor.collector.IMetricsStringRecord;
import com.privavik.eclipse.code.monitor.internal.MonitorPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IPath;

/**
 * Contains runtime data and operations on the data source.
 */
public abstract class MetricsCollector implements IMetricsCollector {
	private final DataTarget dataTarget;
	protected final SortedMap<String, MetricsDataRecord> dataRecords = new TreeMap<String, MetricsDataRecord>();
	private List<IMetricsProvider> providers = new ArrayList<IMetricsProvider>();
	private boolean monitoring;
	/**
	 * Shared mode guards record lookups and writes. Exclusive mode guards monitoring state
	 * changes, provider callbacks and cleaning.
	 */
	private ReentrantReadWriteLock dataLock = new ReentrantReadWriteLock();
	private Map<String, List<IMetricsListener>> pendingListeners = new HashMap<String, List<IMetricsListener>>();
	
	public MetricsCollector(DataTarget dataTarget) {
		this.dataTarget = dataTarget;
	}
	
	protected void lock(boolean exclusive) {
		if (exclusive)
			dataLock.writeLock().lock();
		else
			dataLock.readLock().lock();
	}
	
	protected void unlock(boolean exclusive) {
		if (exclusive)
			dataLock.writeLock().unlock();
		else
			dataLock.readLock().unlock();
	}
	
	/**
	 * @return data target
	 */
	public DataTarget getDataTarget() {
		return dataTarget;
	}

	/**
	 * @return {@code true} whenever monitoring is started
	 */
	public boolean isMonitoring() {
		return monitoring;
	}
	
	/**
	 * Starts monitoring of data target. Calls <code>startMonitoring()</code> on all providers.
	 * 
	 * @note Only one monitoring session can be active at a time.
	 */
	public void startMonitoring() {
		lock(true);
		try {
			checkMonitoring(false);
			// Set before providers start so they can already create records, which needs
			// monitoring state. The lock is reentrant, so a thread holding the write lock can
			// still take the read lock.
			monitoring = true;
			for (IMetricsProvider provider : providers) {
				try {
					provider.startMonitoring(this);
				} catch (Throwable t) {
					MonitorPlugin.getDefault().log(t);
				}
			}
		} finally {
			unlock(true);
		}
	}

	/**
	 * Stops monitoring of data target. Calls <code>stopMonitoring()</code> on all providers.
	 * 
	 * @note Only one monitoring session can be active at a time.
	 */
	public void stopMonitoring() {
		lock(true);
		try {
			checkMonitoring(true);
			for (IMetricsProvider provider : providers) {
				try {
					provider.stopMonitoring(this);
				} catch (Throwable t) {
					MonitorPlugin.getDefault().log(t);
				}
			}
			// Cleared only after providers stop, so they can still fetch records during shutdown.
			monitoring = false;
		} finally {
			unlock(true);
		}
	}
	
	protected void updateLiveModel() {
		lock(true);
		try {
			checkMonitoring(true);
			for (IMetricsProvider provider : providers) {
				try {
					provider.onDataStore(this);
				} catch (Throwable t) {
					MonitorPlugin.getDefault().log(t);
				}
			}
		} finally {
			unlock(true);
		}
	}
	
	/**
	 * Adds new metrics provider.
	 * 
	 * @param provider
	 */
	public void addMetricsProvider(IMetricsProvider provider) {
		lock(false);
		try {
			checkMonitoring(false);
			synchronized (providers) {
				if (!providers.contains(provider))
					providers.add(provider);
			}
		} finally {
			unlock(false);
		}
	}

	/**
	 * Removes provider.
	 * 
	 * @param provider
	 */
	public void removeMetricsProvider(IMetricsProvider provider) {
		lock(false);
		try {
			checkMonitoring(false);
			synchronized (providers) {
				providers.remove(provider);
			}
		} finally {
			unlock(false);
		}
	}

	protected final void checkMonitoring(boolean shouldMonitor) {
		// Throws only when the current state differs from the required one.
		if (shouldMonitor ^ monitoring) {
			if (shouldMonitor) {
				throw new IllegalStateException("Metrics collector needs to be in monitoring state to perform this operation.");
			} else {
				throw new IllegalStateException("Metrics collector can not be in monitoring state while performing this operation.");
			}
		}
	}

	/**
	 * Returns metrics data records at given path. Creates the metrics data records of the specified
	 * type if records are not already present.
	 * 
	 * @param path option path for the data
	 * @param dataType type of metrics data record to be created
	 * @return the data record at the given path
	 */
	@Override
	public IMetricsDataRecord getMetricsDataRecord(IPath path, DataType dataType) {
		lock(false);
		try {
			checkMonitoring(true);
			assert dataType != null : "Data type must not be null";
			String pathString = path.toString();
			// Several threads may hold the shared lock at once, so lookup and insert must be
			// atomic or one path could get two records.
			synchronized (dataRecords) {
				MetricsDataRecord dataRecord = dataRecords.get(pathString);
				if (dataRecord == null) {
					dataRecord = createMetricsDataRecord(path, dataType);
					dataRecords.put(pathString, dataRecord);
				}
				else { // check if requesting the same data type
					// A path keeps the type it was first created with. Asking for another type
					// throws instead of replacing the record.
					if (dataRecord.getDataType() != dataType)
						throw new IllegalArgumentException(MessageFormat.format("Daily data record at path {0} has already been created as {1} record and not {2} record.", 
								pathString, dataRecord.getDataType().toString().toLowerCase(), dataType.toString().toLowerCase()));
				}
				return dataRecord;
			}
		} finally {
			unlock(false);
		}
	}
	
	protected void cleanRecords() {
		lock(true);
		try {
			for (MetricsDataRecord mdr : dataRecords.values()) {
				// clean() bypasses startWrite and listeners, so no change events fire. The
				// exclusive lock keeps record writers out. This runs whether or not monitoring is
				// active.
				mdr.clean();
			}
		} finally {
			unlock(true);
		}
	}

	protected MetricsDataRecord createMetricsDataRecord(IPath path, DataType dataType) {
		MetricsDataRecord record = null;
		switch (dataType) {
		case STRING:
			record = new MetricsStringRecord(this, path);
			break;
		case LONG_INT:
			record = new MetricsLongIntRecord(this, path);
			break;
		case BOOLEAN:
			record = new MetricsBooleanRecord(this, path);
			break;
		default:
			break;
		}
		if (record != null) {
			// Listeners registered before the record existed are attached once and removed from
			// the pending map. The keys match because both sides use the path string.
			List<IMetricsListener> listeners = pendingListeners.remove(path.toString());
			if (listeners != null)
				for (IMetricsListener listener : listeners) 
					record.addListener(listener);
		}
		else
			throw new IllegalArgumentException("Unrecognized data type:" + dataType.toString());
		return record;
	}

	@Override
	public IMetricsLongIntRecord getMetricsLongIntRecord(IPath path) {
		return (IMetricsLongIntRecord) getMetricsDataRecord(path, DataType.LONG_INT);
	}

	@Override
	public IMetricsBooleanRecord getMetricsBooleanRecord(IPath path) {
		return (IMetricsBooleanRecord) getMetricsDataRecord(path, DataType.BOOLEAN);
	}

	@Override
	public IMetricsStringRecord getMetricsStringRecord(IPath path) {
		return (IMetricsStringRecord) getMetricsDataRecord(path, DataType.STRING);
	}

	/**
	 * Allows to register listener for a specific data path even before the data record is created. 
	 * @param path
	 * @param listener
	 */
	public void registerListener(String path, IMetricsListener listener) {
		// The key must equal IPath.toString() of the later record, or pending listeners are never
		// attached.
		synchronized (dataRecords) {
			MetricsDataRecord dataRecord = dataRecords.get(path);
			if (dataRecord != null)
				dataRecord.addListener(listener);
			else {
				List<IMetricsListener> pathListeners = pendingListeners.get(path);
				if (pathListeners == null) {
					pathListeners = new ArrayList<IMetricsListener>();
					pendingListeners.put(path, pathListeners);
				}
				pathListeners.add(listener);
			}
		}
	}

}
