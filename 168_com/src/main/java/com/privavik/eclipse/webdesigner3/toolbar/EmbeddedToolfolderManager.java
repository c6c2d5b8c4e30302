/*
 * Builds the designer's formatting cool bar and its insert palette, and keeps them enabled or
 * disabled as the source editor changes. createToolbars has to run first: initActions builds the
 * combo items, the formatting actions and the palette actions, wrapping each action in an
 * EditorActionProxy bound to the designer's edit system, and fillActions then places them in
 * toolbars on the cool bar. createPaletteRoot groups the same wrapped palette actions into
 * drawers. A synchronization listener and a post-selection listener on the source viewer both end
 * in enable, which combines the requested state with whether the source is writable. The shared
 * state is refreshableActions, which is updated after each selection, and actions, the proxies
 * whose enabled state enable overrides.
 */
package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.ISynchronizationListener;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.ActionPaletteEntry;
import com.privavik.eclipse.webdesigner3.palette.PaletteHelper;
import com.privavik.eclipse.webdesigner3.palette.actions.jsf.JSFElementActions;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Node;

public class EmbeddedToolfolderManager {

	/**
	 * refreshActions casts every entry to IUpdate, so each item added here has to implement it; it
	 * holds the combo items and any unwrapped action that implements IUpdate.
	 */
	private final Collection refreshableActions;
	/**
	 * Cool bar managers registered by createToolbars; setActionsEnabled walks these.
	 */
	private Collection toolbars = new LinkedList();
	private final StructuredTextEditor sourceEditor;
	private CoolBarManager coolBarManager;
	private WebDesigner3 webdesigner;
	private FontFaceComboContributionItem fontFace;
	private FontSizeComboContributionItem fontSize;
	private ParagraphFormatComboContributionItem blockFormat;
	private ChangeZoomComboItem zoomCombo;
	private RefreshSyncAction refreshAction;
	private IAction boldAction;
	private IAction italicAction;
	private IAction underlineAction;
	private IAction leftAction;
	private IAction centerAction;
	private IAction rightAction;
	private IAction identAction;
	private IAction outdentAction;
	private IAction orderedListAction;
	private IAction unorderedListAction;
	private IAction backgroundColorAction;
	private IAction textColorAction;
	/**
	 * These palette collections stay null until initPaletteActions runs; formActions doubles as
	 * its once-only guard.
	 */
	private Collection formActions;
	private Collection htmlActions;
	private Collection strutsBasicActions;
	private Collection strutsFormActions;
	private Collection jsfBasicActions;
	private Collection jsfFormActions;
	/**
	 * Every proxy made by wrapAction; enable casts each entry to EditorActionProxy, so nothing
	 * else may be added.
	 */
	private Collection actions = new LinkedList();

	public EmbeddedToolfolderManager(final StructuredTextEditor srcEditor,
			WebDesigner3 webdesigner) {

		refreshableActions = new LinkedList();
		sourceEditor = srcEditor;
		this.webdesigner = webdesigner;
		// Registers this manager with the designer before the listeners are attached.
		this.webdesigner.setToolFolderManager(this);

		// Post-selection events arrive after the caret or selection settles, so toolbar state is
		// not recomputed on every keystroke.
		srcEditor.getTextViewer().addPostSelectionChangedListener(
				new SelectionListener());
		webdesigner.addSynchronizationListener(new ISynchronizationListener() {
			public void synchronizationChanged(WebDesigner3 webDesigner,
					boolean newState) {
				enable(newState);
				// refreshAction is assigned only in initActions, so this listener expects
				// createToolbars to have run before the synchronization state changes.
				EmbeddedToolfolderManager.this.refreshAction.update();
			}
		});
	}

