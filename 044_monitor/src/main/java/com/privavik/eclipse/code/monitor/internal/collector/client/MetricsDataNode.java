/*
 * A leaf node that reads its values from its root's merged maps by path and day. A boolean value
 * is the parsed string value, and a long value over a range is the sum of each day's total.
 */
package com.privavik.eclipse.code.monitor.internal.collector.client;

import com.privavik.eclipse.code.monitor.DataType;
import com.privavik.eclipse.code.monitor.IMetricsData;

import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.core.runtime.IPath;

/**
 * A basic metric data node implementation.
 * 
 */
public class MetricsDataNode extends MetricsContainerNode implements
    IMetricsData {

  private DataType dataType;

  public MetricsDataNode(MetricsRootNode root, IPath path) {
    super(root, path);
  }

  public boolean hasData() {
    return true;
  }

  public DataType getDataType() {
    if (dataType == null) {
      dataType = root.determineDataType(getPath());
    }

    return dataType;
  }

  public String getStringValue(Date date) {
    return root.getValue(getPath(), date);
  }

  public boolean getBooleanValue(Date date) {
    String str = root.getValue(getPath(), date);
    return Boolean.parseBoolean(str);
  }

  public long getLongIntValue(Date date) {
    return root.getLongIntValue(getPath(), date);
  }

  /**
   * Walks from midnight of start's day one day at a time while that day is not after end. For
   * start at 15:00 on one day and end at 09:00 two days later, three days are summed.
   */
  public long getLongIntValue(Date start, Date end) {
    GregorianCalendar c = new GregorianCalendar();
    c.setTime(start);
    c.set(GregorianCalendar.HOUR_OF_DAY, 0);
    c.set(GregorianCalendar.MINUTE, 0);
    c.set(GregorianCalendar.SECOND, 0);
    c.set(GregorianCalendar.MILLISECOND, 0);

    long endTime = end.getTime();

    long result = 0;

    while (c.getTimeInMillis() <= endTime) {
      result += getLongIntValue(c.getTime());
      c.add(GregorianCalendar.DATE, 1);
    }

    return result;
  }
}
