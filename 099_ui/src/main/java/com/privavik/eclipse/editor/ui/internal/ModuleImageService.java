/*
 * Supplies the image for an integrated module element. When the module's workspace project is open
 * and has the module's facet, the workbench's decorated project icon is re-encoded as PNG bytes;
 * otherwise a bundled closed-project icon is returned. initImageService builds the label provider
 * and two listeners, and compute and dispose both read those fields. A change to the project
 * property, or a label change for a project with the same name, calls broadcast so the image is
 * computed again.
 */
package com.privavik.eclipse.editor.ui.internal;

import com.privavik.eclipse.editor.model.common.application.integrated.IIntegratedModule;

import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.ImageData;
import org.eclipse.sapphire.ImageService;
import org.eclipse.sapphire.PropertyEvent;
import org.eclipse.sapphire.Result;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class ModuleImageService extends ImageService {

  /**
   * Read once when the class loads, and returned whenever no decorated project image can be
   * produced.
   */
  private static final Result<ImageData> IMG_PROJECT =
      ImageData.readFromClassLoader(
          ModuleImageService.class.getClassLoader(), "/icons/common/project_closed.gif");

  private FilteredListener<PropertyEvent> listener;
  private ILabelProviderListener labelProvListener;
  private DecoratingLabelProvider labelProvider;

  protected void initImageService() {
    this.listener =
        new FilteredListener<PropertyEvent>() {

          @Override
          protected void handleTypedEvent(final PropertyEvent event) {
            broadcast();
          }
        };

    this.labelProvider =
        new DecoratingLabelProvider(
            new WorkbenchLabelProvider(),
            PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());

    this.labelProvListener =
        new ILabelProviderListener() {

          public void labelProviderChanged(LabelProviderChangedEvent event) {
            // A null name or a null element array ends the check without a broadcast.
            String projectName = ((IIntegratedModule) context(Element.class)).getProject().text(false);

            if (projectName != null && event.getElements() != null) {
              for (Object el : event.getElements()) {
                if (el instanceof IAdaptable) {
                  IProject project = ((IAdaptable) el).getAdapter(IProject.class);
                  // Elements are matched by project name, so any adaptable element that resolves
                  // to a project of that name triggers the broadcast, and the return stops after
                  // the first match.
                  if (project != null && projectName.equals(project.getName())) {
                    broadcast();
                    return;
                  }
                }
              }
            }
          }
        };
    this.labelProvider.addListener(this.labelProvListener);

    // Recomputes when the project property changes; dispose detaches the listener from the same
    // property.
    context(Element.class).attach(this.listener, IIntegratedModule.PROP_PROJECT.name());
  }

  @Override
  public ImageData compute() {
    IIntegratedModule module = (IIntegratedModule) context(Element.class);
    IProjectFacet moduleFacet = module.getModuleFacet();
    String projectName = module.getProject().text();

    // A null or blank name, such as "  ", which trims to length 0, yields no project, so compute
    // goes straight to the bundled icon.
    IProject project =
        (projectName != null && projectName.trim().length() > 0)
            ? ResourcesPlugin.getWorkspace().getRoot().getProject(projectName)
            : null;
    if (project != null && moduleFacet != null && project.isAccessible()) {
      try {
        IFacetedProject fp = ProjectFacetsManager.create(project);
        if (fp.hasProjectFacet(moduleFacet)) {
          // The image comes from the decorating provider, so it shows workbench decorators; SWT's
          // ImageLoader saves it as PNG because Sapphire's ImageData is built from bytes.
          Image img = labelProvider.getImage(project);

          ImageLoader loader = new ImageLoader();
          loader.data = new org.eclipse.swt.graphics.ImageData[] {img.getImageData()};
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          loader.save(out, SWT.IMAGE_PNG);
          return new ImageData(out.toByteArray());
        }
      } catch (CoreException e) {
      }
    }

    // Reached when the project is missing or closed, the facet is unset or absent, or creating the
    // faceted project threw CoreException.
    return IMG_PROJECT.required();
  }

  @Override
  public void dispose() {
    super.dispose();
    // The listener is removed before the provider is disposed, and the property listener is
    // detached from the element it was attached to in initImageService.
    this.labelProvider.removeListener(this.labelProvListener);
    this.labelProvider.dispose();
    context(Element.class).detach(this.listener, IIntegratedModule.PROP_PROJECT.name());
  }
}
