/*
 * Declares a class with no fields or methods.
 */
package com.privavik.eclipse.featureintro;

public class FeatureIntroResults {
}
