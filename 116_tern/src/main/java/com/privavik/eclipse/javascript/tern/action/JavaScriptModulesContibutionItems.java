/*
 * Builds a dynamic popup menu that offers to install support for a fixed set of JavaScript library
 * types into the Tern project behind the current selection. fill merges repository and project
 * modules and groups them by type. It then asks the repository manager which modules are already
 * checked, and adds an "Install ... support" item for each important type that is not checked.
 * Leaf items carry a module name under MODULENAME_KEY. Selecting one re-reads the selection,
 * appends the module and its metadata dependencies to the checked list, updates and saves the
 * project, fires a broadcast event and confirms in a dialog. initialize must run before fill,
 * because getTernProject reads serviceLocator.
 */
package com.privavik.eclipse.javascript.tern.action;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

import tern.TernException;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.internal.core.resources.IDETernProject;
import tern.eclipse.ide.ui.TernUIPlugin;
import tern.metadata.TernModuleMetadata;
import tern.server.ITernModule;
import tern.server.ITernModuleConfigurable;
import tern.server.ModuleType;
import tern.server.TernDef;
import tern.server.TernModuleConfigurable;
import tern.server.TernPlugin;
import tern.utils.TernModuleHelper;

public class JavaScriptModulesContibutionItems extends ContributionItem implements IWorkbenchContribution {

	/**
	 * Set by initialize; both fill and the click handler reach it through getTernProject, so it
	 * must be set before the menu is shown.
	 */
	private IServiceLocator serviceLocator;
	/**
	 * fill walks this array in order and inserts each offered item at the next index, so this
	 * order is the order of the install items.
	 */
	private static final String[] importantModules = { TernDef.ecma5.getType(), TernDef.browser.getType(),
			TernPlugin.angular1.getType(), TernPlugin.aui2.getType(), TernPlugin.dojotoolkit_1_9.getType(),
			TernDef.jquery.getType(), TernDef.underscore.getType(), TernPlugin.yui3.getType() };
	/**
	 * Each item stores its module name under this key, and the click handler reads the name back
	 * from the selected widget.
	 */
	private static final String MODULENAME_KEY = "MODULENAME";

	@Override
	public void fill(Menu menu, int index) {
		// Makes the separator appear once, just before the first install item.
		boolean firstInstallMenu = true;
		// Null unless the selection is exactly one element that adapts to a project with a Tern
		// project; in that case no items are added.
		IIDETernProject ternProject = getTernProject();
		if (ternProject != null) {
			try {
				List<ITernModule> checkedModules = new ArrayList<ITernModule>();
				List<ITernModule> allModules = new ArrayList<ITernModule>(
						Arrays.asList(ternProject.getRepository().getModules()));

				// handling local project modules
				List<ITernModule> projectModules = ternProject.getProjectModules();
				allModules.addAll(projectModules);

				// getMatchedCheckedModuleVersion takes the first module of a type from this list,
				// so the grouped order decides which version is offered.
				allModules = TernModuleHelper.groupByType(allModules);
				checkedModules = TernCorePlugin.getTernRepositoryManager().getCheckedModules(ternProject, allModules);

				for (String moduleType : importantModules) {
					// A type that is already checked gets no item, so only types not yet installed
					// are offered; with jquery checked and angular1 not, only angular1 appears.
					ITernModule matchedModule = getMatchedCheckedModuleVersion(checkedModules, moduleType);
					if (matchedModule == null) {
						// A type found in neither the repository nor the project modules is
						// skipped silently.
						matchedModule = getMatchedCheckedModuleVersion(allModules, moduleType);
						if (matchedModule == null) {
							continue;
						}
						// No separator is added when every important type is already checked or
						// missing.
						if (firstInstallMenu == true) {
							new MenuItem(menu, SWT.SEPARATOR, index);
						}
						firstInstallMenu = false;
						// Passes the current index and then advances it, so the next item is
						// placed after this one.
						initializeInstallModuleMenu(menu, index++, matchedModule);
					}
				}
			} catch (TernException ex) {
				// Items added before the failure stay in the menu; the error is only logged.
				JSPlugin.getDefault().log("Failed while creating Javascript modules popup menu", ex, IStatus.ERROR);
			}

		}

	}

	private void initializeInstallModuleMenu(Menu menu, int index, ITernModule matchedModule) {
		int style = SWT.PUSH;
		// The cast to ITernModuleConfigurable is guarded by the module type check; only
		// configurable modules that report a version get a cascade item.
		if (ModuleType.Configurable.equals(matchedModule.getModuleType())) {
			if (((ITernModuleConfigurable) matchedModule).hasVersion())
				style = SWT.CASCADE;
		}
		MenuItem menuItem = new MenuItem(menu, style, index);
		String menuItemText = MessageFormat.format("Install {0} support", matchedModule.getDisplayName()); //$NON-NLS-1$
		menuItem.setText(menuItemText);

		Image image = TernUIPlugin.getTernDescriptorManager().getImage(matchedModule);
		menuItem.setImage(image);
		// The parent item of a cascade stores a name but gets no listener; only the version items
		// below trigger an install.
		menuItem.setData(MODULENAME_KEY, matchedModule.getName());
		if (SWT.CASCADE == style) {
			Menu subMenu = new Menu(menu);
			TernModuleConfigurable conf = (TernModuleConfigurable) matchedModule;
			Set<String> versionsToShow = conf.getAvailableVersions();
			int subMenuIndex = 0;
			// Each available version gets one push item, in the set's iteration order, with
			// indexes counting up from zero.
			for (String versionNumber : versionsToShow) {
				MenuItem submenuItem = new MenuItem(subMenu, SWT.PUSH, subMenuIndex);
				submenuItem.setText(versionNumber);
				submenuItem.setImage(image);
				// Each version item stores the name of its own versioned module, so the install
				// resolves that exact version.
				ITernModule vmod = conf.getModuleByVersion(versionNumber);
				submenuItem.setData(MODULENAME_KEY, vmod.getName());
				handleMenuAction(submenuItem);
				subMenuIndex++;
			}
			menuItem.setMenu(subMenu);
		} else {
			handleMenuAction(menuItem);
		}
	}

