/*
 * Debug action whose integer id selects one diagnostic on the design and source editors. The
 * diagnostics dump the design DOM, run source undo, compare source and design body trees, inject a
 * CSS rule, inspect the selection, run selection and mutation tests, or set a font face. The id
 * indexes ids for the label, id and tooltip, and run switches on it to the matching private
 * method. setActiveEditor must be called first, because the editor-based actions cast the stored
 * part to WebDesignerMultiPageEditor. Results go to standard output.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;
import com.privavik.eclipse.webdesigner3.editors.WebDesignerMultiPageEditor;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.WebDesignerTests;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.IUpdate;
import org.mozilla.xpcom.nsIDOMCSSStyleSheet;
import org.mozilla.xpcom.nsIDOMDocumentFragment;
import org.mozilla.xpcom.nsIDOMDocumentStyle;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMStyleSheet;
import org.w3c.dom.Node;

public class WebDesignerAction extends Action implements IUpdate {
	/**
	 * Stays -1 when the string constructor is used, so run then matches no case and does nothing.
	 */
	int actionId = -1;

	private IEditorPart editorPart;

	/**
	 * The int constructor indexes this array, so the id passed there must lie between 0 and 7.
	 */
	public static final String ids[] = { "printDesignDOM", "nop", "compareBodyNodes", "bindings", "printSelection",
			"source selection test", "design selection test", "design mutation test" };

	/**
	 * Constructor for the WebDesignerAction
	 */
	public WebDesignerAction(int id) {
		super(ids[id]);

		this.setId(ids[id]);
		this.setToolTipText(ids[id]);

		actionId = id;
	}

	/**
	 * Constructor for the WebDesignerAction
	 * 
	 * @param theId
	 * @param theStyle
	 */
	public WebDesignerAction(String theId, int theStyle) {
		super(theId, theStyle);
	}

	/**
	 * Runs the WebDesignerAction
	 */
	public void run() {
		// Case n calls action n+1; for example, id 2 runs action3, the body-tree comparison.
		switch (actionId) {
		case 0:
			action1();
			break;
		case 1:
			action2();
			break;
		case 2:
			action3();
			break;
		case 3:
			action4();
			break;
		case 4:
			try {
				action5();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 5:
			action6();
			break;
		case 6:
			action7();
			break;
		case 7:
			action8();
			break;
		case 8:
			action9();
			break;
		case 9:
			action10();
			break;
		}
	}

	private void action1() {
		// This cast succeeds only if setActiveEditor was given a WebDesignerMultiPageEditor.
		WebDesignerMultiPageEditor mpe = (WebDesignerMultiPageEditor) editorPart;
		MozillaEditor mozillaEditor = mpe.getWebDesigner().getDesignEditSystem().getMozillaEditor();
		DOMUtil.debugPrintDom(mozillaEditor.getDocument());
	}

	private void action2() {
		WebDesignerMultiPageEditor mpe = (WebDesignerMultiPageEditor) editorPart;

		// Looks up the source editor's undo action by the workbench undo id and runs it directly.
		mpe.getWebDesigner().getSourceEditor().getAction(ActionFactory.UNDO.getId()).run();
	}

	/**
	 * Compares the source and design body trees.
	 */
	private void action3() {
		WebDesignerMultiPageEditor mpe = (WebDesignerMultiPageEditor) editorPart;
		MozillaEditor mozillaEditor = mpe.getWebDesigner().getDesignEditSystem().getMozillaEditor();
		// The design body is reached through the HTML document interface and converted to an
		// nsIDOMNode for comparison with the W3C source node.
		nsIDOMNode designBody = XPCOMUtil.getDOMNode(XPCOMUtil.getDOMHTMLDocument(
				mozillaEditor.getDOMDocument()).getBody());
		// Takes the first body element of the source document; item(0) yields null if there is
		// none.
		Node sourceBody = mpe.getWebDesigner().getSrcEditSystem().getSourceDocument()
				.getElementsByTagName("body").item(0);
		System.out.println("NodeTreesEqual = " + DOMUtil.nodeTreesEqual(sourceBody, designBody));
	}

	private void action4() {
		WebDesignerMultiPageEditor mpe = (WebDesignerMultiPageEditor) editorPart;
		MozillaEditor mozillaEditor = mpe.getWebDesigner().getDesignEditSystem().getMozillaEditor();
		// XPCOM objects expose each interface separately, so queryInterface is needed before
		// casting to the matching Java type.
		nsIDOMDocumentStyle docStyle = (nsIDOMDocumentStyle) mozillaEditor.getDOMDocument().queryInterface(
				"{3d9f4973-dd2e-48f5-b5f7-2634e09eadd9}");
		nsIDOMStyleSheet styleSheet = docStyle.getStyleSheets().item(0);
		nsIDOMCSSStyleSheet cssStyleSheet = (nsIDOMCSSStyleSheet) styleSheet
				.queryInterface("{a6cf90c2-15b3-11d2-932e-00805f8add32}");
		// Index 0 puts the rule first in the first stylesheet, so later rules of equal specificity
		// in that sheet still override it.
		cssStyleSheet.insertRule("body { background: blue }", 0);
	}

	private void action5() throws IOException {
		WebDesignerMultiPageEditor mpe = (WebDesignerMultiPageEditor) editorPart;
		MozillaEditor mozillaEditor = mpe.getWebDesigner().getDesignEditSystem().getMozillaEditor();
		// Copies the first selection range's contents into a detached fragment, so inspecting it
		// leaves the document unchanged.
		nsIDOMDocumentFragment fragment = mozillaEditor.getSelection().getRangeAt(0).cloneContents();
		nsIDOMNode deepestFirstChild = fragment.getFirstChild();
		// Descends through first children to the leftmost leaf; for <b><i>x</i></b> this stops at
		// the text node x.
		while (deepestFirstChild.hasChildNodes())
			deepestFirstChild = deepestFirstChild.getFirstChild();

		nsIDOMNode deepestLastChild = fragment.getLastChild();
		while (deepestLastChild.hasChildNodes())
			deepestLastChild = deepestLastChild.getLastChild();

		System.out.println("deepestFirstChild=" + deepestFirstChild.getNodeName() + " deepestLastChild="
				+ deepestLastChild.getNodeName());

		DOMUtil.debugPrintDom(XPCOMUtil.getDOMNode(fragment));

		// Compares that leaf with the document's first img using DOM Level 3 isEqualNode, which
		// tests structural equality, not identity.
		nsIDOMNode img1 = mozillaEditor.getDocument().getElementsByTagName("img").item(0);
		System.out.println(XPCOMUtil.getDOM3Node(deepestFirstChild).isEqualNode(img1));
	}

	private void action6() {
		WebDesignerTests.testSourceSelection();

	}

	private void action7() {
		WebDesignerTests.testDesignSelection();
	}

	private void action8() {
		WebDesignerTests.testDesignMutation();
	}

	private void action9() {
	}

	/**
	 * Method update.
	 * @see org.eclipse.ui.texteditor.IUpdate#update()
	 */
	public void update() {
	}

	/**
	 * Stores the editor that the action methods cast and query; call before run.
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		this.editorPart = targetEditor;
	}
	
	private void action10() {
		WebDesignerMultiPageEditor mpe = (WebDesignerMultiPageEditor) editorPart;
		MozillaEditor mozillaEditor = mpe.getWebDesigner().getDesignEditSystem().getMozillaEditor();
		// Applies the font at index 5 of the supported-font list through the cmd_fontFace command.
		mozillaEditor.doCommand ("cmd_fontFace", XPCOMUtil.getSupportedFonts ()[5], true);
	}
}
