/*
 * Builds the properties page for a Struts errors tag: a two-column grid with a separator row, then
 * a bean-name field and a property field. refresh loads these fields from the element's name and
 * property attributes. Each field's TextControlManager is kept in a field of this class so that
 * refresh can reach it after createPart.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StrutsErrorsPropertiesFormPart extends GenericPropertiesFormPart {
	private TextControlManager errorPropertyTextManager;
	private TextControlManager beanNameTextManager;
	
	private Text beanName;
	private Text errorProperty;
	
	@Override
	public String getTitle() {
		return Messages.StrutsErrorsPropertiesFormPart_title;
	}

	@Override
	public void createPart(Composite formBody, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		formBody.setLayout(layout);

		// The separator spans both columns with a 3-pixel height hint, so each following label and
		// text field pair fills its own row.
		Composite sep = toolkit.createCompositeSeparator(formBody);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.heightHint = 3;
		sep.setLayoutData(gd);
		
		toolkit.createLabel(formBody, Messages.StrutsErrorsPropertiesFormPart_label_bean_name);
		beanName = toolkit.createText(formBody, "");
		beanName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		beanNameTextManager = new TextControlManager(beanName);
		
		toolkit.createLabel(formBody, Messages.StrutsErrorsPropertiesFormPart_label_property);
		errorProperty = toolkit.createText(formBody, "");
		errorProperty.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorPropertyTextManager = new TextControlManager(errorProperty);
		
		toolkit.paintBordersFor(formBody);
	}

	@Override
	public void refresh() {
		refreshText("name", beanNameTextManager);
		refreshText("property", errorPropertyTextManager);
	}
}
