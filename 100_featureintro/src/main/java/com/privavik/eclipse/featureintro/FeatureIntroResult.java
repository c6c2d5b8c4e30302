/*
 * Pairs a feature ID, fixed at construction, with the user's reaction; the reaction stays null
 * until set, which ShowNewFeaturesJob reads as skip-all.
 */
package com.privavik.eclipse.featureintro;

public class FeatureIntroResult {

    private FeatureIntroReaction reaction;
    private String featureID;

    public FeatureIntroResult(String featureID) {
	this.featureID = featureID;
    }

    public String getFeatureID() {
	return featureID;
    }

    public FeatureIntroReaction getReaction() {
	return reaction;
    }

    public void setReaction(FeatureIntroReaction value) {
	this.reaction = value;
    }

}
