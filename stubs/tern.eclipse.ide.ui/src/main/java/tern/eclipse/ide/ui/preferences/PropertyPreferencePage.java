// Stand-in for the Tern IDE UI plug-in (tern.eclipse.ide.ui), which no registry serves: the base of a page that is both a
// preference page (workspace settings) and a project property page (the project's own settings, when switched on).
package tern.eclipse.ide.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.osgi.service.prefs.BackingStoreException;

public abstract class PropertyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage,
		IWorkbenchPropertyPage {

	private IAdaptable element;
	private Button projectSettingsButton;
	private Control commonContents;

	protected abstract Control createCommonContents(Composite parent);

	protected abstract String getPreferenceNodeQualifier();

	protected abstract String getPreferencePageID();

	protected abstract String getProjectSettingsKey();

	protected abstract String getPropertyPageID();

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public IAdaptable getElement() {
		return element;
	}

	@Override
	public void setElement(IAdaptable element) {
		this.element = element;
	}

	/** The project of a property page; null on the preference page. */
	public IProject getProject() {
		return element == null ? null : Adapters.adapt(element, IProject.class);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		if (getProject() != null) {
			projectSettingsButton = new Button(composite, SWT.CHECK);
			projectSettingsButton.setText("Enable project specific settings");
			projectSettingsButton.setSelection(isProjectSettingsEnabled());
			projectSettingsButton.addListener(SWT.Selection, e -> enableCommonContents());
			new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		commonContents = createCommonContents(composite);
		commonContents.setLayoutData(new GridData(GridData.FILL_BOTH));
		enableCommonContents();
		return composite;
	}

	private void enableCommonContents() {
		setEnabled(commonContents, isElementSettingsEnabled() || getProject() == null);
	}

	private static void setEnabled(Control control, boolean enabled) {
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabled(child, enabled);
			}
		}
		control.setEnabled(enabled);
	}

	/** Whether the property page's project has its own settings (its "use project settings" key). */
	protected boolean isProjectSettingsEnabled() {
		IProject project = getProject();
		return project != null
				&& new ProjectScope(project).getNode(getPreferenceNodeQualifier()).getBoolean(getProjectSettingsKey(), false);
	}

	/** Stores the state of the "Enable project specific settings" check box in the project's scope. */
	protected void updateProjectSettingsEnabled() {
		IProject project = getProject();
		if (project != null) {
			new ProjectScope(project).getNode(getPreferenceNodeQualifier()).putBoolean(getProjectSettingsKey(),
					isElementSettingsEnabled());
		}
	}

	/** On a property page, whether project specific settings are switched on; false on the preference page. */
	protected boolean isElementSettingsEnabled() {
		return projectSettingsButton != null && projectSettingsButton.getSelection();
	}

	/** The scopes a value is read from, in order; the first one receives the page's values. */
	protected IScopeContext[] createPreferenceScopes() {
		IProject project = getProject();
		if (project != null) {
			return new IScopeContext[] { new ProjectScope(project), InstanceScope.INSTANCE, DefaultScope.INSTANCE };
		}
		return createGlobalScopes();
	}

	protected IScopeContext[] createGlobalScopes() {
		return new IScopeContext[] { InstanceScope.INSTANCE, DefaultScope.INSTANCE };
	}

	protected void flushContexts(IScopeContext[] contexts) {
		for (IScopeContext context : contexts) {
			try {
				context.getNode(getPreferenceNodeQualifier()).flush();
			} catch (BackingStoreException e) {
				// the values stay in memory
			}
		}
	}

	@Override
	protected void performDefaults() {
		if (projectSettingsButton != null) {
			projectSettingsButton.setSelection(false);
			enableCommonContents();
		}
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		updateProjectSettingsEnabled();
		return super.performOk();
	}
}