	private void handleMenuAction(MenuItem menuItem) {
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					MenuItem selectedMenuItem = (MenuItem) e.widget;
					// The module name comes from the clicked widget's data and not from the module
					// object that built the menu.
					String moduleName = selectedMenuItem.getData(MODULENAME_KEY).toString();
					// The selection is read again at click time, so the install targets whatever
					// project is selected when the item is chosen.
					IIDETernProject ternProject = getTernProject();
					ITernModule ternModule = TernCorePlugin.getTernRepositoryManager().findTernModule(moduleName,
							ternProject);
					List<ITernModule> allModules = new ArrayList<ITernModule>(
							Arrays.asList(ternProject.getRepository().getModules()));
					List<ITernModule> projectModules = ternProject.getProjectModules(); // handling
																						// local
																						// project
																						// modules
					allModules.addAll(projectModules);
					allModules = TernModuleHelper.groupByType(allModules);
					// The checked list is rebuilt in the same way as in fill, and then the chosen
					// module and its dependencies are appended.
					List<ITernModule> checkedModules = TernCorePlugin.getTernRepositoryManager()
							.getCheckedModules(ternProject, allModules);
					checkedModules.add(ternModule);
					checkedModules.addAll(getDependencyModules(ternProject, ternModule));
					updateTernProject(ternProject, checkedModules);
					IDETernProject.TernModuleModifyBroadCastMonitor.fireEvent();
					// For display name "jQuery" and version "1.9" this shows "jQuery 1.9 module
					// installed successfully"; with a null version the space and version are left
					// out.
					MessageDialog.openInformation(Display.getDefault().getActiveShell(),
							"JavaScript Module Installation",
							MessageFormat.format("{0}{1} module installed successfully", ternModule.getDisplayName(),
									ternModule.getVersion() != null ? (" " + ternModule.getVersion()) : ""));
				} catch (Exception ex) {
					JSPlugin.getDefault().log("Failed while installing Javascript module", ex, IStatus.ERROR);
				}
			}

		});

	}

	/**
	 * Updates each module against the project, then saves once; an IOException from save
	 * propagates to the click handler's catch.
	 */
	private void updateTernProject(IIDETernProject ternProject, List<ITernModule> checkedModules) throws IOException {
		for (Object module : checkedModules) {
			TernModuleHelper.update((ITernModule) module, ternProject);
		}
		ternProject.save();
	}

	/**
	 * Dependencies come from the module metadata for its own version. Their names are resolved
	 * against the project of the current selection, unresolvable names are skipped and repeats are
	 * dropped through contains. There is no metadata it returns an empty list.
	 */
	private List<ITernModule> getDependencyModules(IIDETernProject project, ITernModule ternModule) {
		List<ITernModule> dependencyModules = new ArrayList<ITernModule>();
		TernModuleMetadata metadata = ternModule.getMetadata();
		if (metadata != null) {
			ITernModule dependencyModule = null;
			for (String moduleName : metadata.getDependencies(ternModule.getVersion())) {
				dependencyModule = TernCorePlugin.getTernRepositoryManager().findTernModule(moduleName,
						getTernProject());
				if (dependencyModule != null) {
					if (!dependencyModules.contains(dependencyModule)) {
						dependencyModules.add(dependencyModule);
					}
				}
			}
		} else {
			return dependencyModules;
		}
		return dependencyModules;
	}

	private IIDETernProject getTernProject() {
		IHandlerService handlerService = this.serviceLocator.getService(IHandlerService.class);
		Object selObj = handlerService.getCurrentState().getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
		if (!(selObj instanceof IStructuredSelection))
			return null;

		IStructuredSelection currentSelection = (IStructuredSelection) selObj;
		// An empty or multi-element selection yields no project.
		if (currentSelection.size() != 1)
			return null;

		if (!(currentSelection.getFirstElement() instanceof IAdaptable))
			return null;

		// Adapting the element covers selections of files or other elements that resolve to their
		// project.
		IProject project = ((IAdaptable) currentSelection.getFirstElement()).getAdapter(IProject.class);
		if (project != null) {
			try {
				return TernCorePlugin.getTernProject(project);
			} catch (CoreException e) {
				// A CoreException from the Tern lookup is treated the same as having no Tern
				// project.
				return null;
			}
		}
		return null;
	}

	/**
	 * Linear scan that returns the first module whose type equals moduleType exactly, or null; the
	 * list order decides the match.
	 */
	private ITernModule getMatchedCheckedModuleVersion(List<ITernModule> modulesList, String moduleType) {
		for (ITernModule module : modulesList) {
			if (module.getType().equals(moduleType)) {
				return module;
			}
		}
		return null;
	}

	/** fill makes several items: the menu asks for them again each time it shows, instead of keeping only the first. */
	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public void initialize(IServiceLocator serviceLocator) {
		// Kept for getTernProject, which looks up the handler service to read the current
		// selection.
		this.serviceLocator = serviceLocator;
	}

}
