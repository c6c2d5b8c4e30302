package com.privavik.eclipse.code.monitor.internal.collector;

import com.privavik.eclipse.code.monitor.DataType;
import com.privavik.eclipse.code.monitor.IMetricsListener;
import com.privavik.eclipse.code.monitor.collector.IMetricsDataRecord;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Base for typed records keyed by path. A record's data type is fixed when it is created.
 */
public abstract class MetricsDataRecord implements IMetricsDataRecord {
	private final DataType dataType;
	private final IPath path;
	private final MetricsCollector collector;
	private Object tempData; //temporary data which can be used during save operation without locking
	private List<IMetricsListener> listeners;
	
	public MetricsDataRecord(MetricsCollector collector, DataType dataType, IPath path) {
		assert(dataType != null);
		assert(path != null); 
		this.dataType = dataType;
		this.path = path;
		this.collector = collector;
		listeners = new ArrayList<IMetricsListener>();
	}
	
	/**
	 * Locks the data record for write
	 */	
	protected void startWrite() {
		// Writes take the collector's shared lock. Record updates may overlap each other but are
		// excluded while an exclusive collector operation such as cleanRecords runs.
		collector.lock(false);
	}
	
	/**
	 * Releases the lock on the data record
	 */
	protected void endWrite() {
		collector.unlock(false);
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}

	@Override
	public Object getTemporaryData() {
		return tempData;
	}

	@Override
	public void setTemporaryData(Object data) {
		this.tempData = data;
	}

	@Override
	public IPath getPath() {
		return path;
	}
	
	@Override
	public String toString() {
		// Default values save as null, so a long record at "a/b" holding 0 prints "a/b = null".
		return path.toString() + " = " + saveToString();
	}

	/**
	 * Cleans the data of the record and brings it to initial state.
	 */
	protected abstract void clean();
	
	/**
	 * Add new listener to the data. 
	 *  
	 * @param listener
	 */
	protected void addListener(IMetricsListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Called when data is changed. Calls all listeners with reference to the changed data.
	 * @param changeType
	 */
	protected void changed(IMetricsListener.ChangeType changeType) {
		// Listeners run on the writing thread while the shared lock is held.
		if (listeners != null)
			for (IMetricsListener listener : listeners)
				listener.changed(changeType, this);
	}
}
