package com.privavik.eclipse.codetogether.test;

/**
 * Marker interface for listeners that track opened tests
 * to notify handlers
 *
 */
public interface ITestDetector {

}
