/*
 * Lets the user enter or browse for a folder name or glob pattern, relative to a root container,
 * for an include or exclude build-path list, with the Type choosing the title, labels and
 * description. The caller constructs the dialog with the entries already in the list, may call
 * initialize to edit an existing entry, opens it, and then reads getPath. The text field writes
 * every edit into the path field and re-runs validation to enable or disable OK. The browse button
 * only fills in the text field, so its result goes through the same listener and validation.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.core.ui.dialog.WorkspaceResourceSelectionDialog;
import com.privavik.eclipse.core.ui.dialog.WorkspaceResourceSelectionDialog.Mode;
import com.privavik.eclipse.typescript.preferences.InclusionExclusionEditor.Type;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddBuildPathEntryDialog extends Dialog {

	private Type type;
	private IContainer root;
	private String path;
	private List<String> existingPaths;
	/**
	 * Index of the entry being edited in existingPaths; -1 marks a new entry, which matches no
	 * list index.
	 */
	private int initialIdx = -1;

	public AddBuildPathEntryDialog(Shell parentShell, Type type,
			IContainer root, List<String> existingPaths) {
		super(parentShell);
		this.type = type;
		this.root = root;
		this.existingPaths = existingPaths;
	}

	/**
	 * Must be called before open, because createDialogArea reads path once to prefill the text
	 * field.
	 */
	public void initialize(String path, int idx) {
		this.path = path;
		this.initialIdx = idx;
	}

	public String getPath() {
		return path;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.horizontalSpacing = 10;
		container.setLayout(layout);

		Label descriptionLabel = new Label(container, SWT.WRAP);
		descriptionLabel.setText(getDescription());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd.widthHint = 500;
		descriptionLabel.setLayoutData(gd);
		descriptionLabel.pack();

		Label pathLabel = new Label(container, SWT.NONE);
		pathLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,
				2, 1));
		pathLabel.setText(getLabel());

		final Text text = new Text(container, SWT.BORDER);
		if (path != null) {
			text.setText(path);
		}
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The listener is added after the initial setText, so prefilling does not fire it; this
		// matters because the OK button does not exist yet while the dialog area is being built.
		text.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				path = text.getText();
				getButton(IDialogConstants.OK_ID).setEnabled(validate());
			}

		});

		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				WorkspaceResourceSelectionDialog dialog = new WorkspaceResourceSelectionDialog(
						getShell(), Mode.FOLDER, "Folder Selection",
						getSelectionDialogLabel());
				// Hides files so that only folders and other containers can be picked.
				dialog.addFilter(new ViewerFilter() {

					@Override
					public boolean select(Viewer viewer, Object parent,
							Object element) {
						if (element instanceof IFile) {
							return false;
						} else if (element instanceof IContainer) {
							return true;
						}
						return false;
					}

				});
				dialog.setInput(root);

				if (dialog.open() == Dialog.OK) {
					Object selection = dialog.getFirstResult();
					if (selection instanceof IResource) {
						IResource resource = (IResource) selection;
						// Stores the selection relative to the root, for example root "web" and
						// selected folder "web/src/app" give "src/app". Setting the text fires the
						// modify listener, which updates path and revalidates.
						text.setText(resource.getProjectRelativePath()
								.makeRelativeTo(root.getProjectRelativePath())
								.toString());
					}
				}
			}
		});

		return parent;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// Buttons are created after the dialog area, so the first validation happens here; a new
		// entry starts with a null path and therefore a disabled OK button.
		getButton(IDialogConstants.OK_ID).setEnabled(validate());

		return contents;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		switch (type) {
		case INCLUDE:
			newShell.setText("Add Inclusion Pattern");
			break;
		case EXCLUDE:
			newShell.setText("Add Exclusion Pattern");
			break;
		default:
			// Any Type other than INCLUDE or EXCLUDE gets this generic title, and the label and
			// description helpers return empty strings for it.
			newShell.setText("Add File");
			break;
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// only an OK button is offered
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}

	/**
	 * An empty or null path is rejected, and so is a duplicate unless its first occurrence is the
	 * entry being edited. With existingPaths ["src", "lib"] and initialIdx 1, "lib" is accepted
	 * because indexOf gives 1, while "src" is rejected because indexOf gives 0.
	 */
	private boolean validate() {
		if (path == null ||
				path.isEmpty() ||
				(existingPaths.contains(path) && existingPaths.indexOf(path) != initialIdx)) {
			return false;
		}

		return true;
	}

	private String getSelectionDialogLabel() {
		switch (type) {
		case INCLUDE:
			return "Select included folder:";
		case EXCLUDE:
			return "Select excluded folder:";
		default:
			return "";
		}
	}

	private String getLabel() {
		// Shows the root's full workspace path in the label, while browse results are computed
		// against the root's project-relative path.
		String relativePathName = root.getFullPath().toString();
		switch (type) {
		case INCLUDE:
			return MessageFormat.format("Include Pattern (relative to {0}):",
					relativePathName);
		case EXCLUDE:
			return MessageFormat.format(
					"Exclusion Pattern (relative to {0}):", relativePathName);
		default:
			return "";
		}
	}

	private String getDescription() {
		switch (type) {
		case INCLUDE:
			return "Enter a glob pattern or folder name for including files  during build process. "
					+ "Allowed wildcards are '*', '?' and '**'. "
					+ "Examples: 'src/app/**/*.ts', 'src/**.ts' ";
		case EXCLUDE:
			return "Enter a glob pattern or folder name for excluding files from build process. "
					+ "Allowed wildcards are '*', '?' and '**'. "
					+ "Examples: 'src/app/**/*.ts', 'src/**.ts' ";
		default:
			return "";
		}
	}

}
