/*
 * One step run before each engine start; its returned status goes unused.
 */
package com.privavik.eclipse.code.core.engine.app;

import org.eclipse.core.runtime.IStatus;

public interface IEngineStartupProcessor {

    IStatus process();

}
