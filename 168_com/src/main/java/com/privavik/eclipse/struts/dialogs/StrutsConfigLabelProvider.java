/*
 * Produces the text and icon shown for each node of a Struts configuration tree in a viewer.
 * Workspace resources go straight to the wrapped Java label provider and the workbench decorators.
 * Model elements are labelled from their path, key or name attribute, and config objects from
 * their own key value or a fixed section name. Strings ending in "J" are shown as Java file names.
 * Other icons are built through ImageProvider, cached in a map, and owned by this provider until
 * dispose releases them.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.ForwardConfig;
import org.easystruts.NoStrutsSupportFound;
import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.editor.ImageProvider;
import org.easystruts.struts.config.ActionConfigView;
import org.easystruts.struts.config.ApplicationConfig;
import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ControllerConfig;
import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.internal.ui.viewsupport.AppearanceAwareLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StrutsConfigLabelProvider extends DecoratingLabelProvider {

  /**
   * Cache of images created by getImage; every entry is disposed in dispose, so callers must not
   * dispose the images they receive.
   */
  private final Map images = new HashMap();

  public StrutsConfigLabelProvider() {
    // The Java-aware base provider handles IResource labels and icons, and the workbench label
    // decorator adds overlays to them.
    super(new AppearanceAwareLabelProvider(),PlatformUI.getWorkbench()
        .getDecoratorManager().getLabelDecorator());
  }

  public String getText(Object element) {
    if (element instanceof IResource)
      return super.getText(element);
    if (element instanceof StrutsModelElement) {
      StrutsModelElement strutsElement = (StrutsModelElement) element;
      // Actions are labelled by their path, message-resources by their key, and every other
      // element by its name. When the chosen attribute is missing, toString is used, which falls
      // back to the node value or the node name.
      if (strutsElement.isType(StrutsModelElement.ACTION_TAG)) {
        StrutsModelElement pathAttr = strutsElement.getPathAttr();
        if (pathAttr != null)
          return pathAttr.getValue();
      }
      else if (strutsElement.isType(StrutsModelElement.MESSAGE_RESOURCES_TAG)) {
        StrutsModelElement keyAttr = strutsElement.getKeyAttr();
        if (keyAttr != null) {
          return keyAttr.getValue();
        }
      }
      else {
        StrutsModelElement nameAttr = strutsElement.getNameAttr();
        if (nameAttr != null)
          return nameAttr.getValue();
      }
      return element.toString();
    }
    // A null element yields an empty label, and any object the cast accepts is labelled by its own
    // key value. Only failed casts or failed calls reach the checks below.
    try {
      return element == null ? "" : ((ConfigWriter) element) //$NON-NLS-1$
          .getStrutsKeyValue();
    }
    catch (Exception e) { // not a ConfigWriter; fall back to type-specific labels
    }
    if (element instanceof ApplicationConfig) {
      ApplicationConfig config = (ApplicationConfig) element;
      String prefix = ""; //$NON-NLS-1$
      // A version of 1 reads as 1.1 and any other number as 1.0; for example, version 1 with
      // prefix "/admin" gives "struts-config 1.1  [/admin]", with two spaces.
      String version = config.getVersion() == 1 ? " 1.1 " : " 1.0 "; //$NON-NLS-1$ //$NON-NLS-2$
      if (config.getPrefix() != null)
        prefix = " [" + config.getPrefix() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
      return "struts-config" + version + prefix; //$NON-NLS-1$
    }
    else if (element instanceof NoStrutsSupportFound) {
      NoStrutsSupportFound noStrutsSupportFound = (NoStrutsSupportFound) element;
      String name = ""; //$NON-NLS-1$
      try {
        name = noStrutsSupportFound.getProjectName();
      }
      catch (Exception ex) {
        // If the project name cannot be read, the exception and its message become the label.
        name = ex + " " + ex.getMessage(); //$NON-NLS-1$
      }
      return name;
    }
    else if (element instanceof DataSourceConfig[])
      return "data-sources"; //$NON-NLS-1$
    else if (element instanceof FormBeanConfig[])
      return "form-beans"; //$NON-NLS-1$
    else if (element instanceof ForwardConfig[])
      return "global-forwards"; //$NON-NLS-1$
    else if (element instanceof ExceptionConfig[])
      return "global-exceptions"; //$NON-NLS-1$
    else if (element instanceof ActionConfig[])
      return "action-mappings"; //$NON-NLS-1$
    else if (element instanceof ActionConfigView)
      return ((ActionConfigView) element).getPath();
    else if (element instanceof ControllerConfig)
      return "controller"; //$NON-NLS-1$
    else if (element instanceof MessageResourcesConfig)
      return "message-resources"; //$NON-NLS-1$
    else if (element instanceof String) {
      String fileName = element.toString();
      // The text after the last dot, minus the trailing J, gets ".java", so "pkg.LoginActionJ"
      // becomes "LoginAction.java". With no dot, the whole string minus the J is used.
      if (fileName.endsWith("J")) { //$NON-NLS-1$
        return fileName.substring(fileName
            .lastIndexOf(".") + 1, fileName.length() - 1) + ".java"; //$NON-NLS-1$ //$NON-NLS-2$
      }
      else
        return element.toString();
    }
    // Unrecognised objects show their class, e.g. "class java.lang.Integer".
    return element.getClass().toString();
  }

  public Image getImage(Object element) {
    if (element instanceof IResource)
      return super.getImage(element);
    if (element instanceof NoStrutsSupportFound)
      return EasyStrutsPlugin.getDefault().getWorkbench().getSharedImages()
          .getImage("IMG_OBJ_PROJECT"); //$NON-NLS-1$
    if (element instanceof String) {
      String fileName = element.toString();
      if (fileName.endsWith("J")) { //$NON-NLS-1$
        return (JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.jcu_obj.gif"));//$NON-NLS-1$
      }
      // Strings not ending in "J" have no icon.
      return null;
    }
    else {
      try {
        // Images are built once per descriptor and reused. Any failure from ImageProvider results
        // in no image.
        Object key = ImageProvider.create(element);
        Image image = (Image) images.get(key);
        if (image == null) {
          // The null device makes SWT use the current display.
          image = new Image(null, ImageProvider.create(element).getImageData());
          images.put(key, image);
        }
        return image;
      }
      catch (Exception e) { // no image available for this element
      }
      return null;
    }
  }

  public void dispose() {
    // Each cached image is disposed before the map is cleared; the base provider then disposes its
    // wrapped provider and decorator.
    for (Iterator it = images.values().iterator(); it.hasNext();)
      ((Image) it.next()).dispose();
    images.clear();
    super.dispose();
  }
}
