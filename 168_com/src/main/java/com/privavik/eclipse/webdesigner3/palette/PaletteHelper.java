package com.privavik.eclipse.webdesigner3.palette;

import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateAnchorAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateButtonAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateCheckboxAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateComboSelectionAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateFormAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateHiddenFieldAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateImageButtonAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateListSelectionAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreatePasswordAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateRadioButtonAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateTableAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateTextareaAction;
import com.privavik.eclipse.webdesigner3.palette.actions.CreateTextfieldAction;
import com.privavik.eclipse.webdesigner3.palette.actions.HorizontalRuleAction;
import com.privavik.eclipse.webdesigner3.palette.actions.InsertImageAction;
import com.privavik.eclipse.webdesigner3.palette.actions.RemoveLinkAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsAnchorAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsButtonAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsCheckboxAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsErrorsAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsFormAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsHiddenFieldAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsImageButtonAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsImgAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsLinkAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsListAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsMenuAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsMessagesAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsPasswordAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsRadioAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsTextareaAction;
import com.privavik.eclipse.webdesigner3.palette.actions.struts.CreateStrutsTextfieldAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * Makes the actions of the web designer's palette drawers (HTML basic, HTML form, Struts basic, Struts form),
 * each bound to the designer's design page; the image actions also get the source editor's input (to find
 * images relative to the page). Each call makes new actions, in the order the drawer shows them.
 */
public final class PaletteHelper {

	private PaletteHelper() {
	}

	/** HTML form elements: the form and its fields. */
	public static Collection createFormActions(StructuredTextEditor editor, WebDesigner3 webDesigner) {
		DesignEditSystem design = webDesigner.getDesignEditSystem();
		List actions = new ArrayList();
		actions.add(new CreateFormAction(design));
		actions.add(new CreateTextfieldAction(design));
		actions.add(new CreatePasswordAction(design));
		actions.add(new CreateTextareaAction(design));
		actions.add(new CreateCheckboxAction(design));
		actions.add(new CreateRadioButtonAction(design));
		actions.add(new CreateComboSelectionAction(design));
		actions.add(new CreateListSelectionAction(design));
		actions.add(new CreateButtonAction(design));
		actions.add(new CreateImageButtonAction(getInput(editor), design));
		actions.add(new CreateHiddenFieldAction(design));
		return actions;
	}

	/** Basic HTML: links, tables, images, rules. */
	public static Collection createCommonHtmlActions(StructuredTextEditor editor, WebDesigner3 webDesigner) {
		DesignEditSystem design = webDesigner.getDesignEditSystem();
		List actions = new ArrayList();
		actions.add(new CreateAnchorAction(design));
		actions.add(new RemoveLinkAction(design));
		actions.add(new CreateTableAction(design));
		actions.add(new InsertImageAction(getInput(editor), design));
		actions.add(new HorizontalRuleAction(design));
		return actions;
	}

	/** Struts tags outside forms: links, images, errors, messages. */
	public static Collection createStrutsBasicActions(StructuredTextEditor editor, WebDesigner3 webDesigner) {
		DesignEditSystem design = webDesigner.getDesignEditSystem();
		List actions = new ArrayList();
		actions.add(new CreateStrutsLinkAction(design));
		actions.add(new CreateStrutsAnchorAction(design));
		actions.add(new CreateStrutsImgAction(design));
		actions.add(new CreateStrutsErrorsAction(design));
		actions.add(new CreateStrutsMessagesAction(design));
		return actions;
	}

	/** Struts form tags: the html:form and its fields. */
	public static Collection createStrutsFormActions(StructuredTextEditor editor, WebDesigner3 webDesigner) {
		DesignEditSystem design = webDesigner.getDesignEditSystem();
		List actions = new ArrayList();
		actions.add(new CreateStrutsFormAction(design));
		actions.add(new CreateStrutsTextfieldAction(design));
		actions.add(new CreateStrutsPasswordAction(design));
		actions.add(new CreateStrutsTextareaAction(design));
		actions.add(new CreateStrutsCheckboxAction(design));
		actions.add(new CreateStrutsRadioAction(design));
		actions.add(new CreateStrutsListAction(design));
		actions.add(new CreateStrutsMenuAction(design));
		actions.add(new CreateStrutsButtonAction(design));
		actions.add(new CreateStrutsImageButtonAction(design));
		actions.add(new CreateStrutsHiddenFieldAction(design));
		return actions;
	}

	private static IEditorInput getInput(StructuredTextEditor editor) {
		return editor == null ? null : editor.getEditorInput();
	}
}
