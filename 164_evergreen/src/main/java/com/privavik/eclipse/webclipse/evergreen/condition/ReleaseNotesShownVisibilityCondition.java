/*
 * Visible when any configured release ID is among the saved release-notes IDs from
 * ReleaseVersionsUtil. The saved list is fetched again on every check.
 */
package com.privavik.eclipse.webclipse.evergreen.condition;

import com.privavik.eclipse.webclipse.evergreen.ReleaseVersionsUtil;

import java.util.List;

public class ReleaseNotesShownVisibilityCondition implements IVisibilityCondition {

	private String[] releases;

	public ReleaseNotesShownVisibilityCondition(
			String[] releases) {
		this.releases = releases;
	}

	public ReleaseNotesShownVisibilityCondition(String releaseId) {
		this.releases = new String[] {releaseId};
	}

	@Override
	public boolean isVisible() {
		List<String> ids = ReleaseVersionsUtil.getSavedNotesIds();
		for(String toCheck:releases){
			// Stops at the first match. An empty releases array gives false.
			if(ids.contains(toCheck)) return true;
		}
		return false;
	}

}
