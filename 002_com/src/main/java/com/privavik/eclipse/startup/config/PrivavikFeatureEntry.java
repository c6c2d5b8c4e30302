/*
 * One feature's id, version and launch count, read from and written to a JSON object under the
 * keys id, version and launchCount. The updated and installed flags live only in memory and
 * toJSONObject never writes them. Setters return this for chaining, and entries sort by id.
 */
package com.privavik.eclipse.startup.config;

import org.json.simple.JSONObject;

public class PrivavikFeatureEntry implements Comparable<PrivavikFeatureEntry> {
    
    private static final String PROP_ID           = "id";
    private static final String PROP_VERSION      = "version";
    private static final String PROP_LAUNCH_COUNT = "launchCount";
    
    private String id;
    private String version;
    private int    launchCount;
    
    /**
     * Transient has no effect on the JSON form, since toJSONObject writes only the three named
     * keys.
     */
    private transient boolean updated = false; //keeps the updated_since_last_launch state, not persisted
    private transient boolean installed; //keeps the explicit install state

    public PrivavikFeatureEntry(JSONObject object) {
        this.id          = (String)object.get   (PROP_ID);
        this.version     = (String)object.get   (PROP_VERSION);
        // json-simple parses whole numbers as Long, so the count is read as Long and narrowed to
        // int. A missing launchCount key makes this unboxing throw.
        this.launchCount = ((Long) object.get(PROP_LAUNCH_COUNT)).intValue();
    }
    
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        object.put(PROP_ID          , id);
        object.put(PROP_VERSION     , version);
        object.put(PROP_LAUNCH_COUNT, launchCount);
        
        return object;
    }
    
    /**
     * Starts with a launch count of 0 and both flags false.
     */
    public PrivavikFeatureEntry(String id, String version) {
        super();
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public int getLaunchCount() {
        return launchCount;
    }
    
    public PrivavikFeatureEntry increaseLaunchCount() {
        this.launchCount++;
        return this;
    }

    public boolean isUpdated() {
        return updated;
    }

    public PrivavikFeatureEntry setUpdated(boolean updated) {
        this.updated = updated;
        return this;
    }

    @Override
    public int compareTo(PrivavikFeatureEntry o) {
        // Orders entries by id alone, so two entries with the same id but different versions
        // compare as equal.
        return id.compareTo(o.id);
    }

    @Override
    public String toString() {
        return id + ", version=" + version + ", launchCount=" + launchCount;
    }

    public PrivavikFeatureEntry setLaunchCount(int count) {
        this.launchCount = count;
        return this;
    }

    /**
     * Package-private, so only classes in the config package can read or change the installed
     * flag.
     */
    boolean isInstalled() {
        return installed;
    }

    void setInstalled(boolean installed) {
        this.installed = installed;
    }

}
