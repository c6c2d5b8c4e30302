/*
 * Project property page that switches TSLint validation on or off and picks a TSLint version,
 * reading and writing both through the project-scoped "com.privavik.eclipse.typescript" preference
 * node. setElement has to run before the rest, since every method works on the project it adapts.
 * Widgets are built only for projects with the TypeScript facet, and performOk and performDefaults
 * check that facet too, so they skip widgets that were never created. Saving a change pushes the
 * new preferences to the editor and builder TSLint endpoints and then rebuilds the project.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.facet.TypeScriptFacetHelper;
import com.privavik.eclipse.typescript.project.ITypeScriptContainer;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.quickfix.QuickFixUtils;
import com.privavik.eclipse.typescript.services.BridgeType;
import com.privavik.eclipse.typescript.services.TSLintVersion;
import com.privavik.eclipse.typescript.services.tslint.TSLintEndpoint;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.osgi.service.prefs.BackingStoreException;

public class TSLintPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private Button enableTSLint;
	private ComboViewer tsLintVersion;
	/**
	 * Resolved in setElement; also used to look up the TypeScript container and to start the
	 * rebuild after a change.
	 */
	private IProject project;

	@Override
	public boolean performOk() {
		if (TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
			applyTSLintSettings();
		}
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		if (TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
			enableTSLint.setSelection(true);
			tsLintVersion.setSelection(new StructuredSelection(TSLintVersion.DEFAULT));
		}
		super.performDefaults();
	}

	/**
	 * Writes nothing unless the checkbox or the combo differs from what is stored, so pressing OK
	 * on an untouched page causes no flush, endpoint refresh or rebuild.
	 */
	private void applyTSLintSettings() {
		IEclipsePreferences prefs = new ProjectScope(project)
				.getNode("com.privavik.eclipse.typescript");
		// Missing keys are read with the same fallbacks as createContents (enabled true, version
		// found from null), so an unset node compares equal to a page still showing its initial
		// values.
		boolean enableChange = enableTSLint.getSelection() != prefs.getBoolean("tslint.enabled", true);
		boolean versionChange = ((IStructuredSelection) tsLintVersion.getSelection())
				.getFirstElement() != TSLintVersion.find(prefs.get("tslint.version", null));
		if (enableChange || versionChange) {
			prefs.putBoolean("tslint.enabled", enableTSLint.getSelection());
			TSLintVersion version = (TSLintVersion) ((IStructuredSelection) tsLintVersion.getSelection())
					.getFirstElement();
			// Choosing DEFAULT deletes the key instead of storing a version string, so the next
			// read resolves it again through TSLintVersion.find(null).
			if (version == TSLintVersion.DEFAULT) {
				prefs.remove("tslint.version");
			} else {
				prefs.put("tslint.version", version.getVersion());
			}
			// A failed flush is only logged, and the endpoint refresh and rebuild below still run.
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				TypeScriptPlugin.getDefault().log(e);
			}

			ITypeScriptContainer container = TypeScriptProjectManager.getManager().getContainer(project);
			// Each TypeScript project in the container has its preferences pushed to both the
			// EDITOR and the BUILDER endpoint.
			for (ITypeScriptProject project : container.getProjects()) {
				TSLintEndpoint.get(BridgeType.EDITOR).updatePreferences(project);
				TSLintEndpoint.get(BridgeType.BUILDER).updatePreferences(project);
			}

			// Started only after every endpoint has been handed the new settings.
			QuickFixUtils.rebuildProjectAsync(project);
		}
	}

	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		container.setLayout(layout);

		if (!TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
			return container;
		}

		IEclipsePreferences tsPrefs = new ProjectScope(project)
				.getNode("com.privavik.eclipse.typescript");

		enableTSLint = new Button(container, SWT.CHECK);
		enableTSLint.setText("Enable TSLint validation if tslint.json is present");
		// The checkbox spans both grid columns; the label and combo below share the next row.
		enableTSLint.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		enableTSLint.setSelection(tsPrefs.getBoolean("tslint.enabled", true));

		Label tsLintVersionLabel = new Label(container, SWT.NONE);
		tsLintVersionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		tsLintVersionLabel.setText("TSLint version:");

		tsLintVersion = new ComboViewer(container);
		tsLintVersion.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		tsLintVersion.setContentProvider(ArrayContentProvider.getInstance());
		tsLintVersion.setLabelProvider(TSLintVersion.createVersionLabelProvider(project));
		tsLintVersion.setInput(TSLintVersion.values());

		// Selects the stored version, passing an absent key to TSLintVersion.find as null.
		tsLintVersion
				.setSelection(new StructuredSelection(TSLintVersion.find(tsPrefs.get("tslint.version", null))));

		SelectionAdapter tsLintEnablement = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean tsLintEnabled = enableTSLint.getSelection();
				tsLintVersionLabel.setEnabled(tsLintEnabled);
				tsLintVersion.getControl().setEnabled(tsLintEnabled);
			}
		};
		enableTSLint.addSelectionListener(tsLintEnablement);
		// Called once with a null event to set the label and combo enabled state from the initial
		// checkbox value; the handler never reads its event.
		tsLintEnablement.widgetSelected(null);

		return container;
	}

	@Override
	public void setElement(IAdaptable object) {
		// The adapted IProject, not the original element, is handed to the superclass.
		project = object.getAdapter(IProject.class);
		super.setElement(project);
	}

}
