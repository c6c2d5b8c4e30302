// Stand-in for Spring IDE's beans label decorator: a Spring project, and each beans config file that its
// .springBeans lists (read by the beans model stand-in), gets the Spring overlay.
package org.springframework.ide.eclipse.beans.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class BeansUILabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

	static final ImageDescriptor OVERLAY = ImageDescriptor.createFromFile(BeansUILabelDecorator.class, "/icons/spring_ovr.gif");

	public void decorate(Object element, IDecoration decoration) {
		IResource resource = Adapters.adapt(element, IResource.class);
		if (isDecorated(resource)) {
			decoration.addOverlay(OVERLAY);
		}
	}

	/** A Spring project, or a file that its project lists as a beans config. */
	static boolean isDecorated(IResource resource) {
		if (resource instanceof IProject) {
			return SpringCoreUtils.isSpringProject((IProject) resource);
		}
		if (resource instanceof IFile) {
			IBeansProject project = BeansCorePlugin.getModel().getProject(resource.getProject());
			return project != null && project.getConfig(resource.getProjectRelativePath().toString()) != null;
		}
		return false;
	}
}
