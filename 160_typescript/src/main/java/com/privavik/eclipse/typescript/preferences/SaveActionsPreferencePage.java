/*
 * Edits save participant settings either workspace-wide or for one project. setElement picks the
 * mode: a project element switches the scope from instance to project scope and builds a
 * SaveParticipantConfigurationBlock on that scope, so it must run before createContents. In
 * project mode a checkbox turns project-specific settings on or off, which enables the block and
 * disables the workspace link, or the reverse. performOk stores the checkbox state as a flag in
 * the plugin node, lets the block store its values, and then flushes the node.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.typescript.TypeScriptPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.osgi.service.prefs.BackingStoreException;

public final class SaveActionsPreferencePage extends PreferencePage implements
		IWorkbenchPropertyPage, IWorkbenchPreferencePage {

	/**
	 * Passed to PlatformUIUtil.showPreferencePage so the link opens the workspace-level version of
	 * this page.
	 */
	private static final String ID = "com.privavik.eclipse.typescript.saveActionsPreferencePage"; //$NON-NLS-1$
	private Link configureWorkspaceLink;
	private Button projectSpecificCheckbox;
	private SaveParticipantConfigurationBlock block;
	/**
	 * The scope that both the block and the flag read and write; it stays instance scope unless
	 * setElement receives a project.
	 */
	private IScopeContext context = InstanceScope.INSTANCE;
	
	private IAdaptable element;

	@Override
	protected Control createContents(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout(2, false);
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		if (isPropertyPage()) {
			projectSpecificCheckbox= new Button(composite, SWT.CHECK);
			projectSpecificCheckbox.setFont(parent.getFont());
			// The initial checkbox state is the stored flag in the project node.
			projectSpecificCheckbox.setSelection(hasProjectSpecificSettings());
			projectSpecificCheckbox.setText("Enable project specific settings");
			projectSpecificCheckbox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The block can be edited only while project-specific settings are on, and the
					// workspace link is enabled only while they are off.
					boolean project= projectSpecificCheckbox.getSelection();
					block.setEnabled(project);
					configureWorkspaceLink.setEnabled(!project);
				}
			});
			configureWorkspaceLink= new Link(composite, SWT.NONE);
			configureWorkspaceLink.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			configureWorkspaceLink.setText("<a>Configure Workspace Settings...</a>");
			configureWorkspaceLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					configureWorkspaceSettings();
				}
			});
			// Matches the link to the stored flag, as the listener does on later clicks.
			configureWorkspaceLink.setEnabled(!projectSpecificCheckbox.getSelection());
			final Label horizontalSeparator= new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
			horizontalSeparator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		}
		// Builds a workspace-scope block only when setElement has not already built a
		// project-scope one.
		if( block==null ) block = new SaveParticipantConfigurationBlock(context, this);
		block.createControl(composite);
		block.initialize();
		// Without the stored flag, the project block starts disabled until the checkbox is ticked.
		if( isPropertyPage() && !hasProjectSpecificSettings() ) {
			block.setEnabled(false);
		}
		return composite;
	}

	@Override
	public void dispose() {
		block.dispose();
		super.dispose();
	}

	@Override
	protected void performDefaults() {
		block.performDefaults();
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// The checkbox exists only in project mode, and its flag is written before
		// block.performOk.
		if (projectSpecificCheckbox != null && !projectSpecificCheckbox.isDisposed()) {
			setProjectSpecificSettings(projectSpecificCheckbox.getSelection());
		}
		block.performOk();
		try {
			// Persists the plugin node of the current scope; a failure is logged and the page
			// still returns super.performOk().
			context.getNode("com.privavik.eclipse.typescript").flush();
		} catch (BackingStoreException e) {
			TypeScriptPlugin.getDefault().log(e);
		}
		return super.performOk();
	}

	public void init(IWorkbench workbench) {
	}

	public IAdaptable getElement() {
		return element;
	}

	public void setElement(IAdaptable element) {
		this.element= element;
		if( element instanceof IProject ) {
			// Replaces any earlier block, so the block and the flag both use the project's scope.
			context = new ProjectScope((IProject)getElement());
			block = new SaveParticipantConfigurationBlock(context, this);
		}
	}

	private void configureWorkspaceSettings() {
		PlatformUIUtil.showPreferencePage(ID);
	}

	private final boolean isPropertyPage() {
		return this.element instanceof IProject;
	}

	private boolean hasProjectSpecificSettings() {
		if( context instanceof ProjectScope ) {
			return context.getNode("com.privavik.eclipse.typescript").getBoolean("editor_save_participant_project_enabled", false);
		}
		return false;
	}

	private void setProjectSpecificSettings(boolean enable) {
		if( context instanceof ProjectScope ) {
			// Turning the setting on stores true; turning it off removes the key, so
			// hasProjectSpecificSettings reads the default false.
			if (enable)
				context.getNode("com.privavik.eclipse.typescript").putBoolean("editor_save_participant_project_enabled", enable);
			else
				context.getNode("com.privavik.eclipse.typescript").remove("editor_save_participant_project_enabled");
		}
	}

}
