/*
 * Single-method contract: a no-argument startup callback with no result.
 */
package com.privavik.copilot4eclipse.preprocess;

public interface IEarlyStartupHook {
  void startup();
}
