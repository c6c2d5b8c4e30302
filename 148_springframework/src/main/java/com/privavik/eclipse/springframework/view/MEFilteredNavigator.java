/*
 * Provides a Common Navigator view whose tree sits inside a FilteredTree with a pattern text box.
 * The view can also reveal Spring bean model elements named by a BeansViewLocation. init keeps the
 * memento before the part control is built. createCommonViewer builds MEFilteredTree, and its
 * doCreateTreeViewer restores the navigator content state from that memento. show turns a location
 * into a selection by walking project, then config or config set, then bean, then property, and it
 * selects the deepest element that exists before passing the context to the superclass.
 */
package com.privavik.eclipse.springframework.view;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.ShowInContext;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansModelUtils;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeanProperty;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.model.IResourceModelElement;

/**
 * Overrides the <tt>CommonViewer</tt> creation method <tt>createCommonViewer(Composite)</tt>
 * to use a filtered <tt>CommonViewer</tt>.
 */
public class MEFilteredNavigator extends CommonNavigator {

	/**
	 * The memento is set by init and read by MEFilteredTree when the viewer is created, so init
	 * must run before createCommonViewer.
	 */
	private IMemento memento;

	@Override
	protected CommonViewer createCommonViewer(Composite aParent) {
		MEFilteredTree meTree = new MEFilteredTree(aParent);
		// FilteredTree gets its viewer from doCreateTreeViewer, so this cast holds only while
		// MEFilteredTree returns a CommonViewer there.
		CommonViewer viewer = (CommonViewer) meTree.getViewer();
		return viewer;
	}

	// Keep the memento around so it can be passed to the navigator content service
	@Override
	public void init(IViewSite aSite, IMemento aMemento)
			throws PartInitException {
		super.init(aSite, aMemento);
		this.memento = aMemento;
	}
	
	@Override
	public boolean show(ShowInContext context) {
		Object input = context.getInput();
		// Other inputs go to the superclass unchanged. A location that matches no project leaves
		// the context's selection as it was.
		if (input instanceof BeansViewLocation) {
			IStructuredSelection selection = showLocation((BeansViewLocation) input);
			if (selection != null) {
				context.setSelection(selection);
			}
		}
		return super.show(context);
	}

	/**
	 * Returns null when the location has no project name or the project is not in the beans model.
	 * A config name wins over a config set name. For example, project "p", config "c.xml" and an
	 * unknown bean "b" select the config itself.
	 */
	private IStructuredSelection showLocation(BeansViewLocation location) {
		if (location.hasProjectName()) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject iProject = workspace.getRoot().getProject(location.getProjectName());
			
			IBeansProject project = BeansCorePlugin.getModel().getProject(iProject);
			if (project != null) {
				 Object selected = project;
				 Object container = null;
				if (location.hasConfigName()) {
					container = project.getConfig(location.getConfigName());
				}
				else if (location.hasConfigSetName()) {
					container = project.getConfigSet(location.getConfigSetName());
				}
				if (container != null) {
					// The bean is searched only within the container found, so bean and property
					// names matter only when a config or config set matched.
					IResourceModelElement bean = getBeanOrProperty((IResourceModelElement) container, location);
					selected = (bean != null) ? bean : container;
				}
				return new StructuredSelection(selected);
			}
		}
		return null;
	}

	/**
	 * Returns the property if it exists, else the bean, else null. A property name is never looked
	 * at unless its bean was found.
	 */
	private IResourceModelElement getBeanOrProperty(IResourceModelElement parent,
			BeansViewLocation location) {
		if (location.hasBeanName()) {
			IBean bean = BeansModelUtils.getBean(location.getBeanName(), parent);
			if (bean != null) {
				if (location.hasPropertyName()) {
					IBeanProperty property = bean.getProperty(location.getPropertyName());
					if (property != null) {
						return property;
					}
				}
				return bean;
			}
		}
		return null;
	}

	/**
	 * Provides a filtered view.
	 *
	 */
	class MEFilteredTree extends FilteredTree {

		protected MEFilteredTree(Composite parent) {
			super(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL,
					new PatternFilter());
		}
		
		@Override
		protected TreeViewer doCreateTreeViewer(Composite aParent, int style) {
			// The view site ID is used as the viewer ID, which binds the viewer to the navigator
			// content configured for this view.
			CommonViewer aViewer = new CommonViewer(getViewSite().getId(),
					aParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			// initListeners and getViewSite belong to the enclosing navigator, which this inner
			// class reaches through its outer instance.
			initListeners(aViewer);
			aViewer.getNavigatorContentService().restoreState(memento);
			return aViewer;
		}
	}
}
