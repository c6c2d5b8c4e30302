/*
 * Opens web-fragment.xml descriptors with version-specific model types and sdefs. Versions 3.0 and
 * 3.1 get their own settings, and every other version reported by ModelUtils uses the generic stub
 * type, which is also the base editor's fallback type. The license level is standard.
 */
package com.privavik.eclipse.editor.ui.web;

import com.privavik.eclipse.editor.core.WebFragmentVersion;
import com.privavik.eclipse.editor.model.ModelUtils;
import com.privavik.eclipse.editor.model.stub.IWebFragment;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML;

import org.eclipse.sapphire.ElementType;

/** Editor for web-fragment.xml descriptor files. */
public final class WebFragmentDeploymentDescrEditor extends MyEclipseEditorForXML {

  /**
   * Stub-type settings shared by all editor instances, returned for any version other than 3.0 or
   * 3.1.
   */
  private static final EditorSettings WEB_FRAGMENT =
      new EditorSettings(IWebFragment.TYPE, "com.privavik.eclipse.editor.ui.web.WebFragment");
  private static final EditorSettings WEB_FRAGMENT_30 =
      new EditorSettings(
          com.privavik.eclipse.editor.model.javaee6.web.IWebFragment.TYPE,
          "com.privavik.eclipse.editor.ui.web.WebFragment30");
  private static final EditorSettings WEB_FRAGMENT_31 =
	      new EditorSettings(
	          com.privavik.eclipse.editor.model.javaee7.web.IWebFragment.TYPE,
	          "com.privavik.eclipse.editor.ui.web.WebFragment31");

  @Override
  protected EditorSettings determineEditorSettings() {
    WebFragmentVersion webFragmentVerision =
        ModelUtils.determineWebFragmentVersion(getFile());
    switch (webFragmentVerision) {
      case VER_3_0:
        return WEB_FRAGMENT_30;
      case VER_3_1:
	      return WEB_FRAGMENT_31;
      default:
        return WEB_FRAGMENT;
    }
  }

  @Override
  protected LicenseLevel getLicenseLevel() {
    return LicenseLevel.STD;
  }

  @Override
  protected ElementType getDefaultEditorElementType() {
    return IWebFragment.TYPE;
  }
}
