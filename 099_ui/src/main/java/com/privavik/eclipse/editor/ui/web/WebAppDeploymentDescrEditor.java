/*
 * Opens web.xml descriptors with the model type and sdef that match the version
 * ModelUtils.determineWebAppVersion reports for the edited file. Each supported version maps to
 * one preset EditorSettings constant shared by all instances, and any other version falls to the
 * generic stub settings. The editor runs at the standard license level, and the stub web-app type
 * is the one the base editor uses when its license call throws.
 */
package com.privavik.eclipse.editor.ui.web;

import com.privavik.eclipse.editor.core.WebAppVersion;
import com.privavik.eclipse.editor.model.ModelUtils;
import com.privavik.eclipse.editor.model.stub.IWebApp;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML;

import org.eclipse.sapphire.ElementType;

/** Editor for web.xml descriptor files. */
public final class WebAppDeploymentDescrEditor extends MyEclipseEditorForXML {

  /**
   * Generic settings for versions without a dedicated case; 2.2 shares this stub type but has its
   * own sdef.
   */
  private static final EditorSettings WEB_APP =
      new EditorSettings(IWebApp.TYPE, "com.privavik.eclipse.editor.ui.web.WebApp");
  private static final EditorSettings WEB_APP_22 =
      new EditorSettings(IWebApp.TYPE, "com.privavik.eclipse.editor.ui.web.WebApp22");
  private static final EditorSettings WEB_APP_23 =
      new EditorSettings(
          com.privavik.eclipse.editor.model.j2ee13.web.IWebApp.TYPE,
          "com.privavik.eclipse.editor.ui.web.WebApp23");
  private static final EditorSettings WEB_APP_24 =
      new EditorSettings(
          com.privavik.eclipse.editor.model.j2ee14.web.IWebApp.TYPE,
          "com.privavik.eclipse.editor.ui.web.WebApp24");
  private static final EditorSettings WEB_APP_25 =
      new EditorSettings(
          com.privavik.eclipse.editor.model.javaee5.web.IWebApp.TYPE,
          "com.privavik.eclipse.editor.ui.web.WebApp25");
  private static final EditorSettings WEB_APP_30 =
      new EditorSettings(
          com.privavik.eclipse.editor.model.javaee6.web.IWebApp.TYPE,
          "com.privavik.eclipse.editor.ui.web.WebApp30");
  private static final EditorSettings WEB_APP_31 =
	      new EditorSettings(
	          com.privavik.eclipse.editor.model.javaee7.web.IWebApp.TYPE,
	          "com.privavik.eclipse.editor.ui.web.WebApp31");
  
  @Override
  protected EditorSettings determineEditorSettings() {
    WebAppVersion webAppVersion = ModelUtils.determineWebAppVersion(getFile());
    // Switching on an enum means a null version would throw NullPointerException here instead of
    // reaching default.
    switch (webAppVersion) {
      case VER_2_2:
        return WEB_APP_22;
      case VER_2_3:
        return WEB_APP_23;
      case VER_2_4:
        return WEB_APP_24;
      case VER_2_5:
        return WEB_APP_25;
      case VER_3_0:
        return WEB_APP_30;
      case VER_3_1:
        return WEB_APP_31;
      default:
        return WEB_APP;
    }
  }

  @Override
  protected LicenseLevel getLicenseLevel() {
    return LicenseLevel.STD;
  }

  @Override
  protected ElementType getDefaultEditorElementType() {
    return IWebApp.TYPE;
  }
}
