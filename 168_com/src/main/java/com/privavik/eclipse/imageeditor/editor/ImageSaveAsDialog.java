/*
 * Builds a modal Save As dialog with a file-path field, a Browse button and a read-only
 * file-format combo, all filled from the editor it is given. createContents sets the banner image
 * and blank title and message, and createDialogArea builds the three-column grid and prefills both
 * controls from the editor. After the dialog closes, callers read the chosen path with getResult
 * and the chosen format with getFileFormatIndex. A cancelled Browse marks the shared progress
 * monitor as cancelled, if one was passed.
 */
package com.privavik.eclipse.imageeditor.editor;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.FileFormat;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.ide.IDEInternalWorkbenchImages;

/**
 * This dialog is shown by default when the user chooses the 'Save As' option
 * from the Image Editor menu. It provides options to choose the directory,
 * filename, and file format.
 */
public class ImageSaveAsDialog extends TitleAreaDialog {

	private StringDialogField fileName;
	private ComboDialogField comboDF;
	
	private ImageEditor imageEditor;

	/**
	 * May be null; only used to signal a cancelled Browse back to the caller.
	 */
	private IProgressMonitor monitor;
	public ImageSaveAsDialog(Shell parentShell, ImageEditor imageEditor, IProgressMonitor monitor) {
		super(parentShell);
		
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		this.imageEditor = imageEditor;
		this.monitor = monitor;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ImageSaveAsDialog_Dialog_Save_As")); //$NON-NLS-1$
	}
	
	protected Control createContents(Composite parent) {
		// The title area exists only after the superclass builds the contents, so setTitle,
		// setTitleImage and setMessage must follow this call.
		Control contents= super.createContents(parent);
		setTitle( "" ); //$NON-NLS-1$
		ImageDescriptor id= IDEInternalWorkbenchImages.getImageDescriptor("IMG_DLGBAN_SAVEAS_DLG"); //$NON-NLS-1$
		// The image is created here and owned by this dialog, so it must be disposed explicitly;
		// the dispose listener ties its lifetime to the dialog contents.
		final Image dlgTitleImage = id.createImage();
		setTitleImage(dlgTitleImage);
		contents.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dlgTitleImage.dispose();
			}
		});
		setMessage( "" ); //$NON-NLS-1$
		return contents;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		
		Composite composite = new Composite(parentComposite, SWT.NONE);
		// Dialog-unit conversions below depend on the font metrics set up here, so this must come
		// before the margin and spacing calculations.
		initializeDialogUnits(composite);
		final GridLayout layout = new GridLayout(3, false);
		layout.marginHeight  = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth	 = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing	= convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parentComposite.getFont());
		
		fileName = new StringDialogField();
		fileName.setLabelText( Messages.getString("ImageSaveAsDialog_Dialog_File_name") ); //$NON-NLS-1$
		// The field takes two of the three grid columns, leaving the third for the Browse button
		// created next on the same row.
		fileName.doFillIntoGrid(composite, 2);
		
		IEditorInput input = imageEditor.getEditorInput();
		// Only an external file input prefills the file name with its OS path. Every other input,
		// including TempImageEditorInput, leaves the field empty.
		if (input instanceof FileStoreEditorInput) {
			FileStoreEditorInput javaInput = (FileStoreEditorInput) input;
			// Converts the input's URI to a local file-system path in the OS's own separator form.
			String path = org.eclipse.core.filesystem.URIUtil.toPath(javaInput.getURI()).toOSString();
			if (path != null) {
				fileName.setText(path);
			}
		}
		else if (input instanceof TempImageEditorInput) {
		}
		
		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText( Messages.getString("ImageSaveAsDialog_Dialog_Browse") ); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell());
				// Seeds the native dialog with whatever path is currently typed, so the user
				// starts from the existing location.
				dialog.setFileName(fileName.getText());
				// open returns null when the user cancels; otherwise it is the full selected path,
				// which replaces the field text.
				String path = dialog.open();
				if (path == null) {
					if (monitor != null) {
						monitor.setCanceled(true);
					}
				}
				else {
					fileName.setText(path);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		comboDF = new ComboDialogField(SWT.READ_ONLY);
		comboDF.setLabelText( Messages.getString("ImageSaveAsDialog_Dialog_File_format") ); //$NON-NLS-1$
		comboDF.doFillIntoGrid(composite, 2);
		Combo combo = comboDF.getComboControl(composite);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		combo.setLayoutData(gd);
		
		// Combo items are added in list order, so combo index n matches the editor's n-th file
		// format; getFileFormatIndex relies on this ordering.
		List fileFormats = imageEditor.getFileFormats();
		Iterator iter = fileFormats.iterator();
		while (iter.hasNext()) {
			FileFormat fileFormat = (FileFormat) iter.next();
			combo.add(fileFormat.toString());
		}
		
		int index = imageEditor.getFileFormatIndex();
		// Preselects the editor's current format; SWT ignores an index outside the item range,
		// leaving nothing selected.
		combo.select(index);
		
		return parentComposite;
	}
	
	public String getResult() {
		// Returns the raw field text: a typed or browsed path, the prefilled path, or an empty
		// string if nothing was entered.
		return fileName.getText();
	}
	
	public int getFileFormatIndex() {
		// Returns -1 when nothing is selected in the combo.
		return comboDF.getSelectionIndex();
	}

}
