/*
 * Outcome a user gives to a shown feature: positive or negative.
 */
package com.privavik.eclipse.featureintro;

public enum FeatureIntroReaction { Positive, Negative }
