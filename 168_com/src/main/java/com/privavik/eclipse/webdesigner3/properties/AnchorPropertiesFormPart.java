/*
 * Shows a two-column properties form for an anchor with one name text field, whose
 * TextControlManager carries edits to the "name" attribute; refresh reloads the field through the
 * inherited refreshText helper.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Properties form part for anchors
 */
public class AnchorPropertiesFormPart extends GenericPropertiesFormPart {
	/** anchor name */
	private Text anchorName;

	/** text control managers */
	private TextControlManager anchorNameTextManager;

	public String getTitle() {
		return Messages.AnchorPropertiesFormPart_title;
	}

	public void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(2, formBody, toolkit);

		// name
		toolkit.createLabel(formBody, Messages.AnchorPropertiesFormPart_label_name);
		anchorName = toolkit.createText(formBody, "");
		anchorName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		anchorNameTextManager = new TextControlManager(anchorName);
		toolkit.paintBordersFor(formBody);
	}

	public void refresh() {
		// The manager built in createPart is passed in here, so createPart must run before
		// refresh.
		refreshText("name", anchorNameTextManager);
	}
}
