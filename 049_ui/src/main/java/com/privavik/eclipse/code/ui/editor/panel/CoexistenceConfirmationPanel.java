/*
 * For Python and PHP files, offers to make PyDev or PDT the preferred editor when that bundle is
 * installed. The constructor decides from the extension, the bundle and a per-type preference, and
 * if the panel is wanted, a system job shows it two seconds later. Change stores third-party
 * priority through the coexistence service and offers to reopen the file in the default editor.
 * Both buttons close the panel, and closing records the preference so the panel does not return
 * for that file type.
 */
package com.privavik.eclipse.code.ui.editor.panel;

import com.privavik.eclipse.code.core.languages.Coexistence;
import com.privavik.eclipse.code.core.languages.CoexistenceSettingsService;
import com.privavik.eclipse.code.core.languages.DetectedCoexistence;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.BackingStoreException;

public class CoexistenceConfirmationPanel extends AbstractEditorPanel {

	private static final String PDT_EDITOR = "PDT";
	private static final String PYDEV_EDITOR = "PyDev";
	private static final String PHP_TYPE = "PHP";
	private static final String[] PY_EXTENSIONS = { "py", "pyw" };
	private static final String[] PHP_EXTENSIONS = { "php", "php4", "php5", "phtml" };
	public static final String CODE_ID_PREFFIX = "com.privavik.eclipse.code";

	/**
	 * This is used to look up the file's coexistence settings and to reopen it in another editor.
	 */
	private IFile file;
	private IEclipsePreferences instancePrefs;
	/**
	 * A preference key such as "show.coexistence.panel.on.php", set only when the file type is
	 * known and its bundle is installed.
	 */
	private String coexistencePref;

	private String fileType;
	private CodeEditor editor;

	public CoexistenceConfirmationPanel(Composite parent, IFile file, CodeEditor editor) {
		super(parent);
		this.file = file;
		this.editor = editor;

		// When no panel is wanted, no job is scheduled, so the panel stays collapsed as the base
		// constructor left it.
		if (!showConfirmationPanel(file))
			return;

		// Show the panel after a short delay once the Code editor is open
		new Job("Check for Editor confirmation") {

			{
				// Make this job system job
				setSystem(true);

				// Schedule with a 2 second delay
				schedule(2000);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				show();
				return Status.OK_STATUS;
			}
		};
	}

	/**
	 * Returns true only when the type is known, its bundle is present and the preference is not
	 * false. The key is lower-cased, so "Python" gives "show.coexistence.panel.on.python", and an
	 * unset key counts as true.
	 */
	private boolean showConfirmationPanel(IFile file) {
		fileType = getFileType(file);
		if (fileType != null && isCoexistence(fileType)) {
			instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
			coexistencePref = MessageFormat.format("show.coexistence.panel.on.{0}", fileType.toLowerCase());
			return instancePrefs.getBoolean(coexistencePref, true);
		}
		return false;
	}

	/**
	 * PHP checks the PDT bundle, and any other type, in practice "Python", checks PyDev.
	 */
	private boolean isCoexistence(String fileType) {
		return PHP_TYPE.equals(fileType)
				? Platform.getBundle(Coexistence.PDT.getBundleID()) != null
				: Platform.getBundle(Coexistence.PyDev.getBundleID()) != null;
	}

	/**
	 * The extension is compared case-insensitively, so "PY" or "PHTML" match. A missing or
	 * unlisted extension gives null.
	 */
	private String getFileType(IFile file) {
		String fExt = file.getFileExtension();
		if (fExt == null)
			return null;
		if (Arrays.asList(PY_EXTENSIONS).contains(fExt.toLowerCase()))
			return "Python";
		if (Arrays.asList(PHP_EXTENSIONS).contains(fExt.toLowerCase()))
			return PHP_TYPE;

		return null;
	}

	/**
	 * Called by showPanel on each show, this lays out four columns: icon, message, Change and
	 * Dismiss.
	 */
	@Override
	protected void createContent(Composite panelComposite) {

		GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 0).spacing(10, 2).applyTo(panelComposite);

		Label iconLabel = new Label(panelComposite, SWT.NONE);
		iconLabel.setImage(WebIcon.lookupByID("materialdesign:credit-card-scan", true).createImage(IconColor.blue, 20));
		// The image is created here, so it is disposed together with its label.
		iconLabel.addDisposeListener(e -> iconLabel.getImage().dispose());
		iconLabel.setData("skip.css.background", "true");
		iconLabel.setBackground(panelComposite.getBackground());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(iconLabel);

		Label messageLabel = new Label(panelComposite, SWT.WRAP);
		messageLabel.setData("skip.css.background", "true");
		messageLabel.setBackground(panelComposite.getBackground());
		// Only the message grabs extra width, which pushes both buttons to the right edge.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(messageLabel);
		messageLabel.setText("Default editor for " + fileType + " is CodeMix.");

		Button changeButton = new Button(panelComposite, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(changeButton);
		// The button names the third-party editor: PDT for PHP and PyDev otherwise.
		String editorName = PHP_TYPE.equals(fileType) ? PDT_EDITOR : PYDEV_EDITOR;
		changeButton.setText("Change to " + editorName);
		changeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setEditorPriority();
				close();
			}
		});

		Button dismissButton = new Button(panelComposite, SWT.PUSH | SWT.ARROW);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(dismissButton);
		dismissButton.setText("Dismiss");
		dismissButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
	}

	/**
	 * Stores ThirdParty as the editor priority while keeping the current validation priority, then
	 * asks about reopening the file.
	 */
	private void setEditorPriority() {
		DetectedCoexistence coexistenceService = CoexistenceSettingsService.getCoexistenceFor(file);

		coexistenceService.savePriorityChanges(DetectedCoexistence.Priority.ThirdParty,
				coexistenceService.getValidationPriority(), false);

		showReopenDialog();
	}

	private void showReopenDialog() {
		// A UIJob runs the dialog on the UI thread. Button index 1 is "Reopen", and index 0,
		// "Continue", is the default.
		UIJob reopenEditorJob = new UIJob("Reopen editor") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), "Reopen File", null,
						"Do you want to reopen this file with "
								+ (PHP_TYPE.equals(fileType) ? PDT_EDITOR : PYDEV_EDITOR) + " editor?",
						MessageDialog.QUESTION, new String[] { "Continue", "Reopen" }, 0);
				if (dialog.open() == 1) {
					// The editor is closed without saving, and then the file opens in whatever the
					// registry now reports as the default for its name. An open editor that
					// matches both the input and the editor ID is reused.
					CodeUIUtil.getActiveWorkbenchPage().closeEditor(editor, false);
					IEditorDescriptor defaultEditor = PlatformUI.getWorkbench().getEditorRegistry()
							.getDefaultEditor(file.getName());
					if (defaultEditor != null) {
						try {
							CodeUIUtil.getActiveWorkbenchPage().openEditor(new FileEditorInput(file),
									defaultEditor.getId(), true, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
						} catch (PartInitException e) {
							CodeUI.getDefault().log(e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		};

		reopenEditorJob.setSystem(true);
		reopenEditorJob.schedule();
	}

	@Override
	public void close() {
		super.close();
		// Don't show the panel for this file type again
		instancePrefs.putBoolean(coexistencePref, false);
		try {
			instancePrefs.flush();
		} catch (BackingStoreException e) {
			CodeUI.getDefault().log(e);
		}
	}

}
