package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.webdesigner3.DOMCoordinatorUtils;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The "Advanced" page of the JSF component wizards: the parameters (f:param elements nested in
 * the component) and what a subclass adds through the child... hooks.
 */
public class ParametersWizardPage extends NewCoreWizardPage {

	private static final String PAGE_NAME = "JSFParameters"; //$NON-NLS-1$

	private static final String JSF_CORE_URI = "http://java.sun.com/jsf/core"; //$NON-NLS-1$

	/** Whether the page shows the parameter list. */
	private final boolean hasParameters;

	private ListDialogField parameters;

	public ParametersWizardPage(boolean hasParameters) {
		this(PAGE_NAME, "Advanced", "Set the component's parameters.", hasParameters); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ParametersWizardPage(String name, String title, String description, boolean hasParameters) {
		super(name);
		setTitle(title);
		setDescription(description);
		this.hasParameters = hasParameters;
	}

	/** The subclass's attributes. */
	public final void appendAttributeValues(StringBuffer xml) {
		childAppendAttributeValues(xml);
	}

	/** One f:param element a parameter, in list order, then the subclass's elements. */
	public Collection getNestedElements() {
		Collection nested = new ArrayList();
		if (parameters != null) {
			Iterator i = parameters.getElements().iterator();
			while (i.hasNext())
				nested.add(parameterToXML((Parameter) i.next()));
		}
		nested.addAll(childGetChildNestedElements());
		return nested;
	}

	private String parameterToXML(Parameter parameter) {
		String tag = DOMCoordinatorUtils.createTagName(getTLDPrefix(), "param"); //$NON-NLS-1$
		StringBuffer xml = new StringBuffer("<"); //$NON-NLS-1$
		xml.append(DOMCoordinatorUtils.createStartDesignTag(tag, getTLDPrefix(), "param")); //$NON-NLS-1$
		appendValue(xml, "name", parameter.getName()); //$NON-NLS-1$
		appendValue(xml, "value", parameter.getValue()); //$NON-NLS-1$
		appendValue(xml, "binding", parameter.getBinding()); //$NON-NLS-1$
		xml.append("></").append(tag).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
		return xml.toString();
	}

	private static void appendValue(StringBuffer xml, String name, String value) {
		if (value != null && value.length() > 0)
			xml.append(' ').append(name).append("=\"").append(escapeAttribute(value)).append('"'); //$NON-NLS-1$
	}

	static String escapeAttribute(String value) {
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&')
				escaped.append("&amp;"); //$NON-NLS-1$
			else if (c == '"')
				escaped.append("&quot;"); //$NON-NLS-1$
			else if (c == '<')
				escaped.append("&lt;"); //$NON-NLS-1$
			else
				escaped.append(c);
		}
		return escaped.toString();
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		childAddBasicControls(composite);
		createSeparator(composite, 3);
		childCreateControl(composite);
		if (hasParameters) {
			parameters = new ListDialogField(getAdapter(), new String[] { "Add...", "Edit...", "Remove" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					new LabelProvider() {
						public String getText(Object element) {
							Parameter parameter = (Parameter) element;
							return parameter.getName() + " = " + parameter.getValue(); //$NON-NLS-1$
						}
					});
			parameters.setLabelText("Parameters:"); //$NON-NLS-1$
			parameters.setRemoveButtonIndex(2);
			parameters.doFillIntoGrid(composite, 3);
			GridData data = new GridData(GridData.FILL_BOTH);
			data.heightHint = convertHeightInCharsToPixels(5);
			parameters.getTableViewer().getControl().setLayoutData(data);
		}
		setControl(composite);
		updateStatus(validate());
	}

	private IStatus validate() {
		return childValidate();
	}

	protected void dialogFieldChanged(DialogField field) {
		updateStatus(validate());
	}

	protected void dialogFieldControlPressed(DialogField field) {
	}

	/** Add opens the parameter dialog for a new parameter; Edit for the selected one. */
	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
		if (field == parameters && index == 0) {
			JSFParameterDialog dialog = new JSFParameterDialog(getShell());
			if (dialog.open() == Window.OK)
				parameters.addElement(dialog.getParameter());
		} else if (field == parameters && index == 1) {
			List selected = parameters.getSelectedElements();
			if (selected.size() == 1) {
				JSFParameterDialog dialog = new JSFParameterDialog(getShell());
				dialog.setParameter((Parameter) selected.get(0));
				if (dialog.open() == Window.OK)
					parameters.replaceElement(selected.get(0), dialog.getParameter());
			}
		} else {
			childDialogFieldCustomButtonPressed(field, index);
		}
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
	}

	/** A hook for the controls above the separator. */
	protected void childAddBasicControls(Composite composite) {
	}

	/** A hook for the controls below the separator, above the parameters. */
	protected void childCreateControl(Composite composite) {
	}

	protected void childAppendAttributeValues(StringBuffer xml) {
	}

	protected void childDialogFieldCustomButtonPressed(DialogField field, int button) {
	}

	protected Collection childGetChildNestedElements() {
		return Collections.EMPTY_LIST;
	}

	protected IStatus childValidate() {
		return OK_STATUS;
	}

	/**
	 * The prefix of the JSF core tag library in the page being designed (the parameters and
	 * listeners are core tags).
	 */
	protected String getTLDPrefix() {
		IWizard wizard = getWizard();
		WebDesigner3 designer = wizard instanceof AddJsfControlWizard ? ((AddJsfControlWizard) wizard).getDesigner() : null;
		return JSPDocumentTLDInfoUtil.getTLDPrefix(designer, JSF_CORE_URI);
	}
}
