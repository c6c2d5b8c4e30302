package com.privavik.eclipse.easie.core;

/**
 * The classpath page under the name that the launcher parts written before the framework's
 * ui.preference package use; it is that page.
 */
public abstract class LauncherClasspathPreferencePage
        extends com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage {
}