	/**
	 * Keeps the raw action in refreshableActions when it is IUpdate, so update reaches the real
	 * action, and returns the proxy. The proxy is what goes on toolbars and palettes, and it is
	 * collected in actions so that enable can override it.
	 */
	private IAction wrapAction(IAction action) {
		if (action instanceof IUpdate) {
			refreshableActions.add(action);
		}

		IAction actionProxy = new EditorActionProxy(action, webdesigner
				.getDesignEditSystem());
		actions.add(actionProxy);
		return actionProxy;
	}

	/**
	 * The combos go into refreshableActions directly, not through wrapAction, so enable reaches
	 * them through setEnabled rather than a proxy override.
	 */
	private void initActions() {
		fontFace = new FontFaceComboContributionItem(webdesigner);
		refreshableActions.add(fontFace);
		fontSize = new FontSizeComboContributionItem(webdesigner);
		refreshableActions.add(fontSize);
		blockFormat = new ParagraphFormatComboContributionItem(webdesigner);
		refreshableActions.add(blockFormat);
		zoomCombo = new ChangeZoomComboItem(webdesigner);
		refreshableActions.add(zoomCombo);

		DesignEditSystem editor = webdesigner.getDesignEditSystem();
		boldAction = wrapAction(TextAttributeAction
				.createBoldAction(editor));
		italicAction = wrapAction(TextAttributeAction
				.createItalicsAction(editor));
		underlineAction = wrapAction(TextAttributeAction
				.createUnderlinedAction(editor));
		leftAction = wrapAction(AlignmentAction
				.createLeftAlignAction(editor));
		centerAction = wrapAction(AlignmentAction
				.createCenterAlignAction(editor));
		rightAction = wrapAction(AlignmentAction
				.createRightAlignAction(editor));
		identAction = wrapAction(CommandAction.createIndentAction(editor));
		outdentAction = wrapAction(CommandAction
				.createOutdentAction(editor));
		orderedListAction = wrapAction(CommandAction
				.createOrderedListAction(editor));
		unorderedListAction = wrapAction(CommandAction
				.createUnorderedListAction(editor));
		backgroundColorAction = wrapAction(ColorAction.createBGColorAction(editor));
		textColorAction = wrapAction(ColorAction.createTextColorAction(editor));
		// refreshAction is deliberately not wrapped, so enable never overrides it and it stays
		// usable while the designer is out of sync; the synchronization listener updates it
		// directly.
		refreshAction = new RefreshSyncAction(webdesigner
				.getDesignEditSystem());

		// Palette actions are built here too, so the toolbar and palette share one set of proxies.
		this.initPaletteActions();
	}

	/**
	 * Called from both initActions and createPaletteRoot, whichever comes first; the null check on
	 * formActions makes the second call a no-op, so no action is wrapped twice.
	 */
	private void initPaletteActions() {
		if (this.formActions == null) {
			this.formActions = new LinkedList();

			Collection tempActions = PaletteHelper.createFormActions(
					this.sourceEditor, this.webdesigner);
			Iterator formIt = tempActions.iterator();
			while (formIt.hasNext()) {
				IAction action = (IAction) formIt.next();
				this.formActions.add(wrapAction(action));
			}

			this.htmlActions = new LinkedList();

			Collection tempHtmlActions = PaletteHelper.createCommonHtmlActions(
					this.sourceEditor, this.webdesigner);
			Iterator htmlIt = tempHtmlActions.iterator();
			while (htmlIt.hasNext()) {
				IAction action = (IAction) htmlIt.next();
				this.htmlActions.add(wrapAction(action));
			}

			this.strutsBasicActions = new LinkedList();

			Collection tempStrutsBasicActions = PaletteHelper
					.createStrutsBasicActions(this.sourceEditor,
							this.webdesigner);
			Iterator strutsBasicIt = tempStrutsBasicActions.iterator();
			while (strutsBasicIt.hasNext()) {
				IAction action = (IAction) strutsBasicIt.next();
				this.strutsBasicActions.add(wrapAction(action));
			}

			this.strutsFormActions = new LinkedList();

			Collection tempStrutsFormActions = PaletteHelper
					.createStrutsFormActions(this.sourceEditor,
							this.webdesigner);
			Iterator strutsFormIt = tempStrutsFormActions.iterator();
			while (strutsFormIt.hasNext()) {
				IAction action = (IAction) strutsFormIt.next();
				this.strutsFormActions.add(wrapAction(action));
			}

			// Each JSF component action is wrapped like the others, so it also falls under
			// enable's override and the selection-driven refresh.
			this.jsfFormActions = new LinkedList();

			Collection tempJsfInputActions = JSFElementActions
					.getJSFFormComponents(this.webdesigner);
			Iterator jsfFormIt = tempJsfInputActions.iterator();
			while (jsfFormIt.hasNext()) {
				IAction action = (IAction) jsfFormIt.next();
				this.jsfFormActions.add(wrapAction(action));
			}

			this.jsfBasicActions = new LinkedList();

			Collection tempJsfContainer = JSFElementActions
					.getJSFBasicComponents(this.webdesigner);
			Iterator jsfBasicIt = tempJsfContainer.iterator();
			while (jsfBasicIt.hasNext()) {
				IAction action = (IAction) jsfBasicIt.next();
				this.jsfBasicActions.add(wrapAction(action));
			}
		}
	}

