package com.privavik.eclipse.featureintro;

/**
 * Allows events originating from the feature intro screen to be managed by client.
 */
public interface IFeatureIntroResultHandler {
    /**
     * ShowNewFeaturesJob calls this only for results with a non-null reaction.
     */
    void featureResult(FeatureIntroResult result);
}
