package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Field and markup helpers of the JSF component wizards. The pages lay out three columns: a
 * label, the field and a last column for a button or nothing.
 */
public class JSFWizardUtil {

	/**
	 * Appends the attribute when the field holds text; a null field or an empty text adds nothing.
	 */
	public static void appendAttribute(StringBuffer xml, StringDialogField field, String name) {
		if (field != null)
			appendAttribute(xml, field.getText(), name);
	}

	public static void appendAttribute(StringBuffer xml, ComboDialogField field, String name) {
		if (field != null)
			appendAttribute(xml, field.getText(), name);
	}

	/**
	 * A check box always writes its state, "true" or "false", so that unchecking a default that is
	 * true (rendered, escape) is kept.
	 */
	public static void appendAttribute(StringBuffer xml, SelectionButtonDialogField field, String name) {
		if (field != null)
			WizardUtil.addAttribute(xml, name, String.valueOf(field.isSelected()));
	}

	/** A list writes its elements separated by commas (the JSF row and column class lists); an empty list adds nothing. */
	public static void appendAttribute(StringBuffer xml, ListDialogField field, String name) {
		if (field == null)
			return;
		StringBuffer value = new StringBuffer();
		for (Object element : field.getElements()) {
			if (value.length() > 0)
				value.append(',');
			value.append(element);
		}
		appendAttribute(xml, value.toString(), name);
	}

	private static void appendAttribute(StringBuffer xml, String value, String name) {
		if (!Util.isNullOrEmpty(value) && value.trim().length() > 0)
			WizardUtil.addAttribute(xml, name, value.trim());
	}

	/** A text field on one column, with an empty last column. */
	public static StringDialogField createTextField(Composite parent, String label, IDialogFieldListener listener) {
		StringDialogField field = new StringDialogField();
		field.setLabelText(label);
		field.setDialogFieldListener(listener);
		field.doFillIntoGrid(parent, 2);
		new Label(parent, SWT.NONE);
		return field;
	}

	/** A text field over the field and the last column. */
	public static StringDialogField createTextFieldSpanning2(Composite parent, String label, IDialogFieldListener listener) {
		StringDialogField field = new StringDialogField();
		field.setLabelText(label);
		field.setDialogFieldListener(listener);
		field.doFillIntoGrid(parent, 3);
		return field;
	}

	/** A narrow text field for a number; the page checks the number when it validates. */
	public static StringDialogField createNumberField(Composite parent, String label, IDialogFieldListener listener, int width) {
		StringDialogField field = createTextField(parent, label, listener);
		LayoutUtil.setWidthHint(field.getTextControl(null), width);
		return field;
	}

	/** A text field with a button in the last column; the button calls the page's dialogFieldControlPressed. */
	public static <A extends IStringButtonAdapter & IDialogFieldListener> StringButtonDialogField createTextWithButton(Composite parent, String label, String buttonLabel, A adapter) {
		StringButtonDialogField field = new StringButtonDialogField(adapter);
		field.setLabelText(label);
		field.setButtonLabel(buttonLabel);
		field.setDialogFieldListener(adapter);
		field.doFillIntoGrid(parent, 3);
		return field;
	}

	/** A check box over the three columns. */
	public static SelectionButtonDialogField createCheckBox(Composite parent, String label, IDialogFieldListener listener) {
		SelectionButtonDialogField field = new SelectionButtonDialogField(SWT.CHECK);
		field.setLabelText(label);
		field.setDialogFieldListener(listener);
		field.doFillIntoGrid(parent, 3);
		return field;
	}

	/** A combo, read-only when only its items may be chosen. */
	public static ComboDialogField createCombo(Composite parent, String label, boolean readOnly, IDialogFieldListener listener) {
		ComboDialogField field = new ComboDialogField(readOnly ? SWT.READ_ONLY : SWT.DROP_DOWN);
		field.setLabelText(label);
		field.setDialogFieldListener(listener);
		field.doFillIntoGrid(parent, 2);
		new Label(parent, SWT.NONE);
		return field;
	}

	/**
	 * Lets the user pick a class of the project; null when cancelled or when the search fails.
	 */
	public static IType chooseType(IJavaProject project, IRunnableContext context, String title, String message) {
		try {
			SelectionDialog dialog = JavaUI.createTypeDialog(null, context,
					SearchEngine.createJavaSearchScope(new IJavaElement[] { project }),
					IJavaElementSearchConstants.CONSIDER_CLASSES, false);
			dialog.setTitle(title);
			dialog.setMessage(message);
			if (dialog.open() == Window.OK)
				return (IType) dialog.getResult()[0];
		} catch (JavaModelException e) {
			WebDesigner3Plugin.getDefault().log("Failed to open the type dialog", e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * The web project of the file in the active editor, or null when no file editor is active or its
	 * project is no web project.
	 */
	public static IWebProject getTopEditorProject() {
		IEditorPart editor = EditorUtil.getActiveEditor();
		if (editor == null || !(editor.getEditorInput() instanceof IFileEditorInput))
			return null;
		IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
		return J2EECore.getDefault().getWebProject(file.getProject());
	}
}