	/**
	 * Check to see if the given activity is enabled from the capability
	 * perspective
	 * 
	 * @param capability
	 *            the capability to consider
	 * 
	 * @return true if the given activity ID is enabled
	 */
	private static boolean isCapabilityEnabled(String capability) {
		// Tests membership of the capability ID in the workbench activity manager's set of enabled
		// activity IDs; an unknown ID just yields false.
		return Util.getWorkbench().getActivitySupport().getActivityManager()
				.getEnabledActivityIds().contains(capability);
	}

	public final PaletteRoot createPaletteRoot(StructuredTextEditor editor,
			WebDesigner3 designer) {

		// Ensures the palette collections exist even if the palette is built before the toolbars.
		this.initPaletteActions();

		PaletteRoot root = new PaletteRoot();

		// add common HTML actions
		PaletteDrawer commonHtml = new PaletteDrawer(
				Messages.EmbeddedToolfolderManager_palette_html_basic);

		Iterator htmlIt = this.htmlActions.iterator();
		while (htmlIt.hasNext()) {
			IAction element = (IAction) htmlIt.next();
			commonHtml.add(new ActionPaletteEntry(element));
		}

		// Every drawer starts closed, so the palette opens as a list of headings only.
		commonHtml.setInitialState(PaletteDrawer.INITIAL_STATE_CLOSED);
		root.add(commonHtml);

		// add HTML form elements
		PaletteDrawer drawer = new PaletteDrawer(
				Messages.EmbeddedToolfolderManager_palette_html_form);

		Iterator formIt = this.formActions.iterator();
		while (formIt.hasNext()) {
			IAction element = (IAction) formIt.next();
			drawer.add(new ActionPaletteEntry(element));
		}

		drawer.setInitialState(PaletteDrawer.INITIAL_STATE_CLOSED);
		root.add(drawer);

		// add struts and JSF specific actions
		if (this.webdesigner.isJSPFile()) {

			// Both Struts drawers depend on a single capability, so they appear or vanish
			// together.
			if (EmbeddedToolfolderManager
					.isCapabilityEnabled("com.privavik.eclipse.capability.standard.struts")) {
				PaletteDrawer strutsDrawer = new PaletteDrawer(
						Messages.EmbeddedToolfolderManager_palette_struts_basic);

				Iterator strutsBasicIt = this.strutsBasicActions.iterator();
				while (strutsBasicIt.hasNext()) {
					IAction element = (IAction) strutsBasicIt.next();
					strutsDrawer.add(new ActionPaletteEntry(element));
				}

				strutsDrawer.setInitialState(PaletteDrawer.INITIAL_STATE_CLOSED);
				root.add(strutsDrawer);

				strutsDrawer = new PaletteDrawer(
						Messages.EmbeddedToolfolderManager_palette_struts_form);

				Iterator strutsFormIt = this.strutsFormActions.iterator();
				while (strutsFormIt.hasNext()) {
					IAction element = (IAction) strutsFormIt.next();
					strutsDrawer.add(new ActionPaletteEntry(element));
				}

				strutsDrawer.setInitialState(PaletteDrawer.INITIAL_STATE_CLOSED);
				root.add(strutsDrawer);
			}

			if (EmbeddedToolfolderManager
					.isCapabilityEnabled("com.privavik.eclipse.capability.standard.jsf")
					&& this.jsfBasicActions != null) {
				PaletteDrawer jsfContainers = new PaletteDrawer(
						Messages.EmbeddedToolfolderManager_palette_jsf_basic);

				Iterator jsfBasicIt = this.jsfBasicActions.iterator();
				while (jsfBasicIt.hasNext()) {
					IAction element = (IAction) jsfBasicIt.next();
					jsfContainers.add(new ActionPaletteEntry(element));
				}

				jsfContainers.setInitialState(PaletteDrawer.INITIAL_STATE_CLOSED);
				root.add(jsfContainers);

				PaletteDrawer jsfOutputs = new PaletteDrawer(
						Messages.EmbeddedToolfolderManager_palette_jsf_form);

				Iterator jsfFormIt = this.jsfFormActions.iterator();
				while (jsfFormIt.hasNext()) {
					IAction element = (IAction) jsfFormIt.next();
					jsfOutputs.add(new ActionPaletteEntry(element));
				}

				jsfOutputs.setInitialState(PaletteDrawer.INITIAL_STATE_CLOSED);
				root.add(jsfOutputs);
			}
		}
		return root;
	}

