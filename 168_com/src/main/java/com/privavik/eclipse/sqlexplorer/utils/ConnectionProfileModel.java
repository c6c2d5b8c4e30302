package com.privavik.eclipse.sqlexplorer.utils;

import java.util.Comparator;
import java.util.Iterator;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.sql.ISQLAlias;
import net.sourceforge.dorlaria.fw.util.DuplicateObjectException;

/**
 * This is an abstraction over the <code>DataCache</code> that
 * ensures the profiles are sorted when they are accessed. <p>
 *
 * Its main purpose is to preserve the sort order of the profiles.
 */
public class ConnectionProfileModel {
    
    /** Utility Comparator to sort by name ignore case */
    private static class ProfileComparator implements Comparator {
        /**
         * Compares its two arguments for order.  Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.<p>
         *
         * @param   o1  first Object to be compared.
         * @param   o2  second Object to be compared.
         * @return a negative integer, zero, or a positive integer as the first
         *         argument is less than, equal to, or greater than the second.
         */
        public int compare(Object o1, Object o2) {
            // A profile with a null name throws here. Names that differ only in case compare as
            // equal.
            return (((ISQLAlias) o1).getName().compareToIgnoreCase(((ISQLAlias) o2).getName()));
        }
    }
    
    private static Comparator _comparator = new ProfileComparator();
    
    /** a sorted view of the cached profiles */
    private SortedList _sortedProfiles;
    
    private DataCache _cache;

    /**
     * Creates the model from this cache.
     */
    public ConnectionProfileModel(DataCache cache) {
        _cache = cache;
        _sortedProfiles = new SortedList(_comparator);
		// This takes a copy of the profiles the cache holds now. Later changes made directly on
		// the cache are not seen by this view.
		_sortedProfiles.addAll(_cache.profiles());
    }

    /**
     * Returns the profiles in sorted order.
     */
    public Object[] getElements() {
        return _sortedProfiles.toArray();
    }

    /**
     * Removes the profile from the sorted view and the cache.
     */
    public void removeProfile(IConnectionProfile as) {
        // The view and the cache must be changed together, or getElements will no longer match
        // what the cache saves.
        _sortedProfiles.remove(as);
        _cache.removeProfile(as);
    }

    /**
     * Adds the profile to the sorted view and the cache.
     */
    public void addProfile(IConnectionProfile alias) throws DuplicateObjectException {
        _sortedProfiles.add(alias);
        _cache.addProfile(alias);
    }

    /**
     * Creates a new profile through the cache.
     */
    public IConnectionProfile createProfile(IIdentifier id) {
        return _cache.createProfile(id);
    }
    
    /**
     * Checks whether a profile other than <code>_profile</code> already
     * uses the given name, ignoring case.
     */
    public boolean containsProfileName(String profileName, IConnectionProfile _profile) {
    	// Only the sorted view is scanned, not the cache.
    	for(Iterator iter = _sortedProfiles.iterator(); iter.hasNext();) {
    		IConnectionProfile profile = (IConnectionProfile) iter.next();

    		// A null profileName throws here.
    		if (profileName.equalsIgnoreCase(profile.getName())) {
				// The check is by identity, so the profile being edited can keep its own name.
				// Passing null makes any match count.
				if (profile != _profile)
        			return true;
    		}
    	}

    	return false;
    }

    /**
     * The profile other than <code>_profile</code> that uses the given name (case ignored), or
     * null.
     */
    public IConnectionProfile getDuplicateProfile(String profileName, IConnectionProfile _profile) {
    	for(Iterator iter = _sortedProfiles.iterator(); iter.hasNext();) {
    		IConnectionProfile profile = (IConnectionProfile) iter.next();
    		if (profileName.equalsIgnoreCase(profile.getName()) && profile != _profile)
    			return profile;
    	}
    	return null;
    }

    /**
     * Saves the profiles of the backing cache.
     */
    public void saveProfiles() {
        _cache.saveProfiles();
    }
    
    /**
     * Access to the backing class.
     * 
     * @return	DataCache backing this model
     */
    public DataCache getCache() {
    	return _cache;
    }

}// ConnectionProfileModel
