/*
 * Holds the release-notes section of an update manifest, reading its "updates" array and the "id",
 * "delivery-log-url" and "release-label" strings once in the constructor; any absent key leaves
 * its field null.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest.internal;

import com.privavik.eclipse.webclipse.evergreen.manifest.IReleaseNotes;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ReleaseNotes implements IReleaseNotes {
	
    /**
     * List of update details.
     */
    JSONArray notes;
    
    private String id;
    private String deliveryLogUrl;
    private String releaseLabel;
    
    public ReleaseNotes(JSONObject jsonObject) {
    	// The notes stay as a raw JSON array rather than typed objects, so readers must interpret
    	// each element themselves; the setters can replace any field after construction.
    	this.notes = (JSONArray) jsonObject.get("updates");
    	this.id = (String) jsonObject.get("id");
    	this.deliveryLogUrl = (String) jsonObject.get("delivery-log-url");
    	this.releaseLabel = (String) jsonObject.get("release-label");
	}
    
    @Override
    public String getId() {
        return id;
    }

    @Override
    public JSONArray getNotes() {
        return notes;
    }
    
    @Override
    public String getDeliveryLogUrl() {
        return deliveryLogUrl;
    }

    @Override
    public String getReleaseLabel() {
        return releaseLabel;
    }

    public void setNotes(JSONArray notes) {
        this.notes = notes;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setDeliveryLogUrl(String deliveryLogUrl) {
        this.deliveryLogUrl = deliveryLogUrl;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

}
