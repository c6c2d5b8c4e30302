package com.privavik.eclipse.monitor.internal.collector;

import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsListener;
import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsBooleanRecord;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsDataRecord;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.monitor.collector.IMetricsStringRecord;
import com.privavik.eclipse.monitor.internal.MonitorPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IPath;

/**
 * Records are keyed by path.toString() in a sorted map, so iterating them follows path string
 * order.
 */
public abstract class MetricsCollector implements IMetricsCollector {

	private final DataTarget dataTarget;

	protected final SortedMap<String, MetricsDataRecord> dataRecords = new TreeMap<String, MetricsDataRecord>();
	private List<IMetricsProvider> providers = new ArrayList<IMetricsProvider>();
	private boolean monitoring;
	private ReentrantReadWriteLock dataLock = new ReentrantReadWriteLock();
	private Map<String, List<IMetricsListener>> pendingListeners = new HashMap<String, List<IMetricsListener>>();

	public MetricsCollector(DataTarget dataTarget) {
		super();
		this.dataTarget = dataTarget;
	}

	/**
	 * Acquires the data lock - while held exclusively, data records can be neither added, nor edited
	 */
	protected void lock(boolean exclusive) {
		// The lock is reentrant. A thread holding the exclusive lock may also take the shared one.
		// A thread holding only the shared lock must not ask for the exclusive one: a read lock
		// cannot be upgraded, so the call blocks forever.
		if (exclusive) {
			dataLock.writeLock().lock();
		} else {
			dataLock.readLock().lock();
		}
	}
	
	/**
	 * Releases the data lock
	 */
	protected void unlock(boolean exclusive) {
		if (exclusive) {
			dataLock.writeLock().unlock();
		} else {
			dataLock.readLock().unlock();
		}
	}
	
	@Override
	public DataTarget getDataTarget() {
		return dataTarget;
	}
	
	public boolean isMonitoring() {
		return monitoring;
	}
	