	/**
	 * The effective state is the requested state AND source writability. For storage-backed input
	 * both the editor flag and the storage read-only flag count; for example en=true with a
	 * read-only storage yields false.
	 */
	private void enable(boolean en) {
		// actions stay disabled while the source is read-only
		StructuredTextEditor se = webdesigner.getSourceEditor();
		IEditorInput editorInput = se.getEditorInput();
		boolean sourceEditable = false;
		if (editorInput instanceof IStorageEditorInput) {
			try {
				boolean storageRo = ((IStorageEditorInput) editorInput)
						.getStorage().isReadOnly();
				sourceEditable = se.isEditorInputModifiable() && !storageRo;
			} catch (CoreException e) {
				// A CoreException leaves sourceEditable false, so a failure to read the storage
				// disables everything rather than enabling it.
				WebDesigner3Plugin.getDefault().log("", e);
			}
		} else
			sourceEditable = se.isEditorInputModifiable()
					&& !se.isEditorInputReadOnly();

		en = en && sourceEditable;
		
		// Overrides every proxy, which covers toolbar and palette actions alike, since both use
		// the same proxies.
		Iterator actionIt = this.actions.iterator();
		while (actionIt.hasNext()) {
			EditorActionProxy element = (EditorActionProxy) actionIt.next();
			element.setEnabledOverride(en);
		}

		// Only combo items are enabled here; IUpdate actions in this list are the raw actions
		// whose proxies were already handled above.
		Iterator refreshIt = this.refreshableActions.iterator();
		while (refreshIt.hasNext()) {
			Object item = refreshIt.next();
			if (item instanceof Webdesigner3ComboContributionItem) {
				Webdesigner3ComboContributionItem action = (Webdesigner3ComboContributionItem) item;
				action.setEnabled(en);
			}
		}
	}

	/**
	 * Called after each synchronized selection change so that combos and stateful actions reflect
	 * the format at the new caret position.
	 */
	protected void refreshActions() {
		Iterator it = refreshableActions.iterator();
		while (it.hasNext()) {
			IUpdate action = (IUpdate) it.next();
			action.update();
		}
	}

