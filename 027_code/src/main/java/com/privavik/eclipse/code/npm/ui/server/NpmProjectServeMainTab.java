/*
 * Edits a launch configuration for serving an npm project: the chosen workspace project, whether
 * the server URL is detected automatically or given by hand, and extra arguments for 'npm run'.
 * createControl builds the widgets and must run before initializeFrom, which fills them from
 * stored attributes. Every edit reaches one shared listener that calls contentChanged, so the
 * dialog re-reads the tab. performApply writes the widget state back as mapped resources and
 * attributes, and isValid checks only the hand-entered URL. While initializeFrom runs, the
 * refreshing flag keeps the events its own setText and setSelection calls fire from updating the
 * dialog.
 */
package com.privavik.eclipse.code.npm.ui.server;

import com.privavik.eclipse.code.localwebserver.ui.LocalWebServerUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NpmProjectServeMainTab extends AbstractLaunchConfigurationTab {

	private ComboViewer projectSel;
	private Label customArgsLabel;
	private Text customArgsText;

	/**
	 * True only inside initializeFrom, so that loading stored values does not count as a user
	 * edit.
	 */
	private boolean refreshing = false;

	/**
	 * A single instance is attached to the combo, both radio buttons and both text fields, and
	 * each of its callbacks just calls contentChanged.
	 */
	private Listener listener = new Listener();

	/**
	 * Tracks the most recently chosen project. It is written by initializeFrom and by the combo's
	 * own selection listener.
	 */
	private IProject lastSelectedProject;

	private Button autoDetectUrlButton;

	private Button specificUrlButton;

	private Text urlText;

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10)
				.spacing(5, 10).applyTo(comp);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(comp);

		Label projectLabel = new Label(comp, SWT.NONE);
		projectLabel.setText("Project:");

		// The input is the array of workspace projects at the moment the control is built.
		// createComboViewer has already attached the shared listener, and the listener added below
		// is a second one.
		this.projectSel = createComboViewer(comp, new ProjectsLabelProvider(),
				ResourcesPlugin.getWorkspace().getRoot().getProjects(), 1);
		projectSel.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IProject project = getProject();

				if (lastSelectedProject == null
						|| !lastSelectedProject.equals(project)) {
					lastSelectedProject = project;
				}

			}
		});

		Group urlGroup = new Group(comp, SWT.NONE);
		urlGroup.setText("Server URL");
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1)
				.applyTo(urlGroup);
		GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2)
				.applyTo(urlGroup);

		autoDetectUrlButton = new Button(urlGroup, SWT.RADIO);
		autoDetectUrlButton
				.setText("Automatically detect URL server is listening on");
		GridDataFactory.fillDefaults().span(2, 1)
				.applyTo(autoDetectUrlButton);
		// Each radio button has two listeners: this one enables or disables the URL field, and the
		// shared one signals the change. urlText is assigned further down, but it is set by the
		// time a user can click.
		autoDetectUrlButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				urlText.setEnabled(false);
			}
		});
		autoDetectUrlButton.addSelectionListener(listener);

		specificUrlButton = new Button(urlGroup, SWT.RADIO);
		specificUrlButton.setText("Use this URL: ");
		GridDataFactory.fillDefaults().applyTo(specificUrlButton);
		specificUrlButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				urlText.setEnabled(true);
			}
		});
		specificUrlButton.addSelectionListener(listener);

		urlText = new Text(urlGroup, SWT.BORDER | SWT.SINGLE);
		// This is only hint text shown while the field is empty. An empty field in specific-URL
		// mode fails isValid, because new URL("") throws.
		urlText.setMessage("http://localhost:8080");
		urlText.addModifyListener(listener);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(urlText);

		customArgsLabel = new Label(comp, SWT.NONE);
		customArgsLabel.setText("Custom 'npm run' command arguments:");

		customArgsLabel
				.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,
						2, 1));

		customArgsText = new Text(comp, SWT.BORDER | SWT.MULTI);
		customArgsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				true, 2, 1));
		customArgsText.addModifyListener(listener);

	}

	private ComboViewer createComboViewer(Composite parent,
			ILabelProvider labelProvider, Object input, int cols) {
		ComboViewer result = new ComboViewer(parent);
		// The combo grabs spare width and spans cols columns, with a preferred width of 150
		// pixels.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, cols, 1);
		gd.widthHint = 150;
		result.getCombo().setLayoutData(gd);
		result.setContentProvider(ArrayContentProvider.getInstance());
		if (labelProvider != null) {
			result.setLabelProvider(labelProvider);
		}
		if (input != null) {
			result.setInput(input);
		}
		result.addSelectionChangedListener(listener);
		return result;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		refreshing = true;
		try {
			// Only the first mapped resource is used, and its owning project becomes the
			// selection. No mapping gives an empty selection.
			IResource[] resources = configuration.getMappedResources();
			IProject project = null;
			if (resources != null && resources.length > 0) {
				project = resources[0].getProject();
			}
			this.lastSelectedProject = project;
			projectSel.setSelection(project != null ? new StructuredSelection(
					project) : new StructuredSelection());

			// Defaults to true when the attribute is missing. Because setDefaults stores nothing,
			// a new configuration opens in auto-detect mode.
			boolean autoDetectPort = configuration.getAttribute(
					"auto-detect-url", true);

			if (autoDetectPort) {
				autoDetectUrlButton.setSelection(true);
				specificUrlButton.setSelection(false);
				urlText.setEnabled(false);
			} else {
				specificUrlButton.setSelection(true);
				autoDetectUrlButton.setSelection(false);
				urlText.setEnabled(true);
			}

			// The URL is loaded even in auto-detect mode, so switching to the specific-URL option
			// shows the last saved value.
			urlText.setText(configuration.getAttribute("url", ""));

			customArgsText.setText(configuration.getAttribute("custom-args", "")); //$NON-NLS-1$
		} catch (CoreException e) {
			// On failure the remaining fields keep their previous contents. The finally block
			// still clears refreshing, so later edits update the dialog.
			LocalWebServerUIPlugin.getDefault().log(e);
		} finally {
			refreshing = false;
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		IProject project = getProject();
		if (project != null) {
			// Calling getProject on an IProject returns the project itself, so the mapping holds
			// exactly the selected project.
			configuration.setMappedResources(new IResource[] { project
					.getProject() });
		} else {
			configuration.setMappedResources(null);
		}

		boolean autoDetect = autoDetectUrlButton.getSelection();
		configuration.setAttribute("auto-detect-url",
				autoDetect ? true : false);

		// In auto-detect mode the stored url attribute is left untouched, so an earlier URL
		// survives and reappears after switching back.
		if (!autoDetect) {
			configuration.setAttribute("url", urlText.getText());
		}

		String args = customArgsText.getText();
		// Arguments that are only whitespace remove the attribute. Otherwise the trimmed text is
		// stored, for example "  --port 4200 \n" becomes "--port 4200".
		if (!args.trim().isEmpty()) {
			configuration.setAttribute("custom-args", args.trim());
		} else {
			configuration.removeAttribute("custom-args");
		}

	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {

		if (!autoDetectUrlButton.getSelection()) {
			try {
				new URL(urlText.getText());
			} catch (MalformedURLException e) {
				setErrorMessage("URL is not valid for: " + urlText.getText());
				return false;
			}
		}

		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	@Override
	public String getName() {
		return "Main";
	}

	@Override
	public Image getImage() {
		return LocalWebServerUIPlugin.getDefault().getImage(
				"icons/npm-serve.png");
	}

	/**
	 * Intentionally stores nothing. The fallbacks in initializeFrom supply auto-detect, an empty
	 * URL and empty arguments.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	/**
	 * Skipped while refreshing. Otherwise the dialog re-runs validation and the apply and revert
	 * state for this tab.
	 */
	public void contentChanged() {
		if (!refreshing) {
			updateLaunchConfigurationDialog();
		}
	}

	private IProject getProject() {
		// With nothing chosen, the selection's first element is null, so null is returned in that
		// case too.
		if (projectSel.getSelection() == null) {
			return null;
		}
		return (IProject) ((IStructuredSelection) projectSel.getSelection())
				.getFirstElement();
	}

	private class Listener implements ModifyListener, SelectionListener,
			ISelectionChangedListener {
		@Override
		public void modifyText(ModifyEvent e) {
			contentChanged();
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			contentChanged();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			contentChanged();
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			contentChanged();
		}
	}

	/**
	 * Shows each project by name with no icon. The cast holds because the combo's input is an
	 * array of IProject.
	 */
	private static class ProjectsLabelProvider extends BaseLabelProvider
			implements ILabelProvider {
		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			return ((IProject) element).getName();
		}
	}

}
