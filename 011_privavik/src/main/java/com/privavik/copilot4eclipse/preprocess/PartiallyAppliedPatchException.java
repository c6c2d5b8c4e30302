package com.privavik.copilot4eclipse.preprocess;

/**
 * Indicates that a patch was partially applied and the result class is unusable and shouldn't be applied
 *
 */
public class PartiallyAppliedPatchException extends Exception {
  /**
   * Carries no message or cause. Its type alone signals the failure.
   */
  private static final long serialVersionUID = 1L;
}
