package com.privavik.eclipse.core;

/**
 * One contribution listed under a facet or a perspective in the contributionEnablement extension
 * point: its id and its optional type (null when the element has none).
 */
public class FacetContribution {

	private final String contributionId;
	private final String contributionType;

	public FacetContribution(String contributionId, String contributionType) {
		this.contributionId = contributionId;
		this.contributionType = contributionType;
	}

	public String getContributionId() {
		return contributionId;
	}

	public String getContributionType() {
		return contributionType;
	}
}
