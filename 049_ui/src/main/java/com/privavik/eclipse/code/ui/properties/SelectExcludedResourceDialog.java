/*
 * Provides a modal dialog for entering one include or exclude pattern relative to a root
 * container. The caller passes the pattern type, the root and the list's current entries, may call
 * initialize with an existing value and its index when editing, opens the dialog and reads
 * getPath. Every edit of the text field updates path and re-validates, so OK is enabled only for a
 * non-empty value that does not already appear elsewhere in the list. Browse fills the field with
 * a folder path relative to the root, and titles, labels and the description all depend on the
 * type.
 */
package com.privavik.eclipse.code.ui.properties;

import com.privavik.eclipse.code.ui.dialogs.WorkspaceResourceSelectionDialog;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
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

public class SelectExcludedResourceDialog extends Dialog {

	private IncludeOrExcludeEditor.Type type;
	private IContainer root;
	/**
	 * Current pattern text: set by initialize, updated on every change of the text field, and
	 * returned by getPath.
	 */
	private String path;
	private List<String> existingPaths;
	/**
	 * Index of the entry being edited; it stays -1 for a new entry, so validate rejects any value
	 * already in the list.
	 */
	private int initialIdx = -1;
	/**
	 * Inserted into the description text to name what the patterns apply to.
	 */
	private String context;
	
	public SelectExcludedResourceDialog(Shell parentShell, 
			IncludeOrExcludeEditor.Type type, 
			IContainer root, 
			List<String> existingPaths,
			String context) {
		super(parentShell);
		this.type = type;
		this.root = root;
		this.existingPaths = existingPaths;
		this.context = context;
	}
	
	/**
	 * Call before open, because createDialogArea copies path into the text field only when the
	 * field is built.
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

		Label patternLabel = new Label(container, SWT.NONE);
		patternLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
		
		patternLabel.setText(getLabel()); 
		
		// The initial text is set before the modify listener is attached, so it changes neither
		// path nor the OK button; createContents does the first validation.
		final Text text = new Text(container, SWT.BORDER);
		if (path != null) {
			text.setText(path);
		}
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				path = text.getText();
				// The OK button is looked up on each edit; it exists by then because edits happen
				// only after the button bar is built.
				SelectExcludedResourceDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(validate());
			}
		});
		
		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String title = type == IncludeOrExcludeEditor.Type.EXCLUDE ? 
						"Select Excluded File Or Folder" : 
							"Select Included File Or Folder";
				WorkspaceResourceSelectionDialog dialog = new WorkspaceResourceSelectionDialog(
						getShell(), WorkspaceResourceSelectionDialog.Mode.FILE_FOLDER, title, getSelectionDialogLabel());
				// only folders can be picked
				dialog.addFilter(new ViewerFilter() {
					@Override
					public boolean select(Viewer viewer, Object parent, Object element) {
						if (element instanceof IFile)
							return false;
						if (element instanceof IContainer)
							return true;
						return false;
					}
				});
				// Browsing starts at the same container the pattern is relative to.
				dialog.setInput(root);
				if (dialog.open() == Window.OK) {
					Object selection = dialog.getFirstResult();
					if (selection instanceof IResource) {
						IResource resource = (IResource) selection;
						// Makes the choice relative to root, e.g. folder src/app under root src
						// gives app; setting the text fires the modify listener, which updates
						// path and the OK state.
						text.setText(resource.getProjectRelativePath()
								.makeRelativeTo(root.getProjectRelativePath()).toString());
					}
				}
			}
		});
		
		return parent;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// The OK button exists only after super.createContents builds the button bar, so the first
		// validation runs here; a null or empty initial path leaves OK disabled.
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
			newShell.setText("");
			break;
		}
	}
	
	/**
	 * Only an OK button is added, marked as the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
	
	/**
	 * Example: with existing [a, b] and index 1 being edited, path b passes, while path a fails
	 * because indexOf returns 0.
	 */
	private boolean validate() {
		if (path == null || path.isEmpty()) {
			return false;
		}
		// a duplicate is only allowed when it is the entry being edited
		if (existingPaths.contains(path) && existingPaths.indexOf(path) != initialIdx) {
			return false;
		}
		return true;
	}
	
	private String getSelectionDialogLabel() {
		switch (type) {
		case INCLUDE:
			return "Select included file or folder:";
			
		case EXCLUDE:
			return "Select excluded file or folder:";
			
		default:
			return ""; //$NON-NLS-1$
		}
	}
	
	private String getLabel() {
		// Uses the root's full workspace path, such as /proj/src, to show what the pattern is
		// relative to.
		String relativePathName = root.getFullPath().toString();
		
		switch (type) {
		case INCLUDE:
			return MessageFormat.format("Inclusion Pattern (relative to {0}):", relativePathName);
		
		case EXCLUDE:
			return MessageFormat.format("Exclusion Pattern (relative to {0}):", relativePathName);
		
		default:
			return ""; //$NON-NLS-1$
		}
	}		
	
	/**
	 * Both texts insert context and list the same wildcards and examples, differing only in
	 * "including in" or "excluding from".
	 */
	private String getDescription() {
		switch (type) {
		case INCLUDE:
			return new StringBuilder("Enter a glob pattern or file/folder name for including in ").append(context).append(".")
					.append(" Allowed wildcards are '*', '?' and '**'.")
					.append(" Examples: 'src/app/**/*.ts', 'src/**.ts' ").toString();
		
		case EXCLUDE:
			return new StringBuilder("Enter a glob pattern or file/folder name for excluding from ").append(context).append(".")
					.append(" Allowed wildcards are '*', '?' and '**'.")
					.append(" Examples: 'src/app/**/*.ts', 'src/**.ts' ").toString();
			
		default:
			return ""; //$NON-NLS-1$
		}
	}
	
}
