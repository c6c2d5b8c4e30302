/*
 * A name-sorted view of the cached drivers in which additions and removals change only the sorted
 * list and two pending lists until commitChangesToCache pushes them to DataCache. Additions are
 * registered with the driver manager at once through registerDriver but enter the cache only on
 * commit. Removals leave both cache and manager untouched until then. update rebuilds the view
 * from the cache, and clearChangeLists drops pending changes; nothing reaches disk until
 * saveDrivers.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.util.DuplicateObjectException;

import org.eclipse.core.runtime.Path;

public class DriverModel {

    public DriverModel(DataCache cache) {
		this.cache = cache;
		sl = new SortedList(iSQLDriverComparator);
		sl.addAll(cache.drivers());
	}

	/**
	 * The rebuild drops uncommitted changes from the view but keeps them in addList and
	 * removeList, so a later commit still applies them unless clearChangeLists is called.
	 */
	public void update() {
		sl = new SortedList(iSQLDriverComparator);
		sl.addAll(cache.drivers());
	}	

	public int size() {
		return sl.size();
	}

	public ISQLDriver getElement(int i) {
		return (ISQLDriver)sl.get(i);
	}
	
	public Object[] getElements() {
		return sl.toArray();
	}
	
	public void saveDrivers() {
		cache.saveDrivers();
	}

	/**
	 * A driver added and then removed stays in both pending lists; commit adds it and then removes
	 * it, because additions run first.
	 */
	public void removeDriver(ISQLDriver dv) {
		removeList.add(dv);
		sl.remove(dv);
	}

	public ISQLDriver getDriver(IIdentifier id) {
		return cache.getDriver(id);
	}
	
	public ISQLDriver createDriver(IIdentifier id) {
		return cache.createDriver(id);
	}
	
	public void addDriver(ISQLDriver dv) throws MalformedURLException,
			IllegalAccessException, InstantiationException,
			ClassNotFoundException {
		cache.registerDriver(dv);
		addList.add(dv);
		sl.add(dv);
	}

	/**
	 * True only when a different driver (compared by reference) has the name, ignoring case, and
	 * Util.isNullOrEmpty finds its jar list non-empty; a same-named driver without jars is not
	 * counted. A null driverName throws NullPointerException.
	 */
	public boolean containsDriverName(String driverName, ISQLDriver _driver) {
		for (Iterator iter = sl.iterator(); iter.hasNext();) {
			ISQLDriver driver = (ISQLDriver) iter.next();
			if (driverName.equalsIgnoreCase(driver.getName())) {
				if (driver != _driver &&
						!Util.isNullOrEmpty(driver.getJarFileNames())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The driver other than _driver with the given name (case ignored), or null. */
	public ISQLDriver getDuplicateDriver(String driverName, ISQLDriver _driver) {
		for (Iterator iter = sl.iterator(); iter.hasNext();) {
			ISQLDriver driver = (ISQLDriver) iter.next();
			if (driverName.equalsIgnoreCase(driver.getName()) && driver != _driver) {
				return driver;
			}
		}
		return null;
	}

	/**
	 * Only drivers accepted by SQLExplorerUtil.isDriverValid are searched; the first exact,
	 * case-sensitive class-name match in name order wins.
	 */
	public ISQLDriver getDriverForClass(String className) {
		for (Iterator iter = sl.iterator(); iter.hasNext();) {
			ISQLDriver driver = (ISQLDriver) iter.next();
			if (SQLExplorerUtil.isDriverValid(driver)) {
				if (className.equals(driver.getDriverClassName())) {
					return driver;
				}
			}
		}
		return null;
	}

	/**
	 * One Path per jar of each valid driver, in name order; a jar listed by two drivers appears
	 * twice.
	 */
	public List getDriverClassPaths() {
		List classPaths = new ArrayList();
		Iterator iter = sl.iterator();
		while (iter.hasNext()) {
			ISQLDriver driver = (ISQLDriver) iter.next();
			if (SQLExplorerUtil.isDriverValid(driver)) {
				String[] driverJars = driver.getJarFileNames();
				for (int i = 0; i < driverJars.length; i++) {
					classPaths.add(new Path(driverJars[i]));
				}
			}
		}
		return classPaths;
	}
	
	/**
	 * Additions are pushed before removals. If any call throws, the remaining entries are skipped
	 * and the lists are not cleared, so a retry repeats entries that were already added.
	 */
	public void commitChangesToCache() throws DuplicateObjectException, MalformedURLException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		for (Iterator iter = addList.iterator(); iter.hasNext();) {
			cache.addDriver((ISQLDriver) iter.next());
		}
		
		for (Iterator iter = removeList.iterator(); iter.hasNext();) {
			cache.removeDriver((ISQLDriver) iter.next());
		}
		clearChangeLists();
	}

	public void clearChangeLists() {
		addList.clear();
		removeList.clear();
	}
	
	private SortedList sl;
	private DataCache cache;

	private ArrayList addList = new ArrayList();
	private ArrayList removeList = new ArrayList();
	
	/**
	 * Names are compared ignoring case, so drivers whose names differ only in case sort as equal,
	 * and a null name throws NullPointerException.
	 */
	public static ISQLDriverComparator iSQLDriverComparator = new ISQLDriverComparator();

	private static class ISQLDriverComparator implements
			Comparator {
				public int compare(Object o1, Object o2) {
					return (((ISQLDriver)o1).getName()).compareToIgnoreCase(((ISQLDriver)o2).getName());
				}
			}

}
