/*
 * Gathers the string keys these server plugins share: the launcher class names, preference store
 * keys, and resource bundle keys for prompts, the family page and the upgrade notice. As interface
 * fields they are implicitly public, static and final.
 */
package com.privavik.eclipse.easie.websphere;

import com.privavik.eclipse.easie.core.EASIEConstant;

public interface WebsphereConstant extends EASIEConstant
{
  /**
   * Startup and shutdown both name the same bootstrap launcher class.
   */
  static final String STARTUP_CLASS = "com.ibm.ws.bootstrap.WSLauncher";
  static final String SHUTDOWN_CLASS = "com.ibm.ws.bootstrap.WSLauncher";
  
  /**
   * Preference store keys; WebspherePreferences.getServerInstallationDirectory reads
   * WEBSPHERE_HOME_KEY.
   */
  static final String WEBSPHERE_HOME_KEY = "WEBSPHERE_HOME";
  static final String OUTPUT_ENCODING_KEY = "OUTPUT_ENCODING";
  static final String CONFIGURATION_KEY = "CONFIGURATION";
  static final String EXTERNAL_DIRS_KEY = "EXTERNAL_DIRS";
  static final String DEBUG_KEY = "DEBUG";
  
  /**
   * These keys are looked up in the plugin resource bundle, not in the preference store.
   */
  static final String WEBSPHERE_HOME_PROMPT_KEY = "prompt.webspherehome";
  static final String OUTPUT_ENCODING_PROMPT_KEY = "prompt.outputencoding";
  static final String CONFIGURATION_PROMPT_KEY = "prompt.configuration";
  static final String JDK_HOME_PROMPT_KEY = "prompt.jdkhome";
  
  /**
   * WebsphereFamilyPreferencePage resolves these through getResourceString for its note and for
   * one link per server version.
   */
  static final String WEBSPHERE_FAMILY_PAGE_LABEL = "family.page.label";
  static final String WEBSPHERE_FAMILY_PAGE_TEXT = "family.page.text";
  static final String WEBSPHERE_FAMILY_LINK_WEBSPHERE4 = "family.link.websphere4";
  static final String WEBSPHERE_FAMILY_LINK_WEBSPHERE5 = "family.link.websphere5";
  static final String WEBSPHERE_FAMILY_LINK_WEBSPHERE6 = "family.link.websphere6";
  static final String WEBSPHERE_FAMILY_LINK_WEBSPHERE61 = "family.link.websphere61";
  static final String WEBSPHERE_FAMILY_LINK_WEBSPHERECE = "family.link.websphereCE";
  static final String WEBSPHERE_LAUNCHER__LINK_BLUE_UPGRADE = "launcher.page.link.blue.upgrade";
  static final String WEBSPHERE_LAUNCHER__ICON_TEXT_BLUE_UPGRADE = "launcher.page.icon.text.blue.upgrade";
}
