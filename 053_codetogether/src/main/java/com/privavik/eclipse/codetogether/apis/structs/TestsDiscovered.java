/*
 * Plain data carrier holding one public array of Test objects, with no behavior of its own.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class TestsDiscovered {
  public Test[] allExposedTests;
}
