// Stand-in for the Tern IDE UI plug-in (tern.eclipse.ide.ui), which no registry serves: the Tern modules page of a Tern
// project: a check box a module of the project's repository, checked when the project's .tern-project turns it on; OK
// writes the checked modules into its "libs" (type definitions) and "plugins" (server plug-ins), keeping other entries.
package tern.eclipse.ide.ui.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import tern.TernException;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.server.ITernModule;
import tern.server.ModuleType;

public class TernModulesPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private CheckboxTableViewer viewer;
	private List<ITernModule> modules = new ArrayList<ITernModule>();
	private Set<ITernModule> checked = new HashSet<ITernModule>();

	public void init(IWorkbench workbench) {
	}

	private IIDETernProject getTernProject() {
		IProject project = getElement() != null ? Adapters.adapt(getElement(), IProject.class) : null;
		try {
			return project != null ? TernCorePlugin.getTernProject(project) : null;
		} catch (CoreException e) {
			return null;
		}
	}

	@Override
	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(composite, SWT.NONE).setText("Tern modules of the project:");
		viewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		viewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ITernModule module = (ITernModule) element;
				return module.getVersion() != null ? module.getDisplayName() + " " + module.getVersion() : module.getDisplayName();
			}
		});
		reset();
		return composite;
	}

	/** Shows the modules of the project's repository again, checked as its settings turn them on. */
	public void reset() {
		IIDETernProject project = getTernProject();
		modules = new ArrayList<ITernModule>();
		try {
			if (project != null && project.getRepository() != null) {
				modules.addAll(Arrays.asList(project.getRepository().getModules()));
			}
		} catch (TernException e) {
			// an unreadable repository has no modules
		}
		checked = new HashSet<ITernModule>(
				project != null ? TernCorePlugin.getTernRepositoryManager().getCheckedModules(project, modules) : new ArrayList<ITernModule>());
		if (viewer != null) {
			viewer.setInput(modules);
			viewer.setCheckedElements(checked.toArray());
		}
	}

	public boolean hasChanges() {
		return viewer != null && !new HashSet<Object>(Arrays.asList(viewer.getCheckedElements())).equals(checked);
	}

	@Override
	public boolean performOk() {
		IIDETernProject project = getTernProject();
		if (viewer == null || !(project instanceof JsonObject) || !hasChanges()) {
			return true;
		}
		JsonObject settings = (JsonObject) project;
		Set<String> shown = new HashSet<String>();
		for (ITernModule module : modules) {
			shown.add(module.getName());
		}
		// entries that are no module of the repository stay as they are
		JsonArray libs = new JsonArray();
		for (com.eclipsesource.json.JsonValue lib : project.getLibs()) {
			if (!lib.isString() || !shown.contains(lib.asString())) {
				libs.add(lib);
			}
		}
		JsonObject plugins = new JsonObject();
		JsonObject oldPlugins = project.getPlugins();
		for (JsonObject.Member plugin : oldPlugins) {
			if (!shown.contains(plugin.getName())) {
				plugins.add(plugin.getName(), plugin.getValue());
			}
		}
		for (Object element : viewer.getCheckedElements()) {
			ITernModule module = (ITernModule) element;
			if (module.getModuleType() == ModuleType.Def) {
				libs.add(module.getName());
			} else {
				// a plug-in keeps the options it had
				plugins.add(module.getName(), oldPlugins.get(module.getName()) != null ? oldPlugins.get(module.getName()) : new JsonObject());
			}
		}
		settings.set("libs", libs);
		settings.set("plugins", plugins);
		try {
			project.save();
			checked = new HashSet<ITernModule>(TernCorePlugin.getTernRepositoryManager().getCheckedModules(project, modules));
			return true;
		} catch (java.io.IOException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
	}
}