	/**
	 * Requires coolBarManager and the fields from initActions. Each group becomes its own flat
	 * toolbar, added in the order dropdowns, text style, alignment, colors, paragraph, then zoom.
	 */
	private void fillActions() {
		ToolBarManager dropdowns = new ToolBarManager(SWT.FLAT);
		dropdowns.add(this.blockFormat);
		dropdowns.add(this.fontFace);
		dropdowns.add(this.fontSize);
		coolBarManager.add(dropdowns);

		ToolBarManager text = new ToolBarManager(SWT.FLAT);
		text.add(this.boldAction);
		text.add(this.italicAction);
		text.add(this.underlineAction);
		coolBarManager.add(text);

		ToolBarManager align = new ToolBarManager(SWT.FLAT);
		align.add(this.leftAction);
		align.add(this.centerAction);
		align.add(this.rightAction);
		coolBarManager.add(align);

		ToolBarManager colors = new ToolBarManager(SWT.FLAT);
		colors.add(this.backgroundColorAction);
		colors.add(this.textColorAction);
		coolBarManager.add(colors);

		ToolBarManager paragraph = new ToolBarManager(SWT.FLAT);
		paragraph.add(this.identAction);
		paragraph.add(this.outdentAction);
		paragraph.add(this.orderedListAction);
		paragraph.add(this.unorderedListAction);
		coolBarManager.add(paragraph);

		ToolBarManager zoomBar = new ToolBarManager(SWT.FLAT);
		zoomBar.add(this.zoomCombo);
		coolBarManager.add(zoomBar);
	}

	/**
	 * Creates the toolbars on the given cool bar.
	 */
	public void createToolbars(CoolBarManager bar) {
		// initActions must precede the toolbar fill, because fillActions and the refresh toolbar
		// read the fields it assigns.
		this.initActions();
		coolBarManager = bar;

		// refresh toolbar
		ToolBarManager refresh = new ToolBarManager(SWT.FLAT);
		refresh.add(refreshAction);
		// Added before fillActions, so the refresh toolbar comes first in the cool bar's item
		// order.
		bar.add(refresh);

		fillActions();
		toolbars.add(coolBarManager);
		// Forces the cool bar to rebuild its controls now that all toolbars are in place.
		coolBarManager.update(true);
	}

	/**
	 * Create the coolbar for a given set of layout data options
	 * 
	 * @param pane
	 *            The composite instance to place the CoolBar on.
	 * @return CoolBarManager of a GridLayout'ed CoolBar.
	 */
	public CoolBarManager createToolbar(Composite pane) {
		// Creates the cool bar widget inside the given composite and stretches it horizontally;
		// GridData assumes the composite uses a GridLayout.
		CoolBarManager toolBar = new CoolBarManager(SWT.FLAT);
		CoolBar bar = toolBar.createControl(pane);
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return toolBar;
	}

	public void dispose() {
		// Disposes only the last cool bar given to createToolbars, so it requires createToolbars
		// to have been called.
		coolBarManager.dispose();
	}

	/**
	 * Enables all the synced actions.
	 */
	public void enableSyncedActions() {
		setActionsEnabled(true);
	}

	/**
	 * Disables all the synced actions.
	 */
	public void disableSyncedActions() {
		setActionsEnabled(false);
	}

	/**
	 * Sets the enabled state for all the synced actions in all toolbars.
	 * 
	 * @param theEnabled
	 *            The enabled state for all enabled actions.
	 */
	protected void setActionsEnabled(final boolean theEnabled) {
		// Only the top-level items of each registered cool bar are inspected; items that are
		// neither action items nor designer combos are left untouched.
		Iterator toolbarIt = this.toolbars.iterator();
		while (toolbarIt.hasNext()) {
			CoolBarManager toolbar = (CoolBarManager) toolbarIt.next();
			IContributionItem[] items = toolbar.getItems();
			for (int index = 0; index < items.length; index++) {
				if (isActionContributionItem(items[index])) {
					ActionContributionItem actionItem = (ActionContributionItem) items[index];
					// Action items are toggled through their action, while combos are toggled on
					// the SWT widget itself.
					actionItem.getAction().setEnabled(theEnabled);
				} else if (isWebdesignerComboContributionItem(items[index])) {
					Webdesigner3ComboContributionItem comboItem = (Webdesigner3ComboContributionItem) items[index];
					comboItem.getCombo().setEnabled(theEnabled);
				}
			}
		}
	}

