/*
 * Single-method contract that receives an IExtensionPointsPatchHelper to work through.
 */
package com.privavik.copilot4eclipse.preprocess;

public interface IExtensionPointsPatch {
  void patch(IExtensionPointsPatchHelper extensionsHelper);
}
