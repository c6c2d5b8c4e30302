/*
 * Release info that also carries its notes as a raw JSON array.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest;

import com.privavik.eclipse.ui.common.platform.updates.IReleaseInfo;

import org.json.simple.JSONArray;

public interface IReleaseNotes extends IReleaseInfo {

	JSONArray getNotes();

}