	/**
	 * Typesafe check for the support of a object. If the object is of the
	 * correct type will return true.
	 * 
	 * @param theObj
	 *            The object to be checked.
	 * @return True if the object is of the <code>ActionContributionItem</code>
	 *         type.
	 */
	private boolean isActionContributionItem(Object theObj) {
		// check if we support the add contribution item
		if (theObj != null && theObj instanceof ActionContributionItem) {
			return true;
		}
		return false;
	}

	/**
	 * Typesafe check for the support of a object. If the object is of the
	 * correct type will return true.
	 * 
	 * @param theObj
	 *            The object to be checked.
	 * @return True if the object is of the
	 *         <code>Webdesigner3ComboContributionItem</code> type.
	 */
	private boolean isWebdesignerComboContributionItem(Object theObj) {
		// check if we support this custom combo item button
		if (theObj != null
				&& theObj instanceof Webdesigner3ComboContributionItem) {
			return true;
		}
		return false;
	}

	/**
	 * Acts only while designer and source are synchronized; the cast to ITextSelection relies on
	 * the event coming from the source text viewer.
	 */
	private final class SelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			if (webdesigner.isSynchronized()) {
				ITextSelection textSelection = (ITextSelection) event
						.getSelection();
				// The body check runs before refreshActions, so combos update after the enabled
				// state is settled.
				checkSelectedElements(textSelection.getOffset(),
						textSelection.getLength());
				refreshActions();
			}
		}
	}

	/**
	 * Determines if body tag is part of selection
	 * 
	 * @param start
	 *            Start offset
	 * @param length
	 *            Selection length
	 */
	private void checkSelectedElements(int start, int length) {
		// Outside designer mode, enablement depends on whether the selection lies in the body. For
		// example, a selection starting in the title and ending in a paragraph has startBody
		// false, so the else branch decides.
		if (!webdesigner.isInDesignerMode()) {
			IDOMModel model = webdesigner.getSrcEditSystem().getSourceModel();

			IndexedRegion titem = model.getIndexedRegion(start);
			boolean startBody = false;
			if (titem instanceof Node)
				startBody = isInBody((Node) titem);
			// start + length is the selection end. When it falls in the same region as the start,
			// the earlier result is reused instead of walking the tree again.
			IndexedRegion titem2 = model.getIndexedRegion(start + length);
			boolean endBody = false;
			if (titem2 == titem)
				endBody = startBody;
			else if (titem2 instanceof Node)
				endBody = isInBody((Node) titem2);

			// The synchronization state is checked first. When not both ends are in the body, the
			// tools stay enabled only if the document has no body element at all, as in a page
			// fragment.
			if (!webdesigner.isSynchronized())
				enable(false);
			else if (startBody && endBody)
				enable(true);
			else
				enable(!WebDesigner3Util.nodeExistsInSubtree(model.getDocument()
						.getDocumentElement(), "body")); //$NON-NLS-1$
		} else
			enable(true);
	}

	/**
	 * Checks for inbody condition.
	 * 
	 * @param node
	 *            Node to check.
	 */
	private boolean isInBody(Node node) {
		// Walks up the parent chain comparing names without regard to case; for example a td
		// inside table inside body returns true after three steps, and reaching the document root,
		// whose parent is null, returns false.
		String nodeName = node.getNodeName();
		if (nodeName.equalsIgnoreCase("body")) //$NON-NLS-1$
			return true;
		else {
			Node parentNode = node.getParentNode();
			if (parentNode == null)
				return false;
			else
				return isInBody(parentNode);
		}
	}
}