	public void startMonitoring() {
		lock(true);
		try {
			checkMonitoring(false);
			// This is set before providers run, so a provider can already fetch records here.
			// getMetricsDataRecord requires monitoring state, and it takes the shared lock, which
			// this thread may acquire while holding the exclusive one.
			this.monitoring = true;
			for (IMetricsProvider provider : providers) {
				try {
					provider.startMonitoring(this);
				} catch (Throwable t) {
					// Failures are logged per provider, so one failing provider does not keep the
					// rest from starting.
					MonitorPlugin.getDefault().log(t);
				}
			}	
		} finally {
			unlock(true);
		}
	}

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
			// This is cleared only after providers stop, so they can still read and create records
			// while stopping.
			monitoring = false;
		} finally {
			unlock(true);
		}
	}
	
	/**
	 * Prompts all providers to immediately update any data records in live model
	 */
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
	 * Registers the new data provider with this collector. The collector must not be
	 * in monitoring state.
	 * 
	 * @param provider
	 */
	public void addMetricsProvider(IMetricsProvider provider) {
		// The shared lock is enough to exclude start and stop, which hold the exclusive lock. A
		// provider that is already registered is not added twice.
		lock(false);
		try {
			checkMonitoring(false);
			synchronized(providers) {
				if (!providers.contains(provider)) {
					providers.add(provider);
				}
			}
		} finally {
			unlock(false);
		}
	}
	
	/**
	 * Removes the old data provider from this collector. The collector must not be
	 * in monitoring state.
	 * 
	 * @param provider
	 */
	public void removeMetricsProvider(IMetricsProvider provider) {
		lock(false);
		try {
			checkMonitoring(false);
			synchronized(providers) {
				providers.remove(provider);
			}
		} finally {
			unlock(false);
		}
	}
	
	/**
	 * Checks if collector is in either monitoring or non-monitoring mode. This is checked for each data and monitoring operation
	 * 
	 * @param shouldMonitor if <code>true</code>, the collector must be in monitoring state, if <code>false</code>, the collector must not be in monitoring state
	 */
	protected final void checkMonitoring(boolean shouldMonitor) {
		// XOR is true exactly when the actual state differs from the required one.
		if (shouldMonitor ^ monitoring) {
			if (shouldMonitor)
				throw new IllegalStateException("Metrics collector needs to be in monitoring state to perform this operation.");
			else
				throw new IllegalStateException("Metrics collector can not be in monitoring state while performing this operation.");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.monitor.collector.IMetricsCollector#getMetricsDataRecord(org.eclipse.core.runtime.IPath, com.privavik.eclipse.monitor.DataType)
	 */
	@Override
	public IMetricsDataRecord getMetricsDataRecord(IPath path, DataType dataType) {
		lock(false);
		try {
			checkMonitoring(true);
			
			assert dataType != null: "Data type must not be null";
			String key = path.toString();

			MetricsDataRecord existing;
			
			// The shared lock admits several threads at once, so this block makes lookup and
			// creation atomic. Without it, two callers could create separate records for one path.
			synchronized(dataRecords) {
				existing = dataRecords.get(key);
				if (existing == null) {
					// does not exists yet, create new data record
					existing = createMetricsDataRecord(path, dataType);
					dataRecords.put(key, existing);
				} else if (existing.getDataType() != dataType) {
					// A path keeps the type it was first created with. Asking for another type
					// fails rather than replacing the record.
					throw new IllegalArgumentException(MessageFormat.format("Daily data record at path {0} has already been created as {1} record and not {2} record.", key, existing.getDataType().toString().toLowerCase(), dataType.toString().toLowerCase()));
				}
			}
			
			return existing;
		} finally {
			unlock(false);
		}
	}
	
	/**
	 * Resets all records to their initial values.
	 */
	protected void cleanRecords() {
		lock(true);
		try {
			Collection<? extends MetricsDataRecord> records = dataRecords.values();
			for (MetricsDataRecord mdr: records) {
				// This runs under the exclusive lock, so no setter can interleave, since setters
				// take the shared lock. Listeners are not told of the reset.
				mdr.clean();
			}
		} finally {
			unlock(true);
		}
	}
	
	/**
	 * Creates metrics data record of corresponding data type and attaches any listeners registered
	 * in advance for the specified path
	 * @param dataType data type
	 * @param path record path
	 * @return instance of {@link MetricsDataRecord}
	 */
	protected MetricsDataRecord createMetricsDataRecord(IPath path, DataType dataType) {
		MetricsDataRecord record = null;

		// A null data type throws NullPointerException here. The assert in the caller only runs
		// with assertions enabled.
		switch(dataType) {
		case STRING:
			record = new MetricsStringRecord(this, path);
			break;
		case LONG_INT:
			record = new MetricsLongIntRecord(this, path);
			break;
		case BOOLEAN:
			record = new MetricsBooleanRecord(this, path);
		}
		
		if (record != null) {
			// Listeners queued before the record existed are handed over once and dropped from the
			// queue.
			List<IMetricsListener> listeners = pendingListeners.remove(path.toString());
			if (listeners != null) {
				for (IMetricsListener listener: listeners) {
					record.addListener(listener);
				}
			}
			return record;
		}
		throw new IllegalArgumentException(new StringBuilder("Unrecognized data type:").append(dataType.toString()).toString());
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.monitor.collector.IMetricsCollector#getMetricsLongIntRecord(org.eclipse.core.runtime.IPath)
	 */
	@Override
	public IMetricsLongIntRecord getMetricsLongIntRecord(IPath path) {
		return (IMetricsLongIntRecord) getMetricsDataRecord(path, DataType.LONG_INT);
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.monitor.collector.IMetricsCollector#getMetricsBooleanRecord(org.eclipse.core.runtime.IPath)
	 */
	@Override
	public IMetricsBooleanRecord getMetricsBooleanRecord(IPath path) {
		return (IMetricsBooleanRecord) getMetricsDataRecord(path, DataType.BOOLEAN);
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.monitor.collector.IMetricsCollector#getMetricsStringRecord(org.eclipse.core.runtime.IPath)
	 */
	@Override
	public IMetricsStringRecord getMetricsStringRecord(IPath path) {
		return (IMetricsStringRecord) getMetricsDataRecord(path, DataType.STRING);
	}
	
	/**
	 * The path must be in IPath.toString() form to match record keys. Until a record exists, the
	 * listener is queued and attached when the record is created.
	 */
	public void registerListener(String path, IMetricsListener listener) {
		synchronized(dataRecords) {
			MetricsDataRecord dataRecord = dataRecords.get(path);
			if (dataRecord != null) {
				dataRecord.addListener(listener);
			} else {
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
