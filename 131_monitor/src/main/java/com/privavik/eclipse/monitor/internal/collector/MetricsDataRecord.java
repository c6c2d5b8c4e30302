/*
 * Base for typed metric records built by MetricsCollector, holding a fixed type and path, the
 * owning collector, a listener list and an untyped scratch object. Subclasses wrap each value
 * change in startWrite/endWrite and call changed, so listeners run on the writing thread while the
 * collector's lock is held.
 */
package com.privavik.eclipse.monitor.internal.collector;

import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsListener;
import com.privavik.eclipse.monitor.collector.IMetricsDataRecord;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public abstract class MetricsDataRecord implements IMetricsDataRecord {

	private final DataType dataType;
	private final IPath path;
	private final MetricsCollector collector;
	private Object tempData;
	private List<IMetricsListener> listeners;
	
	
	public MetricsDataRecord(MetricsCollector collector, DataType dataType, IPath path) {
		assert dataType != null;
		assert path != null;
		this.dataType = dataType;
		this.path = path;
		this.collector = collector;
		this.listeners = new ArrayList<IMetricsListener>();
	}
	
	/**
	 * Takes the collector's shared read lock, not its exclusive one, so many records can be
	 * written at once. None can be written while the collector holds the write lock for start,
	 * stop, live-model update or cleanRecords.
	 */
	protected void startWrite() {
		collector.lock(false);
	}
	
	protected void endWrite() {
		collector.unlock(false);
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.monitor.collector.IMetricsDataRecord#getDataType()
	 */
	@Override
	public DataType getDataType() {
		return dataType;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.monitor.collector.IMetricsDataRecord#getTemporaryData()
	 */
	@Override
	public Object getTemporaryData() {
		return tempData;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.monitor.collector.IMetricsDataRecord#setTemporaryData(java.lang.Object)
	 */
	@Override
	public void setTemporaryData(Object data) {
		this.tempData = data;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.monitor.collector.IMetricsDataRecord#getPath()
	 */
	@Override
	public IPath getPath() {
		return path;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(path.toString()).append(" = ").append(saveToString()).toString();
	}
	
	protected abstract void clean();
	
	protected void addListener(IMetricsListener listener) {
		listeners.add(listener);
	}

	/**
	 * Listeners are called in the order they were added. An exception from one skips the rest and
	 * reaches the setter, whose finally block still releases the lock.
	 */
	protected void changed(IMetricsListener.ChangeType changeType) {
		if (listeners != null) {
			for (IMetricsListener listener: listeners) {
				listener.changed(changeType, this);
			}	
		}
	}
}
