/*
 * Contract that returns an InputStream for a given relative path string.
 */
package com.privavik.copilot4eclipse.preprocess;

import java.io.InputStream;

public interface IClassReplacementRootLoader {
  InputStream getInputStream(String relativePath);
}
