/*
 * Contract for transforming an OSGi WovenClass, reporting a boolean and allowing any exception.
 */
package com.privavik.copilot4eclipse.preprocess;

import org.osgi.framework.hooks.weaving.WovenClass;

public interface IWeavingExtension {
  boolean weave(WovenClass wovenClass) throws Exception;
}
