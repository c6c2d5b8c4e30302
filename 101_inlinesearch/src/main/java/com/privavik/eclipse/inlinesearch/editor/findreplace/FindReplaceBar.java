/*
 * Shows an inline find/replace panel that slides down over the top-right corner of a text editor
 * and drives searching and replacing through the editor's IFindReplaceTarget. The constructor
 * registers editor listeners and loads options and history from dialog settings. createSearchBar
 * then builds the widgets once, and _open and _close show or hide the panel, adding and later
 * removing the selection, document, key and handler registrations. Edits to the find text schedule
 * a debounced UI job that rebuilds the occurrence annotations through FindOccurences and refreshes
 * the hit count. The shared fields blockRegion (search scope), searchResults (current matches) and
 * findReplacePosition (replace start) tie these paths together, so createSearchBar must run before
 * _open.
 */
package com.privavik.eclipse.inlinesearch.editor.findreplace;

import com.privavik.eclipse.core.ui.util.PartListenerAdapter;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.inlinesearch.core.InlineSearchManager;
import com.privavik.eclipse.inlinesearch.core.InlineSearchPlugin;
import com.privavik.eclipse.inlinesearch.core.TextEditorUtil;
import com.privavik.eclipse.inlinesearch.monitor.InlineSearchUsageMetricsProvider;
import com.privavik.eclipse.webicons.IconColor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.animation.AnimationRunner;
import org.eclipse.nebula.animation.effects.MoveControlEffect;
import org.eclipse.nebula.animation.effects.ResizeEffect;
import org.eclipse.nebula.animation.movement.IMovement;
import org.eclipse.nebula.animation.movement.LinearInOut;
import org.eclipse.search.internal.core.text.PatternConstructor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.texteditor.TextEditorPlugin;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.swt.IFocusService;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IEditorStatusLine;
import org.eclipse.ui.texteditor.IFindReplaceTargetExtension2;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("unused")
public class FindReplaceBar {
	
	/**
	 * Paints a one-pixel gray frame around a composite; the frame is fully opaque only when
	 * changeBorderOnFocus is set and the bar has focus, otherwise it is drawn at alpha 80 of 255.
	 */
	private final class BorderPainter implements PaintListener {
		
		/**
		 * Only the outer container's painter is built with true, so only that frame reacts to
		 * focus; the inner field frames always stay faint.
		 */
		private boolean changeBorderOnFocus = false;		
		
		/**
		 * Filled lazily on first paint with the display's system gray, which the display owns, so
		 * it is not disposed here.
		 */
		Color borderColor;
		Color focusBoderColor;
		
		public BorderPainter() {			
		}
		
		public BorderPainter(boolean changeBorderOnFocus) {
			this.changeBorderOnFocus = changeBorderOnFocus;			
		}
		
		@Override
		public void paintControl(PaintEvent e) {
			Composite comp = (Composite) e.widget;
			if (borderColor == null){
				borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);				
			}
			if (changeBorderOnFocus && isFocused) {
				e.gc.setAlpha(255);	
			} else {
				e.gc.setAlpha(80);	
			}						
			e.gc.setForeground(borderColor);
			// SWT's drawRectangle covers width+1 by height+1 pixels, so subtracting one keeps the
			// frame inside the control; a 200x30 composite gets a frame from (0,0) to (199,29).
			e.gc.drawRectangle(0, 0, comp.getSize().x-1, comp.getSize().y-1);			
		}

	}

	private static final String INLINE_SEARCH_HELP_URL = "https://docs.example/power-ups/using-inline-search/";

	/**
	 * Key under which createSearchBar stores this bar on the editor composite, so findInstance can
	 * recover the bar from that composite later.
	 */
	public final static String FINDREPLACEBAR_TAG = "findreplacebar";
	public final static String FIND_ANNOTATION_ID = "com.privavik.eclipse.text.find";
	public final static String FIND_BLOCK_ANNOTATION_ID = "com.privavik.eclipse.text.find.block";
	
	/**
	 * Data key for the ControlDecoration attached to each text field; updateError looks it up and
	 * does nothing for a field that has none.
	 */
	private static final String ERROR_DEC = "ERROR_DEC";

	/**
	 * Duration in milliseconds for every slide and resize effect in this class.
	 */
	private static int ANIMATION_DURATION = 175;

	/**
	 * writeHistory caps each stored history at HISTORY_SIZE + 3, which is 8 entries.
	 */
	private final static int HISTORY_SIZE = 5;

	/**
	 * Returns whatever createSearchBar stored on the composite, or null when no bar was created on
	 * it.
	 */
	public static FindReplaceBar findInstance(Composite composite) {
		return (FindReplaceBar) composite.getData(FINDREPLACEBAR_TAG);
	}	

	private AbstractTextEditor textEditor;
	private StyledText styledText;

	/**
	 * All find and replace calls go through this target; when it is null, findNext returns false
	 * and isEditable returns false.
	 */
	private IFindReplaceTarget fTarget;
	private KeyListener escToCloseKeyListener;
	private Composite searchBarContainer;
	private TextSearchControl searchControl;
	private Text fFindField;
	private ModifyListener fFindModifyListener;
	private ImageHyperlink fwdSearchToolItem;
	private ImageHyperlink backSearchToolItem;	
	/**
	 * Mirrors the persisted preference; toggleReplaceBarVisibility writes every change back
	 * through InlineSearchManager.
	 */
	private boolean replaceBarVisible;
	private Label expandCollapseButton;
	private Image collapseReplaceBarImg;
	private Image expandReplaceBarImg;
	private Composite replaceBar;
	private Composite replaceBar2;
	private TextSearchControl replaceControl;

	private ImageHyperlink replaceFindToolItem;
	private ImageHyperlink replaceAllToolItem;

	private Text fReplaceField;	
	private boolean fIsTargetSupportingRegEx;
	/**
	 * The hyperlinks created in createControl, disposed explicitly in dispose().
	 */
	private List<ImageHyperlink> linksToDispose = new ArrayList<>();
	private IDialogSettings fDialogSettings;
	/**
	 * Start offset for performReplace: searchSelectionChanged sets it to the target's selection
	 * start when the selection is a known occurrence, and to -1 otherwise.
	 */
	private int findReplacePosition;
	private IDocument fDocument;
	private IAnnotationModelExtension fAnnotationModel;
	private Label hitCountLabel;
	/**
	 * Occurrences of the last highlight pass; its annotations are the ones removed on the next
	 * rebuild and by clearAnnotations.
	 */
	private FindOccurences searchResults;
	/**
	 * Newest entry first: readConfiguration fills it, writeConfiguration pushes the current text
	 * to index 0, and initFindStringFromSelection prefills the field from index 0.
	 */
	private List<String> fFindHistory;
	private List<String> fReplaceHistory;
	/**
	 * The three init flags hold the option states loaded from settings; the is*Search getters fall
	 * back to them when the buttons are missing or disposed.
	 */
	private boolean fCaseInit;
	private boolean fWholeWordInit;
	private boolean fIsRegExInit;
	/**
	 * Registered only while the bar is open, so the hit count follows caret and selection moves.
	 */
	private ISelectionChangedListener selectionListener = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			searchSelectionChanged();
		}
	};
	
	/**
	 * Every document edit reschedules highlighting without moving the selection, so typing in the
	 * editor keeps the match count current.
	 */
	private IDocumentListener documentListener = new IDocumentListener() {
		
		@Override
		public void documentChanged(DocumentEvent event) {
			highlightAllOccurances(false);
		}
		
		@Override
		public void documentAboutToBeChanged(DocumentEvent event) {
		}
	};

	/**
	 * Closes the bar when the editor itself, or a part that adapts to this editor, loses
	 * activation.
	 */
	private IPartListener2 editorDeactivationListener = new PartListenerAdapter() {
		public void partDeactivated(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(false);
			boolean found = 
				part == textEditor || 
				part.getAdapter(ITextEditor.class) == textEditor; 
			if (found)
				_close();
		};
	};	
	
	/**
	 * Replaces the default Tab order with a fixed cycle over tabStops and maps Enter and Escape to
	 * bar actions.
	 */
	private TraverseListener traverseListener = new TraverseListener() {
		
		@Override
		public void keyTraversed(TraverseEvent e) {
			if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
				// Tabbing out of the find field opens the replace bar first, so the replace field
				// that follows it in the cycle is visible and focusable.
				if (e.widget == fFindField) {
					if (!replaceBarVisible)
						toggleReplaceBarVisibility();
				}				
				if (tabStops != null) {
					// Steps forward with wrap-around, skipping disabled or hidden controls; from
					// closeSearchBtn at index 10 the index becomes 11 and wraps to 0, the find
					// field, and a widget not in the list (index -1) also lands on 0.
					int index = tabStops.indexOf(e.widget);
					do {
						index++;
						if (index >= tabStops.size())
							index = 0;
					} while (!isFocusable(tabStops.get(index)));
					tabStops.get(index).setFocus();
				}
				// Cancels the default traversal so focus only moves through the custom cycle.
				e.doit = false;
			}
			if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				if (tabStops != null) {
					// Steps backward with the same skipping; index 0 wraps to the last control,
					// and an unknown widget goes from -1 to -2 and then to the last control.
					int index = tabStops.indexOf(e.widget);
					do {
						index--;
						if (index < 0)
							index = tabStops.size() - 1;
					} while (!isFocusable(tabStops.get(index)));
					tabStops.get(index).setFocus();
				}
				e.doit = false;
			}
			// Enter in the find field searches forward, Enter in the replace field replaces and
			// moves on; doit is cleared so the key does not reach anything else.
			if (e.detail == SWT.TRAVERSE_RETURN) {
				if (e.widget == fFindField)
					findNext();
				else if (e.widget == fReplaceField)
					performReplaceAndFind();
				e.doit = false;
			}
			// Escape closes the bar; because _close returns early when already closed, the key
			// listener closing it as well does no harm.
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				_close();
			}
		}
		
		private boolean isFocusable(Control control) {
			if (control.isEnabled() && control.isVisible()) {
				return true;
			}
			return false;
		}
	};	
	

	/**
	 * Installed on the parent by _open to keep the bar pinned to the right edge as the editor
	 * resizes; the slide-out runnable in _close removes it.
	 */
	private ControlAdapter resizeListener;

	private Composite searchToolBar2;

	private IContextActivation activation;

	private IHandlerService handlerService;

	private IContextService contextService;

	private IFocusService focusService;

	/**
	 * Guards _open and _close so each runs its registrations once per open/close cycle.
	 */
	private boolean opened = false;

	/**
	 * Handler activations made by enableKeyBindings, deactivated together and cleared by
	 * disableKeyBindings.
	 */
	private List<IHandlerActivation> handlerActivations = new ArrayList<IHandlerActivation>();

	/**
	 * A single job instance, so repeated scheduling cancels and replaces the pending run instead
	 * of queuing several.
	 */
	private HighlightOccurencesJob occurencesHighlightJob = new HighlightOccurencesJob();

	/**
	 * Search scope built from a multi-line selection and widened to whole lines; null means the
	 * whole document is searched.
	 */
	private Position blockRegion;

	/**
	 * Highlight color for the scoped block, computed in the constructor.
	 */
	private Color blockColor;

	private ImageHyperlink blockIndicator;

	private GridData blockIndicatorGD;

	private StatefulImageHyperlink caseSensitiveBtn;

	private StatefulImageHyperlink wholeWordToolBtn;

	private StatefulImageHyperlink regexToolBtn;

	private EnhancedImageHyperlink closeSearchBtn;

	/**
	 * Order of the Tab cycle, filled at the end of createControl; traverseListener skips cycling
	 * while this is still null.
	 */
	private List<Control> tabStops;

	/**
	 * Set by the shared focus listener; read by BorderPainter for the frame opacity and by
	 * setButtonsEnablement when moving focus.
	 */
	protected boolean isFocused;

	/**
	 * Brings the replace bar in line with the stored preference by toggling, which also animates
	 * the size change.
	 */
	public void setReplaceBarState() {
		boolean visibleStateFromPrefs = InlineSearchManager
				.isReplacebarVisible();
		if (visibleStateFromPrefs != replaceBarVisible) {
			toggleReplaceBarVisibility();
		}
	}

	/**
	 * Uses Display.getCurrent() to create colors, so construction is expected on the UI thread.
	 */
	public FindReplaceBar(AbstractTextEditor textEditor) {
		this.textEditor = textEditor;
		this.replaceBarVisible = InlineSearchManager.isReplacebarVisible();
		
		textEditor.addPropertyListener(new IPropertyListener() {
			public void propertyChanged(Object source, int propId) {
				if (propId == IEditorPart.PROP_INPUT) {
					// User switched or refreshed the content. Get a new
					// document model.
					refreshDocumentModel();
				}
			}
		});		
		
		// Removed again in dispose().
		textEditor.getSite().getPage().addPartListener(editorDeactivationListener);

		this.handlerService = textEditor.getSite()
				.getService(IHandlerService.class);

		this.contextService = textEditor.getSite()
				.getService(IContextService.class);

		this.focusService = textEditor.getSite().getService(
				IFocusService.class);

		// regex support is recorded later by updateFindTarget, which createControl calls with this
		// target.
		this.fTarget = TextEditorUtil.getIFindReplaceTarget(textEditor);

		this.fFindHistory= new ArrayList<>(4);
		this.fReplaceHistory= new ArrayList<>(4);
		
		// Runs after the history lists are allocated, because readConfiguration fills them in
		// place.
		readConfiguration();

		// Attached to the editor's StyledText while the bar is open, so Escape typed in the editor
		// itself closes the bar.
		this.escToCloseKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				switch (event.keyCode) {
				case SWT.ESC:
					_close();
					break;
				}
			};
		};

		try {
			IEclipsePreferences node = InstanceScope.INSTANCE
					.getNode("org.eclipse.ui.editors");
			String editorBackground = node.get(
					"AbstractTextEditor.Color.Background", null);
			String lineColor = node.get("currentLineColor", null);
			// A missing preference raises an exception so that, like any parse failure, it reaches
			// the fallback color below.
			if (editorBackground == null || lineColor == null) {
				throw new CoreException(new Status(IStatus.INFO,
						"com.privavik.eclipse.inlinesearch",
						"Could not detect the editor background."));
			}
			Color backgroundColor = color(editorBackground);
			Color currentLineColor = color(lineColor);
			
			blockColor = new Color(Display.getCurrent(),			
					(backgroundColor.getRed()*2 + currentLineColor.getRed())/3,
					(backgroundColor.getGreen()*2 + currentLineColor.getGreen())/3,
					(backgroundColor.getBlue()*2 + currentLineColor.getBlue())/3
			);
		} catch (Exception e) {
			InlineSearchPlugin.getDefault().log(
					new Status(IStatus.INFO, "com.privavik.eclipse.inlinesearch",
							"Falling back to default background", e));
			blockColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
		}
	}

	/**
	 * Parses an "r,g,b" preference value; too few parts or non-numeric parts throw, and the
	 * constructor catches that and falls back to a system color.
	 */
	private Color color(String color) {
		String[] s = color.split(",");
		return new Color(Display.getCurrent(), Integer.parseInt(s[0]),
				Integer.parseInt(s[1]), Integer.parseInt(s[2]));
	}

	/**
	 * Creates a hidden error marker at the top-left of the control using the standard error image;
	 * updateError shows and hides it.
	 */
	private ControlDecoration createErrorDecorator(Control control) {
		ControlDecoration controlDecoration = new ControlDecoration(control,
				SWT.LEFT | SWT.TOP);
		controlDecoration.setDescriptionText(""); //$NON-NLS-1$

		FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);

		controlDecoration.setImage(fieldDecoration.getImage());

		controlDecoration.hide();
		return controlDecoration;
	}
	
	/**
	 * Editing requires both the editor and the target to be editable; a null target counts as not
	 * editable.
	 */
	private boolean isEditable() {
		boolean isEditable= fTarget == null ? false : fTarget.isEditable();
		if (textEditor.isEditable() && isEditable)
			return true;
		return false;
	}	

	/**
	 * Records whether regex search is possible, which basicFind and
	 * isRegExSearchAvailableAndChecked consult, and starts a find session on targets that support
	 * one.
	 */
	private void updateFindTarget(IFindReplaceTarget target) {
		this.fTarget = target;
		fIsTargetSupportingRegEx= fTarget instanceof IFindReplaceTargetExtension3;
		if (fTarget instanceof IFindReplaceTargetExtension)
			((IFindReplaceTargetExtension) fTarget).beginSession();		
	}	
	
	/**
	 * Returns null when the editor's selection is not a text selection.
	 */
	private TextSelection getSelection() {
		ISelection sel = textEditor.getSelectionProvider().getSelection();
		return sel instanceof TextSelection ? (TextSelection) sel : null;
	}	
	
	/**
	 * Chooses the find text and search scope from the editor selection. Inside the current block
	 * on one line it only refreshes and selects the field text; a single-line or empty selection
	 * drops a block it has left and takes its first line or the newest history entry; a multi-line
	 * selection becomes the block scope.
	 */
	protected void initFindStringFromSelection() {
		TextSelection sel = getSelection();
		// Remembers whether the block indicator was hidden, so the panel is resized only when that
		// state actually changes.
		boolean blockIndicatorExcludeBefore = blockIndicatorGD.exclude;
		if (opened
				&& blockRegion != null
				&& sel.getStartLine() == sel.getEndLine()
				&& blockRegion.includes(sel.getOffset())
				&& blockRegion.includes(sel.getOffset() + sel.getLength())) {
			
			// cursor or selection resides inside the current block
			
			// update search value to sel if it available
			if (sel.getText() != null && !sel.getText().isEmpty()) {
				fFindField.setText(sel.getText());
			}			
			// select text in the find field
			String text = fFindField.getText();
			fFindField.setSelection(0, text.length());
			return;
		}

		// The modify listener is detached while the text is set programmatically, so these updates
		// don't each schedule a highlight that moves the selection; every exit below re-adds it.
		fFindField.removeModifyListener(fFindModifyListener);

		if (sel.isEmpty() || sel.getStartLine() == sel.getEndLine()) {
			// single line or empty selection: drop a block the selection left,
			// then search for the first selected line or the latest history entry
			if (!sel.isEmpty() && sel.getStartLine() != sel.getEndLine()
					|| blockRegion != null
					&& !blockRegion.includes(sel.getOffset()) 
					&& !blockRegion.includes(sel.getOffset() + sel.getLength())) {
				blockRegion = null;
			}
			String fullSelection = sel != null ? sel.getText() : "";
			if (fullSelection == null) {
				fullSelection = "";
			}
			boolean isRegEx = false;
			if (fullSelection.length() > 0) {
				// Only the first line of the selection becomes the pattern; "foo\nbar" gives
				// "foo".
				String firstLine = getFirstLine(fullSelection);
				String pattern = isRegEx ? FindReplaceDocumentAdapter
						.escapeForRegExPattern(fullSelection) : firstLine;
				// If the field already holds this text, nothing else is refreshed and the method
				// returns after restoring the listener.
				if (fFindField.getText().equals(pattern)) {
					fFindField.addModifyListener(fFindModifyListener);
					return;
				}
				fFindField.setText(pattern);
			} else if ("".equals(fFindField.getText())) {	
				if (fFindHistory.size() > 0) {
					fFindField.setText(fFindHistory.get(0));	
				} else {
					fFindField.setText("");
				}				
			}
		} else {			
			// A selection spanning lines becomes the scope, and the find text is kept, or
			// prefilled from history when empty.
			blockRegion = new Position(sel.getOffset(), sel.getLength());
			if ("".equals(fFindField.getText())) {	
				if (fFindHistory.size() > 0) {
					fFindField.setText(fFindHistory.get(0));	
				} else {
					fFindField.setText("");
				}					
			}			
		}

		// Picks up the current document and annotation model before the scope is computed against
		// the document.
		refreshDocumentModel();
		
		if (fTarget instanceof IFindReplaceTargetExtension) {
			IFindReplaceTargetExtension fre = (IFindReplaceTargetExtension) fTarget;
			Region region = null;
			if (blockRegion != null) {
				// Widens the block to whole lines including the last line's delimiter; with lines
				// "abc\n" (0-3), "defg\n" (4-8), a selection at offset 2 of length 5 yields
				// Position(0, 9). Using length - 1 keeps a selection ending exactly at a line
				// start from pulling in the next line.
				try {
					int startLine = fDocument.getLineOfOffset(blockRegion
							.getOffset());
					int lineStartOffset = fDocument.getLineOffset(startLine);

					int endLine = fDocument.getLineOfOffset(blockRegion.getOffset()
							+ blockRegion.length - 1);
					int lineEndOffset = fDocument.getLineOffset(endLine)
							+ fDocument.getLineLength(endLine) - 1;

					blockRegion = new Position(lineStartOffset, lineEndOffset
							- lineStartOffset + 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				region = new Region(blockRegion.offset, blockRegion.length);
				blockIndicator.setVisible(true);
				blockIndicatorGD.exclude = false;
			}
			// A null region clears any scope left from an earlier block.
			fre.setScope(region);
			fre.setScopeHighlightColor(blockColor);
		} else {
			// Without the scope extension the target cannot restrict the search, so the block is
			// dropped.
			blockRegion = null;
		}
		
		// Selects the whole field text so the user can type over it.
		fFindField.setSelection(new Point(0, fFindField.getText().length()));
		fFindField.addModifyListener(fFindModifyListener);

		if (blockRegion == null && !blockIndicatorGD.exclude) {
			blockIndicator.setVisible(false);
			blockIndicatorGD.exclude = true;
		}

		// Resizes only while open, since a closed bar is sized again by _open.
		if (opened && blockIndicatorExcludeBefore != blockIndicatorGD.exclude) {
			_resizeIfNeeded();
		}
		
		updateEnablement();
	}

	public Position getBlockRegion() {
		return blockRegion;
	}

	/**
	 * Builds the bar on the editor composite and tags the composite for findInstance. Disposing
	 * that composite calls dispose(). The error decorators are attached to the fields' parent
	 * composites after the fields exist.
	 */
	public void createSearchBar() {

		Composite parent = TextEditorUtil.getEditorComposite(textEditor);
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});

		// Shared by all controls; it redraws the container so BorderPainter can switch the frame
		// opacity.
		FocusListener commonFocusListener = new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {	
				isFocused = false;					
				if (searchBarContainer != null && searchBarContainer.isVisible())
					searchBarContainer.redraw();	
			}
			
			@Override
			public void focusGained(FocusEvent e) {				
				isFocused = true;
				if (searchBarContainer != null && searchBarContainer.isVisible()) 
					searchBarContainer.redraw();				
			}
		};		
		
		searchBarContainer = createControl(parent, commonFocusListener);	
		
		parent.setData(FINDREPLACEBAR_TAG, this);

		updateEnablement();

		fFindField.setData(ERROR_DEC,
				createErrorDecorator(fFindField.getParent()));

		fReplaceField.setData(ERROR_DEC,
				createErrorDecorator(fReplaceField.getParent()));	
	}

	/**
	 * Builds a three-column grid: the expand button spans two rows, the search field with its
	 * option buttons and the hit count with navigation fill the first row, and the replace field
	 * and replace buttons fill the second.
	 */
	public Composite createControl(Composite parent, FocusListener commonFocusListener) {

		GridLayoutFactory layoutFactory = GridLayoutFactory.swtDefaults()
				.margins(0, 0).spacing(0, 5).extendedMargins(4, 2, 4, 4)
				.numColumns(3);

		// Looked up here because _open and _close attach the Escape listener to it.
		styledText = TextEditorUtil.findStyledText(parent);

		int style = 0;
		Composite searchBarContainer = new Composite(parent, style);
		searchBarContainer.addPaintListener(new BorderPainter(true));
		searchBarContainer.setData("org.eclipse.e4.ui.css.CssClassName",
				"InlineSearch");
		
		layoutFactory.applyTo(searchBarContainer);
		GridData layoutData = new GridData(SWT.DEFAULT, SWT.DEFAULT, false,
				false, 1, 1);
		layoutData.verticalIndent = 0;
		// Excluded from the parent's layout because _open positions and sizes the container
		// itself.
		layoutData.exclude = true;
		searchBarContainer.setLayoutData(layoutData);

		collapseReplaceBarImg = getImage("materialdesign:chevron-up");
		expandReplaceBarImg = getImage("materialdesign:chevron-down");
	
		expandCollapseButton = new Label(searchBarContainer, SWT.NONE);
		expandCollapseButton.addFocusListener(commonFocusListener);
		expandCollapseButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
				true, false, 1, 2));
		expandCollapseButton.setImage(expandReplaceBarImg);
		expandCollapseButton.setToolTipText("Toggle Replace Mode");
		expandCollapseButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {			
				toggleReplaceBarVisibility();
			};
		});

		Composite searchBar = new Composite(searchBarContainer, style);
		searchBar.addPaintListener(new BorderPainter());
		layoutFactory.numColumns(4).spacing(0, 0).extendedMargins(1, 1, 1, 1).applyTo(
				searchBar);
		searchBar.setData("org.eclipse.e4.ui.css.CssClassName", "SearchControl");
		searchControl = new TextSearchControl(searchBar, this);
		layoutData = new GridData(SWT.BEGINNING, SWT.DEFAULT, false, false);
		layoutData.verticalIndent = 0;
		layoutData.horizontalIndent = 5;
		searchBar.setLayoutData(layoutData);
		
		fFindField = searchControl.getSearchTextControl();
		fFindField.setMessage("Search for");
		fFindField.addFocusListener(commonFocusListener);

		// Sizes the field for about 25 average characters; with a 7-pixel average width and
		// 15-pixel font height that is 175 by 17 pixels.
		int columns= 25;
		GC gc= new GC(fFindField);			
		FontMetrics fm= gc.getFontMetrics();			
		int width= columns * fm.getAverageCharWidth();			
		int textFieldMinHeight = fm.getHeight() + 2;	
		gc.dispose();			

		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		layoutData.verticalIndent = 0;
		layoutData.horizontalIndent = 0;
		layoutData.heightHint = textFieldMinHeight;	
		layoutData.widthHint = width;
		fFindField.setLayoutData(layoutData);

		caseSensitiveBtn = new StatefulImageHyperlink(searchBar, SWT.CHECK,
				"flatgenuitec:case-sensitive",
				IconColor.blue, IconColor.green, IconColor.gray, 12, 12);
		linksToDispose.add(caseSensitiveBtn);
		caseSensitiveBtn.setToolTipText("&Case sensitive search");
		caseSensitiveBtn.setChecked(fCaseInit);
		caseSensitiveBtn.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				caseSensitiveOptionChanged();
			}
		});
		
		GridDataFactory.swtDefaults().indent(4, 0)
				.align(SWT.CENTER, SWT.CENTER)
				.applyTo(caseSensitiveBtn);
		
		caseSensitiveBtn.addFocusListener(commonFocusListener);
		caseSensitiveBtn.addTraverseListener(traverseListener);

		// Shared by the find and replace fields: arrow keys move between matches, Ctrl+K and
		// Ctrl+Shift+K do the same, Escape closes, and Ctrl (Alt on macOS) with Backspace or
		// Delete removes a word.
		KeyListener keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				switch (event.keyCode) {
				case SWT.ARROW_UP:
					findPrev();
					event.doit = false;
					break;
				case SWT.ARROW_DOWN:
					findNext();
					event.doit = false;
					break;

				case SWT.BS:
					// Comparing the masked state for equality means only that single modifier may
					// be held.
					if ((event.stateMask & SWT.MODIFIER_MASK) == getMaskByPlatform()) {
						Text text = (Text) event.widget;
						doRemovePrevWord(text);
						event.doit = false;
					}
					break;
					
				case SWT.DEL:
					if ((event.stateMask & SWT.MODIFIER_MASK) == getMaskByPlatform()) {
						Text text = (Text) event.widget;
						doRemoveNextWord(text);
						event.doit = false;
					}
					break;	

				case SWT.ESC:
					_close();
					break;
					
				case 'k': 
					if ((event.stateMask & SWT.MODIFIER_MASK) == (SWT.CTRL)) {
						findNext();
						event.doit = false;
					} else if ((event.stateMask & SWT.MODIFIER_MASK) == (SWT.CTRL
							| SWT.SHIFT)) {
						findPrev();
						event.doit = false;
					}
					break;
					
				default:
					break;
				}
			}
			
			private int getMaskByPlatform() {
				return "macosx".equals(Platform.getOS()) ? SWT.ALT : SWT.CTRL;
			}			
			
			// Deletes back to the previous space; "foo bar baz" with the caret at 11 becomes "foo
			// bar " with the caret at 8, and a caret just after a space skips that space, so "foo
			// bar " at 8 becomes "foo " at 4. With no earlier space, everything before the caret
			// goes.
			private void doRemovePrevWord(Text text) {
				String value = text.getText();
				if (value.isEmpty()) {
					text.setText("");
					return;
				}
				
				StringBuilder result = new StringBuilder();
				int caretPos = text.getCaretPosition();
				int spacePos = value.lastIndexOf(' ', caretPos - 1);
				spacePos = spacePos >= 0 && spacePos + 1 == caretPos ?
						value.lastIndexOf(' ', spacePos - 1)
						: spacePos;
				
				if (spacePos < 0) {
					result.append(value.substring(caretPos));
				} else {
					result.append(value.substring(0, spacePos + 1));
					result.append(value.substring(caretPos, value.length()));
				}
				
				text.setText(result.toString());				
				text.setSelection(spacePos < 0 ? 0 : spacePos + 1);
			}
			
			// Deletes from the caret through the next space; "foo bar baz" with the caret at 4
			// becomes "foo baz" with the caret still at 4, and with no later space the text is cut
			// at the caret.
			private void doRemoveNextWord(Text text) {
				String value = text.getText();
				if (value.isEmpty()) {
					text.setText("");
					return;
				}
				
				StringBuilder result = new StringBuilder();
				int caretPos = text.getCaretPosition();
				int spacePos = value.indexOf(' ', caretPos);
				
				if (spacePos > 0) {
					result.append(value.substring(0, caretPos));
					result.append(value.substring(spacePos + 1, value.length()));
				} else {
					result.append(value.substring(0, caretPos));
				}
				
				text.setText(result.toString());
				text.setSelection(caretPos);
			}		
			
		};
		
		fFindField.addKeyListener(keyListener);
		fFindField.addTraverseListener(traverseListener);

		// Whole-word and regex options exclude each other; see wholeWordOptionChanged and
		// regexOptionChanged.
		wholeWordToolBtn = new StatefulImageHyperlink(searchBar, SWT.CHECK,
				"flatgenuitec:match-whole-woeld",
				IconColor.blue, IconColor.green, IconColor.gray, 12, 12);
		linksToDispose.add(wholeWordToolBtn);

		wholeWordToolBtn.setToolTipText("Match &whole word");
		wholeWordToolBtn.setChecked(fWholeWordInit);
		
		wholeWordToolBtn.addFocusListener(commonFocusListener);
		wholeWordToolBtn.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				wholeWordOptionChanged();
			}
		});
		GridDataFactory.swtDefaults().indent(4, 0).align(SWT.CENTER, SWT.CENTER)
				.applyTo(wholeWordToolBtn);
		wholeWordToolBtn.addTraverseListener(traverseListener);

		regexToolBtn = new StatefulImageHyperlink(searchBar, SWT.CHECK,
				"materialdesign:regex",
				IconColor.blue, IconColor.green, IconColor.gray, 12, 12);
		linksToDispose.add(regexToolBtn);
		regexToolBtn.setToolTipText("&Regular expression search");
		regexToolBtn.setChecked(fIsRegExInit);
		regexToolBtn.addFocusListener(commonFocusListener);
		regexToolBtn.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				regexOptionChanged();
			}
		});
		GridDataFactory.swtDefaults().indent(4, 0).align(SWT.CENTER, SWT.CENTER)
				.applyTo(regexToolBtn);
		regexToolBtn.addTraverseListener(traverseListener);

		Composite middleComposite = new Composite(searchBarContainer, SWT.NONE);
		layoutFactory.numColumns(3).margins(0, 0).extendedMargins(4, 0, 0, 0).spacing(0, 0)
				.applyTo(middleComposite);
		middleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		// Shown only while a block scope is active; clicking it returns to whole-file search, and
		// since the indicator leaves the layout the panel is resized.
		blockIndicator = new EnhancedImageHyperlink(middleComposite, SWT.NONE,
				"materialdesign:unfold-less", IconColor.orange,
				IconColor.blue, 8, 12);
		linksToDispose.add(blockIndicator);
		blockIndicator
				.setToolTipText("Lines for search scope are restricted, click to search the entire file");
		blockIndicator.setVisible(false);
		blockIndicatorGD = GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create();
		blockIndicator.setLayoutData(blockIndicatorGD);
		blockIndicatorGD.exclude = true;
		
		blockIndicator.addFocusListener(commonFocusListener);
		blockIndicator.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				if (blockRegion != null) {
					blockRegion = null;
					if (fTarget instanceof IFindReplaceTargetExtension)
						((IFindReplaceTargetExtension) fTarget).setScope(null);
					// Reschedules highlighting over the whole document when the bar is open.
					refreshDocumentModel();
					blockIndicator.setVisible(false);
					blockIndicatorGD.exclude = true;	
					// move focus on search text
					searchControl.getSearchTextControl().setFocus();
					_resizeIfNeeded();
				}
			}
		});

		// Reserves at least eight average characters so short counts don't make the panel shrink
		// and jump.
		hitCountLabel = new Label(middleComposite, SWT.LEFT);
		GridData ld = new GridData(SWT.FILL, SWT.FILL, true, true);
		ld.minimumWidth = 8 * fm.getAverageCharWidth();
		hitCountLabel.setLayoutData(ld);
		hitCountLabel.setAlignment(SWT.LEFT);

		this.searchToolBar2 = new Composite(middleComposite, SWT.NONE);
		GridLayoutFactory.swtDefaults().margins(0, 0).extendedMargins(0, 4, 0, 0).spacing(2, 0)
				.numColumns(3).applyTo(searchToolBar2);
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		layoutData.verticalIndent = 0;
		layoutData.horizontalIndent = 0;
		searchToolBar2.setLayoutData(layoutData);

		fwdSearchToolItem = new EnhancedImageHyperlink(searchToolBar2, SWT.PUSH,
				"fontawesome:chevron-down", IconColor.orange,
				IconColor.blue, 12, 12);
		linksToDispose.add(fwdSearchToolItem);
		fwdSearchToolItem.setToolTipText("Next match ("
				+ (PlatformUtil.isMacPlatform() ? "\u2318" : "Ctrl") + "+K)");
		
		fwdSearchToolItem.addFocusListener(commonFocusListener);
		fwdSearchToolItem.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				findNext();
			}
		});
		
		fwdSearchToolItem.addTraverseListener(traverseListener);

		backSearchToolItem = new EnhancedImageHyperlink(searchToolBar2, SWT.PUSH,
				"fontawesome:chevron-up", IconColor.orange,
				IconColor.blue, 12, 12);
		linksToDispose.add(backSearchToolItem);
		backSearchToolItem.setToolTipText("Previous match ("
				+ (PlatformUtil.isMacPlatform() ? "\u2318" : "Ctrl") + "+Shift+K)");
		
		backSearchToolItem.addFocusListener(commonFocusListener);
		backSearchToolItem.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				findPrev();
			}
		});
		
		backSearchToolItem.addTraverseListener(traverseListener);

		closeSearchBtn =  new EnhancedImageHyperlink(searchToolBar2, SWT.PUSH, 
				"materialdesign:close-box-outline", 
				IconColor.gray, IconColor.foreground, 12, 12);
		linksToDispose.add(closeSearchBtn);
		closeSearchBtn.addFocusListener(commonFocusListener);
		closeSearchBtn.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {			
				_close();
			}
		});
		GridDataFactory.swtDefaults().indent(4, 0).applyTo(closeSearchBtn);
		closeSearchBtn.addTraverseListener(traverseListener);

		// Each change to the find text updates button enablement and schedules a highlight that
		// also selects a match, which gives incremental search.
		fFindModifyListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateEnablement();
				highlightAllOccurances(true);
			}
		};
		
		// The replace row's visibility and layout exclusion must change together, as
		// toggleReplaceBarVisibility does, or hidden controls would still take up space.
		this.replaceBar = new Composite(searchBarContainer, SWT.NONE);
		replaceBar.addPaintListener(new BorderPainter());
		layoutFactory.numColumns(1).margins(0, 0).extendedMargins(1, 1, 1, 1).spacing(0, 0).applyTo(
				replaceBar);
		replaceBar.addTraverseListener(traverseListener);
		GridData replaceBarLayoutData = new GridData(SWT.FILL, SWT.DEFAULT,
				true, false, 1, 1);
		replaceBarLayoutData.verticalIndent = 0;
		replaceBarLayoutData.horizontalIndent = 5;
		replaceBarLayoutData.exclude = !replaceBarVisible;
		replaceBar.setLayoutData(replaceBarLayoutData);

		replaceControl = new TextSearchControl(replaceBar, this);

		fReplaceField = replaceControl.getSearchTextControl();		
		fReplaceField.addFocusListener(commonFocusListener);
		fReplaceField.setMessage("Replace with");
		updateCombo(fReplaceField, fReplaceHistory);				

		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		layoutData.verticalIndent = 0;
		layoutData.horizontalIndent = 0;
		layoutData.heightHint = textFieldMinHeight;
		fReplaceField.setLayoutData(layoutData);
		fReplaceField.addKeyListener(keyListener);
		fReplaceField.addTraverseListener(traverseListener);

		this.replaceBar2 = new Composite(searchBarContainer, SWT.FLAT);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.verticalIndent = 0;
		layoutData.horizontalIndent = 0;
		layoutData.exclude = !replaceBarVisible;
		replaceBar2.setLayoutData(layoutData);
		GridLayoutFactory.swtDefaults().margins(0, 0).extendedMargins(5, 4, 0, 0).numColumns(3)
				.applyTo(replaceBar2);
		replaceBar2.setVisible(replaceBarVisible);

		replaceBar2.addTraverseListener(traverseListener);

		replaceFindToolItem = new EnhancedImageHyperlink(replaceBar2, SWT.NONE,
				"flatgenuitec:replace-one", IconColor.orange,
				IconColor.blue, 12, 12);
		linksToDispose.add(replaceFindToolItem);

		// The shortcut is shown in the tooltip only when a key binding for the command exists.
		String replaceFindShortcut = InlineSearchPlugin.getDefault()
				.getKeyBinding("com.privavik.eclipse.inlinesearch.replaceone");

		replaceFindToolItem
				.setToolTipText("Replace and Find Next"
						+ (replaceFindShortcut != null ? " ("
								+ replaceFindShortcut + ")" : ""));
		
		replaceFindToolItem.addFocusListener(commonFocusListener);
		replaceFindToolItem.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				performReplaceAndFind();
			}
		});
		
		replaceFindToolItem.addTraverseListener(traverseListener);

		replaceAllToolItem = new EnhancedImageHyperlink(replaceBar2, SWT.NONE,
				"flatgenuitec:replace-all", IconColor.orange,
				IconColor.blue, 12, 12);
		linksToDispose.add(replaceAllToolItem);

		String replaceAllShortcut = InlineSearchPlugin.getDefault()
				.getKeyBinding("com.privavik.eclipse.inlinesearch.replaceall");

		replaceAllToolItem
				.setToolTipText("Replace All"
						+ (replaceAllShortcut != null ? " ("
								+ replaceAllShortcut + ")" : ""));
		
		replaceAllToolItem.addTraverseListener(traverseListener);
		replaceAllToolItem.addFocusListener(commonFocusListener);
		replaceAllToolItem.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				performReplaceAll();
			}
		});

		EnhancedImageHyperlink helpToolItem = new EnhancedImageHyperlink(replaceBar2,
				SWT.NONE, "materialdesign:help-circle-outline", IconColor.gray, 
				IconColor.gray, 12, 12);
		linksToDispose.add(helpToolItem);

		// The two tooltips differ only in whether a line break separates the sentences.
		String tooltip;
		if ("win32".equals(Platform.getOS())) {
			tooltip = "Invoke the search shortcut a second time to use the search dialog.\nClick to learn about multi-line search and other features...";
		} else {
			tooltip = "Invoke the search shortcut a second time to use the search dialog. Click to learn about multi-line search and other features...";
		}
		
		helpToolItem.setToolTipText(tooltip);
		
		helpToolItem.addFocusListener(commonFocusListener);
		helpToolItem.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				PlatformUIUtil.openLink(INLINE_SEARCH_HELP_URL);
			}
		});
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.END, SWT.CENTER).applyTo(helpToolItem);

		// Records regex capability and starts the find session before the first highlight pass
		// runs.
		updateFindTarget(fTarget);			
		updateEnablement();		
		highlightAllOccurances(true);
		
		searchControl.getSearchTextControl().setFocus();
		
		// Tab order runs from the text fields to the replace buttons, the options, the block
		// indicator and then navigation.
		tabStops = new ArrayList<>();
		tabStops.add(fFindField);
		tabStops.add(fReplaceField);
		tabStops.add(replaceFindToolItem);
		tabStops.add(replaceAllToolItem);
		tabStops.add(caseSensitiveBtn);
		tabStops.add(wholeWordToolBtn);
		tabStops.add(regexToolBtn);
		tabStops.add(blockIndicator);
		tabStops.add(fwdSearchToolItem);
		tabStops.add(backSearchToolItem);
		tabStops.add(closeSearchBtn);
		
		return searchBarContainer;
	}

	/**
	 * Opening reads the selection into the find field; closing reverses everything _open
	 * registered.
	 */
	public void setVisible(boolean visibility) {
		if (visibility) {
			_open(false);
		} else {
			_close();
		}
	}

	/**
	 * With onActivation false the find text is taken from the selection and the field gets focus.
	 * A second call while open only refocuses. Otherwise the panel is brought to the top, kept 50
	 * pixels from the parent's right edge but at least 10 from its left, and slid down from above
	 * the viewport.
	 */
	void _open(boolean onActivation) {
		if (!onActivation) {
			initFindStringFromSelection();
		}
		if (opened) {
			searchControl.getSearchTextControl().setFocus();
			return;
		}
		opened = true;
		final int rightMargin = 50;
		final Control animatable = searchBarContainer;
		final Control parent = animatable.getParent();
		animatable.moveAbove(null);
		resizeListener = new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				super.controlResized(e);
				Point panelSize = animatable.getSize();
				Point panelLoc = animatable.getLocation();
				// With a parent 800 wide and a panel 400 wide, x = 350; with a 300-wide parent the
				// result -150 is raised to 10.
				int x = Math.max(parent.getSize().x - panelSize.x - rightMargin, 10);
				animatable.setLocation(x, panelLoc.y);
			}
		};
		parent.addControlListener(resizeListener);

		// The preferred size has to be applied before the location is computed, because it depends
		// on the panel width.
		animatable.setSize(animatable.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		Point panelSize = animatable.getSize();
		Point parentSize = parent.getSize();
		int x = Math.max(parentSize.x - panelSize.x - rightMargin, 10);
		animatable.setLocation(x, -panelSize.y);
		new AnimationRunner().runEffect(new MoveControlEffect(animatable, x, x,
				-panelSize.y, 0, ANIMATION_DURATION, new LinearInOut(), null,
				null));

		if (!onActivation) {
			searchControl.getSearchTextControl().setFocus();
		}
		
		// These registrations mirror the removals at the end of _close.
		styledText.addKeyListener(escToCloseKeyListener);
		
		highlightAllOccurances(false);
		textEditor.getSelectionProvider().addSelectionChangedListener(
				selectionListener);
		
		activateContext();		
		enableKeyBindings();
		addDocumentListener();
	}

	/**
	 * Animates the panel to its preferred size while moving it so its right edge keeps the same
	 * 50-pixel margin; called when the hit count or block indicator changes width.
	 */
	void _resizeIfNeeded() {
		final int rightMargin = 50;
		final Control animatable = searchBarContainer;
		Point size = animatable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Control parent = animatable.getParent();
		Point parentSize = parent.getSize();
		int x = Math.max(parentSize.x - size.x - rightMargin, 10);

		Point panelLoc = animatable.getLocation();
		new AnimationRunner().runEffect(new MoveControlEffect(animatable,
				panelLoc.x, x, panelLoc.y, panelLoc.y, ANIMATION_DURATION,
				new LinearInOut(), null, null));

		new AnimationRunner().runEffect(new ResizeEffect(animatable,
				animatable.getSize(), size, ANIMATION_DURATION,
				new LinearInOut(), null, null));
	}

	/**
	 * Returns early when already closed, so the several close triggers (Escape, close button, part
	 * deactivation, hide command) can fire together safely. Settings are stored before the
	 * slide-out, and the scope, selection listener, annotations, key bindings, context and
	 * document listener are then released.
	 */
	void _close() {
		if (!opened)
			return;
		
		opened = false;
		
		styledText.removeKeyListener(escToCloseKeyListener);

		// remember user's search and replace strings
		storeSettings();

		if (okToUse(searchBarContainer)) {
			// The slide-out runs later on the UI thread, so the container is checked for disposal
			// again there, and the resize listener is removed only at that point.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (searchBarContainer != null && !searchBarContainer.isDisposed()) {
						final Control animatable = searchBarContainer;
						Control parent = animatable.getParent();
						parent.removeControlListener(resizeListener);

						Point panelSize = animatable.getSize();
						Point panelLoc = animatable.getLocation();
						AnimationRunner runner = new AnimationRunner();
						IMovement movement = new LinearInOut();
						MoveControlEffect effect = new MoveControlEffect(
								animatable, panelLoc.x, panelLoc.x, panelLoc.y,
								panelLoc.y - panelSize.y, ANIMATION_DURATION,
								movement, null, null);
						runner.runEffect(effect);
					}
				}
			});
		}

		if (fTarget instanceof IFindReplaceTargetExtension) {
			((IFindReplaceTargetExtension) fTarget).setScope(null);
		}
		textEditor.getSelectionProvider().removeSelectionChangedListener(
				selectionListener);
		textEditor.setFocus();
		clearAnnotations();
		disableKeyBindings();
		deactivateContext();
		removeDocumentListener();
	}

	/**
	 * Shows or hides the container through grid layout exclusion rather than animation, and does
	 * nothing when asked to show a container that is already included.
	 */
	public void setVisible1(boolean visibility) {
		GridData layoutData = (GridData) searchBarContainer.getLayoutData();
		if (visibility && !layoutData.exclude) {
			return;
		}
		layoutData.exclude = !visibility;
		searchBarContainer.getParent().layout();
		searchBarContainer.setVisible(visibility);
		if (!visibility) {
			textEditor.setFocus();
		}
	}

	/**
	 * Captures the current size before the replace row changes, then animates from it to the new
	 * preferred size; the new state is also persisted.
	 */
	private void toggleReplaceBarVisibility() {
		Point sz = searchBarContainer.getSize();
		replaceBarVisible = !replaceBarVisible;
		InlineSearchManager.setReplaceBarVisibleState(replaceBarVisible);
		expandCollapseButton
				.setImage(replaceBarVisible ? collapseReplaceBarImg
						: expandReplaceBarImg);
		replaceBar.setVisible(replaceBarVisible);
		((GridData) replaceBar.getLayoutData()).exclude = !replaceBarVisible;
		replaceBar2.setVisible(replaceBarVisible);
		((GridData) replaceBar2.getLayoutData()).exclude = !replaceBarVisible;

		final Control animatable = searchBarContainer;
		Point newSz = searchBarContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		AnimationRunner runner = new AnimationRunner();
		IMovement movement = new LinearInOut();
		ResizeEffect effect = new ResizeEffect(animatable, sz, newSz,
				ANIMATION_DURATION, movement, null, null);
		runner.runEffect(effect);
	}

	public String getFindString() {
		return fFindField.getText();
	}

	public boolean hasFindString() {
		return !getFindString().isEmpty();
	}
	
	public void setFindString(String findString) {
	}

	public void findNext() {
		find(true, true);
	}

	public void findPrev() {
		find(false, true);
	}

	/**
	 * Always searches with wrap-around, then stores the selected text in the dialog settings.
	 */
	protected void find(boolean searchForward, boolean beep) {
		InlineSearchUsageMetricsProvider
				.incrementInlineSearchMetrics(InlineSearchUsageMetricsProvider.PATH_NEXT_SEARCH_USED_COUNT);

		findNext(getFindString(), searchForward, isCaseSensitiveSearch(),
				isWrapSearch(), isWholeWordSearch(), isIncrementalSearch(),
				isRegexSearch(), beep);
		writeSelection();
	}

	/**
	 * Uses the regex-capable call only when the target supports it and the find text compiles;
	 * otherwise the error marker is cleared and the plain search with the raw text is used.
	 */
	protected int basicFind(int offset, String pattern, boolean searchForward,
			boolean caseSensitive, boolean wholeWord, boolean regExSearch) {
		int newOffset = 0;

		if (isRegexSupported() && isValidRegexString(regExSearch)) {
			newOffset = ((IFindReplaceTargetExtension3) fTarget).findAndSelect(
					offset, pattern, searchForward, caseSensitive, wholeWord,
					regExSearch);
		} else {
			updateError(fFindField, null, false);
			newOffset = fTarget.findAndSelect(offset, pattern, searchForward,
					caseSensitive, wholeWord);
		}
		return newOffset;
	}

	/**
	 * Falls back to the stored flag when the button is gone, for example when storeSettings runs
	 * during dispose.
	 */
	public boolean isCaseSensitiveSearch() {
		return okToUse(caseSensitiveBtn) ? caseSensitiveBtn.isChecked()
				: fCaseInit;
	}

	public boolean isWholeWordSearch() {
		return okToUse(wholeWordToolBtn) ? wholeWordToolBtn.isChecked()
				: fWholeWordInit;
	}

	public boolean isRegexSupported() {
		return fIsTargetSupportingRegEx;
	}

	public boolean isRegexSearch() {
		return okToUse(regexToolBtn) ? regexToolBtn.isChecked() : fIsRegExInit;
	}

	private boolean isIncrementalSearch() {
		return true;
	}

	private boolean isWrapSearch() {
		return true;
	}

	public void caseSensitiveOptionChanged() {
		highlightAllOccurances(true);
	}

	/**
	 * Turning on whole word unchecks regex, since the two options cannot both be active.
	 */
	public void wholeWordOptionChanged() {
		if (isWholeWordSearch() && isRegexSearch())
			regexToolBtn.setChecked(false);
		highlightAllOccurances(true);
	}

	public void regexOptionChanged() {
		if (isRegexSearch()) {
			if (isWholeWordSearch())
				wholeWordToolBtn.setChecked(false);

			isIncrementalSearch();

		} else {
			updateError(fFindField, null, false);
		}
		highlightAllOccurances(true);
	}

	/**
	 * Collapses the editor selection to the caret.
	 */
	public void clearSelection() {
		styledText.setSelection(styledText.getCaretOffset());
	}

	/**
	 * Enables navigation and replace buttons when the find text is non-empty; setButtonsEnablement
	 * later narrows this to whether any matches exist.
	 */
	public void updateEnablement() {
		boolean enable = hasFindString();
		fwdSearchToolItem.setEnabled(enable);
		backSearchToolItem.setEnabled(enable);

		replaceFindToolItem.setEnabled(enable);
		replaceAllToolItem.setEnabled(enable);
	}

	private boolean isRegExSearchAvailableAndChecked(boolean beepOnError) {
		if (isRegexSupported() && isRegexSearch()
				&& isValidRegexString(beepOnError))
			return true;

		return false;
	}

	/**
	 * Compiles the trimmed find text with the case option and shows only the first line of a
	 * syntax error, so a message like "Unclosed group near index 1" appears without the pattern
	 * and caret lines below it.
	 */
	private boolean isValidRegexString(boolean beepOnError) {
		try {
			PatternConstructor.createPattern(fFindField.getText().trim(),
					caseSensitiveBtn.isChecked(), true);
		} catch (PatternSyntaxException e) {
			String locMessage = e.getLocalizedMessage();
			int i = locMessage.indexOf('\n');
			updateError(fFindField, i > 0 ? locMessage.substring(0, i)
					: locMessage, beepOnError);
			return false;
		}

		updateError(fFindField, null, beepOnError);
		return true;
	}

	/**
	 * Shows or clears the error in three places at once: the field's decoration, its tooltip and
	 * the editor status line.
	 */
	private void updateError(Text field, String message, boolean beep) {
		ControlDecoration dec = (ControlDecoration) field.getData(ERROR_DEC);
		if (dec == null)
			return;

		IEditorStatusLine statusLine = textEditor
				.getAdapter(IEditorStatusLine.class);

		if (message != null) {
			if (statusLine != null) {
				statusLine.setMessage(true, message, dec.getImage());
			}
			if (beep) {
				field.getDisplay().beep();
			}
			field.setToolTipText(message);
			dec.setDescriptionText(message);
			dec.show();

		} else {
			if (statusLine != null)
				statusLine.setMessage(false, null, null);
			field.setToolTipText(""); //$NON-NLS-1$
			dec.setDescriptionText(""); //$NON-NLS-1$
			dec.hide();
		}
	}

	/**
	 * Forward search starts at startPosition and wraps with -1, which makes the target search from
	 * the document boundary in that direction. It beeps when nothing is found or when the wrapped
	 * hit is the match just left: a single match at 10 of length 3 gives start 13, a first miss,
	 * then 10 == 13 - 3.
	 */
	private int findIndex(String findString, int startPosition,
			boolean forwardSearch, boolean caseSensitive, boolean wrapSearch,
			boolean wholeWord, boolean regExSearch, boolean beep) {

		if (forwardSearch) {
			int index = basicFind(startPosition, findString, true,
					caseSensitive, wholeWord, regExSearch);
			if (index == -1) {
				if (wrapSearch)
					index = basicFind(-1, findString, true, caseSensitive,
							wholeWord, regExSearch);

				if (beep && !regExSearch)
					if (index < 0 || index == startPosition - findString.length())
						playBeep();
			}
			return index;

		} else {
			// Backward search starts one before the current match so it isn't found again; at
			// offset 0 it goes straight to the wrapped search.
			int index = startPosition == 0 ? -1 : basicFind(
					startPosition - 1, findString, false, caseSensitive,
					wholeWord, regExSearch);
			if (index == -1) {
				if (wrapSearch)
					index = basicFind(-1, findString, false, caseSensitive,
							wholeWord, regExSearch);

				// Regex searches never beep, since a match's length need not equal the pattern
				// length used in this test.
				if (beep && !regExSearch)
					if (index < 0 || index == startPosition)
						playBeep();
			}
			return index;
		}
	}

	/**
	 * Forward search starts at the end of the current selection and backward search at its start;
	 * a selection (40,5) gives 45 forward and 40 backward.
	 */
	private boolean findNext(String findString, boolean forwardSearch,
			boolean caseSensitive, boolean wrapSearch, boolean wholeWord,
			boolean incremental, boolean regExSearch, boolean beep) {

		if (fTarget == null) {
			return false;
		}

		Point r = fTarget.getSelection();
		int findReplacePosition = r.x;

		if (forwardSearch) {
			findReplacePosition += r.y;
		}

		int index = findIndex(findString, findReplacePosition, forwardSearch,
				caseSensitive, wrapSearch, wholeWord, regExSearch, beep);
		updateFindHistory();

		if (index == -1) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the text before the first line delimiter: "foo\r\nbar" gives "foo", text without a
	 * delimiter is returned whole, and text starting with a delimiter gives "".
	 */
	private String getFirstLine(String selection) {
		if (selection.length() > 0) {
			int[] info = TextUtilities.indexOf(TextUtilities.DELIMITERS,
					selection, 0);
			if (info[0] > 0)
				return selection.substring(0, info[0]);
			if (info[0] == -1)
				return selection;
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Lets a target with the extension validate its state first (it may refuse), then requires
	 * both target and editor to be editable.
	 */
	private boolean validateTargetState() {
		if (fTarget instanceof IFindReplaceTargetExtension2) {
			IFindReplaceTargetExtension2 extension = (IFindReplaceTargetExtension2) fTarget;
			if (!extension.validateTargetState())
				return false;
		}
		return isEditable();
	}

	private String getReplaceString() {
		return fReplaceField.getText();
	}

	private void performReplaceSelection() {
		performReplace(false);
	}

	/**
	 * When replacing isn't possible (replace row hidden, button disabled or target read-only), the
	 * command still moves to the next match.
	 */
	private void performReplaceAndFind() {
		if (!canReplaceOne())
			findNext();
		else
			performReplace(true);

	}

	/**
	 * findReplacePosition is non-negative only when the selection is a known occurrence. In that
	 * case the match is re-selected at that offset and replaced, and the search continues after
	 * the inserted text. With no occurrence selected it only selects the next match, so the
	 * following call does the replacement.
	 */
	private void performReplace(boolean nextFind) {
		InlineSearchUsageMetricsProvider
				.incrementInlineSearchMetrics(InlineSearchUsageMetricsProvider.PATH_REPLACE_USED_COUNT);
		if (!canReplaceOne())
			return;

		String findString = getFindString();
		boolean caseSensitive = isCaseSensitiveSearch();
		boolean wholeWord = isWholeWordSearch();
		boolean regExSearch = isRegExSearchAvailableAndChecked(false);
		boolean forwardSearch = true;

		String replaceString = getReplaceString();
		replaceString = (replaceString == null) ? "" : replaceString; //$NON-NLS-1$

		try {
			boolean anythingSelected = true;

			// no occurrence selected: start from the current selection
			if (findReplacePosition < 0) {
				anythingSelected = false;
				findReplacePosition = fTarget.getSelection().x;
			}

			// Search String from findReplacePosition
			int index = findAndSelect(findReplacePosition, findString,
					forwardSearch, caseSensitive, wholeWord, regExSearch);

			// Passing -1 repeats the search from the document boundary.
			if (index == -1 && isWrapSearch()) // not found - search again with
												// wrapping
			{
				index = findAndSelect(index, findString, forwardSearch,
						caseSensitive, wholeWord, regExSearch);
			}
			if (anythingSelected) {
				if (index != -1) {
					// replace the selected occurrence
					Point selection = replaceSelection(replaceString,
							regExSearch);
					// Continuing after the replacement keeps the inserted text from being matched
					// again.
					findReplacePosition = selection.x + selection.y;
				}

				// search for the next occurrence. If regEx search was used then
				// selection will have changed in size!
				if (nextFind) {
					index = findAndSelect(findReplacePosition, findString,
							forwardSearch, caseSensitive, wholeWord,
							regExSearch);
					if (index == -1 && isWrapSearch()) // not found - search
														// again with wrapping
						index = findAndSelect(0, findString, forwardSearch,
								caseSensitive, wholeWord, regExSearch);
				}
			}
		} catch (Exception e) {
			// under normal circumstances shouldn't get here - regex *should*
			// be validated
			if (!(e instanceof OperationFailedException))
				InlineSearchPlugin.getDefault().log(e);
		}

		writeSelection();
		updateFindAndReplaceHistory();
	}

	/**
	 * Runs the whole replacement under a busy cursor; pattern errors and illegal-state failures
	 * end the operation without a message, and the selection and history are stored afterwards
	 * either way.
	 */
	private void performReplaceAll() {
		InlineSearchUsageMetricsProvider
				.incrementInlineSearchMetrics(InlineSearchUsageMetricsProvider.PATH_REPLACE_USED_COUNT);
		if (!canReplaceAll())
			return;

		final String replaceString = getReplaceString();
		final String findString = getFindString();
		if (findString != null && findString.length() > 0) {
			try {
				final class ReplaceAllRunnable implements Runnable {
					public int numberOfOccurrences;

					@Override
					public void run() {
						numberOfOccurrences = replaceAll(findString,
								(replaceString == null) ? "" : replaceString, true,
								isCaseSensitiveSearch(), isWholeWordSearch(),
								isRegExSearchAvailableAndChecked(false));
					}
				}
				ReplaceAllRunnable runnable = new ReplaceAllRunnable();
				BusyIndicator.showWhile(searchBarContainer.getShell().getDisplay(),
						runnable);
				final int numberOfOccurrences = runnable.numberOfOccurrences;
			} catch (PatternSyntaxException ex) {
			} catch (IllegalStateException ex) {
			}
		}
		writeSelection();
		updateFindAndReplaceHistory();
	}

	/**
	 * Replaces every match from the document start, always forward, resuming after each
	 * replacement; replacing "a" with "aa" in "a a" gives "aa aa" with a count of 2. Replace-all
	 * mode is switched off in finally even when a replacement fails, and the count of successful
	 * replacements is returned.
	 */
	private int replaceAll(String findString, String replaceString,
			boolean forwardSearch, boolean caseSensitive, boolean wholeWord,
			boolean regExSearch) {
		int replaceCount = 0;
		int findReplacePosition = 0;
		int index = findReplacePosition;
		findReplacePosition = 0;

		forwardSearch = true;

		if (!validateTargetState())
			return replaceCount;

		if (fTarget instanceof IFindReplaceTargetExtension)
			((IFindReplaceTargetExtension) fTarget).setReplaceAllMode(true);

		try {
			do {
				index = findAndSelect(findReplacePosition, findString,
						forwardSearch, caseSensitive, wholeWord, regExSearch);

				if (index == -1)
					break;

				// replace the selected occurrence
				Point selection = replaceSelection(replaceString, regExSearch);

				replaceCount++;

				if (forwardSearch) {
					findReplacePosition = selection.x + selection.y;
				} else {
					findReplacePosition = selection.x - 1;
					if (findReplacePosition == -1)
						break;
				}
			} while (true);
		} catch (OperationFailedException ex) {
			// ignore
		} finally {
			if (fTarget instanceof IFindReplaceTargetExtension)
				((IFindReplaceTargetExtension) fTarget).setReplaceAllMode(false);
		}
		return replaceCount;
	}

	/**
	 * Searches once without wrapping and returns the match offset, or -1, using the regex-capable
	 * call when the target supports it.
	 */
	private int findAndSelect(int offset, String findString,
			boolean forwardSearch, boolean caseSensitive, boolean wholeWord,
			boolean regExSearch) {

		if (fTarget instanceof IFindReplaceTargetExtension3) {
			return ((IFindReplaceTargetExtension3) fTarget).findAndSelect(
					offset, findString, forwardSearch, caseSensitive,
					wholeWord, regExSearch);
		}
		return fTarget.findAndSelect(offset, findString, forwardSearch,
				caseSensitive, wholeWord);
	}

	/**
	 * Signals that a replacement failed after the error has already been shown to the user.
	 */
	private class OperationFailedException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Returns the selection after the replacement, which covers the inserted text; replacing "foo"
	 * at 10 with "quux" yields (10,4), so the next search starts at 14.
	 */
	Point replaceSelection(String replaceString, boolean regExReplace)
			throws OperationFailedException {
		// call the correct method so that regex references can be resolved
		try {
			if (fTarget instanceof IFindReplaceTargetExtension3)
				((IFindReplaceTargetExtension3) fTarget).replaceSelection(
						replaceString, regExReplace);
			else
				fTarget.replaceSelection(replaceString);
		} catch (Exception e) {
			String locMessage = e.getLocalizedMessage();
			int i = locMessage.indexOf('\n');
			updateError(fReplaceField,
					i > 0 ? locMessage.substring(0, i) : locMessage, true);
			throw new OperationFailedException();
		}

		return fTarget.getSelection();
	}

	private void playBeep() {
		searchBarContainer.getDisplay().beep();
	}

	/**
	 * Copies the current option states into the init flags, falling back to them when the buttons
	 * are gone, and then persists everything.
	 */
	private void storeSettings() {
		fWholeWordInit = isWholeWordSearch();
		fCaseInit = isCaseSensitiveSearch();
		fIsRegExInit = isRegexSearch();
		
		writeConfiguration();
	}

	/**
	 * Uses the same dialog-settings section as the platform's Find/Replace dialog, so options and
	 * histories carry over between the two.
	 */
	private IDialogSettings getDialogSettings() {
		IDialogSettings settings = TextEditorPlugin.getDefault()
				.getDialogSettings();
		String key = "org.eclipse.ui.texteditor.FindReplaceDialog"; //$NON-NLS-1$
		fDialogSettings = settings.getSection(key);
		if (fDialogSettings == null) {
			fDialogSettings = settings.addNewSection(key);
		}
		return fDialogSettings;
	}

	private List<String> getFindHistory() {
		return fFindHistory;
	}

	private List<String> getReplaceHistory() {
		return fReplaceHistory;
	}

	/**
	 * Missing boolean keys read as false, and a missing history array leaves the list as it is.
	 */
	private void readConfiguration() {
		IDialogSettings settings = getDialogSettings();
		this.fCaseInit = settings.getBoolean("casesensitive"); //$NON-NLS-1$
		this.fWholeWordInit = settings.getBoolean("wholeword"); //$NON-NLS-1$
		this.fIsRegExInit = settings.getBoolean("isRegEx"); //$NON-NLS-1$

		String[] findHistory = settings.getArray("findhistory"); //$NON-NLS-1$
		if (findHistory != null) {
			List<String> history = getFindHistory();
			history.clear();
			for (int i = 0; i < findHistory.length; i++)
				history.add(findHistory[i]);
		}

		String[] replaceHistory = settings.getArray("replacehistory"); //$NON-NLS-1$
		if (replaceHistory != null) {
			List<String> history = getReplaceHistory();
			history.clear();
			for (int i = 0; i < replaceHistory.length; i++)
				history.add(replaceHistory[i]);
		}
	}

	/**
	 * Pushes the current non-empty find and replace texts to the front of their histories before
	 * writeHistory removes duplicates and trims the lists.
	 */
	private void writeConfiguration() {
		IDialogSettings settings = getDialogSettings();

		settings.put("casesensitive", fCaseInit); //$NON-NLS-1$
		settings.put("wholeword", fWholeWordInit); //$NON-NLS-1$
		settings.put("isRegEx", fIsRegExInit); //$NON-NLS-1$

		List<String> history = getFindHistory();
		String findString = getFindString();
		if (findString.length() > 0)
			history.add(0, findString);
		writeHistory(history, settings, "findhistory"); //$NON-NLS-1$

		history = getReplaceHistory();
		String replaceString = getReplaceString();
		if (replaceString.length() > 0)
			history.add(0, replaceString);
		writeHistory(history, settings, "replacehistory"); //$NON-NLS-1$
	}

	private void writeSelection() {
		if (fTarget == null)
			return;

		IDialogSettings s = getDialogSettings();
		s.put("selection", fTarget.getSelectionText()); //$NON-NLS-1$
	}

	/**
	 * Keeps the first, most recent copy of each entry, so ["b","a","b","c"] becomes ["b","a","c"],
	 * then trims to HISTORY_SIZE + 3 entries; the list is changed in place, so the in-memory
	 * history matches what is stored.
	 */
	private void writeHistory(List<String> history, IDialogSettings settings,
			String sectionName) {
		int itemCount = history.size();
		Set<String> distinctItems = new HashSet<String>(itemCount);
		for (int i = 0; i < itemCount; i++) {
			String item = history.get(i);
			if (distinctItems.contains(item)) {
				history.remove(i--);
				itemCount--;
			} else
				distinctItems.add(item);
		}
		while (history.size() > HISTORY_SIZE + 3)
			history.remove(HISTORY_SIZE + 3);

		String[] names = new String[history.size()];
		history.toArray(names);
		settings.put(sectionName, names);
	}

	private void updateCombo(Text combo, List<String> content) {
	}

	private void updateFindAndReplaceHistory() {
		updateFindHistory();
		if (okToUse(fReplaceField))
			updateHistory(fReplaceField, fReplaceHistory);
	}

	/**
	 * Detaches the modify listener around the history update so programmatic text changes do not
	 * start a highlight pass.
	 */
	private void updateFindHistory() {
		if (okToUse(fFindField)) {
			fFindField.removeModifyListener(fFindModifyListener);
			updateHistory(fFindField, fFindHistory);
			fFindField.addModifyListener(fFindModifyListener);
		}
	}

	private void updateHistory(Text combo, List<String> history) {
	}

	private boolean okToUse(Widget widget) {
		if (widget == null || widget.isDisposed())
			return false;
		return true;
	}

	
	/**
	 * Debounced: each call cancels any pending run and reschedules it 200 ms later, so a burst of
	 * keystrokes triggers one rebuild, and the last caller's updateSelection wins.
	 */
	protected void highlightAllOccurances(boolean updateSelection) {
		occurencesHighlightJob.schedule(updateSelection);
	}

	/**
	 * Swaps the previous annotations for the new ones in a single model call; without an
	 * annotation model the occurrences are still computed so counts and navigation work.
	 * Afterwards it optionally selects the position FindOccurences returns for the selection
	 * start, then refreshes the hit count.
	 */
	protected void highlightAllOccurances_(boolean updateSelection) {
		try {
			IAnnotationModelExtension annotationModel = getAnnotationModel();
			if (annotationModel != null) {
				Annotation[] toRemove = searchResults != null ? searchResults
						.getAnnotations() : null;

				searchResults = new FindOccurences(getDocument(), getBlockRegion(),
						getFindString(), isCaseSensitiveSearch(),
						isWholeWordSearch(), isRegExSearchAvailableAndChecked(false));
				Map<? extends Annotation, ? extends Position> annotationsMap = searchResults
						.getAnnotationsMap();
				annotationModel.replaceAnnotations(toRemove, annotationsMap);
			} else {
				searchResults = new FindOccurences(getDocument(), getBlockRegion(),
						getFindString(), isCaseSensitiveSearch(),
						isWholeWordSearch(), isRegExSearchAvailableAndChecked(false));
			}
		} catch (Exception e) {
			InlineSearchPlugin.getDefault().log(e);
		} finally {
			if (isIncrementalSearch() && updateSelection) {
				TextSelection selection = getSelection();
				if (selection != null) {
					Position pos = searchResults.findNext(selection
							.getOffset());
					textEditor.selectAndReveal(pos.getOffset(),
							pos.getLength());
				}
			}
			searchSelectionChanged();
		}
	}

	/**
	 * A system job, hidden from progress views, that runs the highlight pass on the UI thread.
	 */
	private class HighlightOccurencesJob extends UIJob {
		private boolean updateSelection;

		public HighlightOccurencesJob() {
			super("Highlight search occurences");
			setSystem(true);
		}

		public void schedule(boolean updateSelection) {
			this.updateSelection = updateSelection;
			cancel();
			schedule(200);
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			highlightAllOccurances_(updateSelection);
			return Status.OK_STATUS;
		};
	}

	public IHandlerService getHandlerService() {
		return handlerService;
	}

	public IFocusService getFocusService() {
		return focusService;
	}

	/**
	 * Cached until refreshDocumentModel clears it.
	 */
	private IDocument getDocument() {
		if (fDocument == null) {
			fDocument = TextEditorUtil.getDocumnet(textEditor);
		}
		return fDocument;
	}

	/**
	 * Cached until refreshDocumentModel clears it; null when the editor has no document provider.
	 */
	private IAnnotationModelExtension getAnnotationModel() {
		if (fAnnotationModel == null) {
			if (textEditor == null
					|| textEditor.getDocumentProvider() == null) {
				return null;
			}
			fAnnotationModel = (IAnnotationModelExtension) textEditor
					.getDocumentProvider().getAnnotationModel(
							textEditor.getEditorInput());
		}
		return fAnnotationModel;
	}

	/**
	 * searchResults is cleared even if removal fails, so the next rebuild does not try to remove
	 * the same annotations again.
	 */
	private void clearAnnotations() {
		if (searchResults != null) {
			try {
				IAnnotationModelExtension annotationModel = getAnnotationModel();
				if (annotationModel != null)
					annotationModel.replaceAnnotations(
							searchResults.getAnnotations(), null);
			} catch (Exception e) {
				InlineSearchPlugin.getDefault().log(e);
			} finally {
				searchResults = null;
			}
		}
	}
	
	/**
	 * Updates the hit count label and replace start from the current selection: "2 of 7" when the
	 * selection is an occurrence, "0 of 7" when it is not, "-1 of 0" without results, and a
	 * trailing "+" when FindOccurences reports its limit was reached.
	 */
	private void searchSelectionChanged() {
		TextSelection selection = getSelection();

		if (hitCountLabel == null || hitCountLabel.isDisposed())
			return;
		int position = searchResults == null || selection == null ? -1
				: searchResults.getOccurenceIndex(selection.getOffset(),
						selection.getLength());
		int size = searchResults == null ? 0 : searchResults
				.getOccurencesCount();
		if (position > 0) {
			// Gives performReplace its starting offset, the start of the selected occurrence.
			findReplacePosition = fTarget.getSelection().x;		
		} else {
			findReplacePosition = -1;
		}
		setButtonsEnablement(size > 0);
		hitCountLabel.setText(position + " of " + size + (searchResults != null && searchResults.isLimitReached() ? "+" : "") + " ");
		// The label width may have changed, so the panel is resized to fit.
		_resizeIfNeeded();
	}
	
	/**
	 * Enables the navigation and replace buttons only when matches exist; if the bar has focus and
	 * the buttons become disabled, focus goes back to the find field so it doesn't stay on a
	 * disabled control.
	 */
	private void setButtonsEnablement(boolean enabled) {
		fwdSearchToolItem.setEnabled(enabled);
		backSearchToolItem.setEnabled(enabled);
		
		replaceFindToolItem.setEnabled(enabled);
		replaceAllToolItem.setEnabled(enabled);
		if (isFocused && !enabled && !fFindField.isFocusControl()) {
			fFindField.setFocus();
		}
	}
	
	private Image getImage(String key) {
		return InlineSearchPlugin.getDefault().getImage(key);
	}

	public IEditorPart getEditor() {
		return textEditor;
	}
	
	/**
	 * True only when the editor selection matches an occurrence index above zero.
	 */
	private boolean isOccurrenceSelected() {
		int index = 0;
		TextSelection sel = getSelection();
		if (sel != null && searchResults != null) {
			index = searchResults.getOccurenceIndex(sel.getOffset(),
					sel.getLength());
		}
		if (index > 0)
			return true;

		return false;
	}

	/**
	 * Replacing one requires a visible replace row, an enabled replace button (so matches exist)
	 * and an editable target.
	 */
	boolean canReplaceOne() {
		if (!replaceBarVisible)
			return false;

		if (!okToUse(replaceFindToolItem) || !replaceFindToolItem.isEnabled())
			return false;

		if (!validateTargetState())
			return false;

		return true;
	}

	/**
	 * Same conditions as canReplaceOne, checked against the replace-all button.
	 */
	boolean canReplaceAll() {
		if (!replaceBarVisible)
			return false;

		if (!okToUse(replaceAllToolItem) || !replaceAllToolItem.isEnabled())
			return false;

		if (!validateTargetState())
			return false;

		return true;
	}
	
	/**
	 * Activates the context that scopes the bar's key bindings to the time it is open.
	 */
	private void activateContext() {
		// activate the search widget bindings
		activation = contextService
				.activateContext("com.privavik.eclipse.inlinesearch.context");
	}

	private void deactivateContext() {
		if (activation != null) {
			contextService.deactivateContext(activation);
			activation = null;
		}
	}

	private void disableKeyBindings() {
		handlerService.deactivateHandlers(handlerActivations);
		handlerActivations.clear();
	}

	/**
	 * Activates handlers for the bar's replace, replace-row and hide commands, and overrides the
	 * platform's Find Next and Find Previous while the bar is open. Each activation is recorded so
	 * disableKeyBindings can release it.
	 */
	private void enableKeyBindings() {
		handlerActivations.add(handlerService.activateHandler(
				"com.privavik.eclipse.inlinesearch.replaceone",
				new AbstractHandler() {
					public Object execute(ExecutionEvent event)
							throws ExecutionException {
						performReplaceAndFind();
						return null;
					}
				}));

		handlerActivations.add(handlerService.activateHandler(
				"com.privavik.eclipse.inlinesearch.replaceall",
				new AbstractHandler() {
					public Object execute(ExecutionEvent event)
							throws ExecutionException {
						performReplaceAll();
						return null;
					}
				}));

		handlerActivations.add(handlerService.activateHandler(
				"com.privavik.eclipse.inlinesearch.replace.toggle.open",
				new AbstractHandler() {
					public Object execute(ExecutionEvent event)
							throws ExecutionException {
						if (!replaceBarVisible)
							toggleReplaceBarVisibility();
						return null;
					}
				}));

		handlerActivations.add(handlerService.activateHandler(
				"com.privavik.eclipse.inlinesearch.replace.toggle.close",
				new AbstractHandler() {
					public Object execute(ExecutionEvent event)
							throws ExecutionException {
						if (replaceBarVisible)
							toggleReplaceBarVisibility();
						return null;
					}
				}));

		handlerActivations
				.add(handlerService
						.activateHandler(
								"com.privavik.eclipse.inlinesearch.commands.hideFindReplaceBarCommand",
								new AbstractHandler() {
									@Override
									public Object execute(ExecutionEvent event) {
										_close();
										return null;
									}
								}));

		// Always true; the declared access to activeFocusControlId gives these activations a
		// source priority that the handler service uses to prefer them over less specific
		// activations of the same commands.
		Expression expression = new Expression() {
			@Override
			public void collectExpressionInfo(ExpressionInfo info) {
				info.addVariableNameAccess("activeFocusControlId");
			}

			@Override
			public EvaluationResult evaluate(IEvaluationContext context)
					throws CoreException {
				return EvaluationResult.TRUE;
			}
		};

		handlerActivations.add(handlerService.activateHandler(
				"org.eclipse.ui.edit.findNext",
				new AbstractHandler() {
					public Object execute(ExecutionEvent event)
							throws ExecutionException {
						// Re-reads the selection first, so selecting new text and pressing Find
						// Next searches for that text.
						initFindStringFromSelection();
						findNext();
						highlightAllOccurances(false);
						return null;
					}
				}, expression));

		handlerActivations.add(handlerService.activateHandler(
				"org.eclipse.ui.edit.findPrevious",
				new AbstractHandler() {
					public Object execute(ExecutionEvent event)
							throws ExecutionException {
						initFindStringFromSelection();
						findPrev();
						highlightAllOccurances(false);
						return null;
					}
				}, expression));

	}

	/**
	 * getDocument fills fDocument, which is then used directly.
	 */
	private void addDocumentListener() {
		if (getDocument() != null) {
			fDocument.addDocumentListener(documentListener);
		}
		
	}
	
	private void removeDocumentListener() {
		if (documentListener != null && fDocument != null) {
			fDocument.removeDocumentListener(documentListener);
		}
		
	}
	
	/**
	 * Runs when the editor composite is disposed: stores settings (the option getters fall back to
	 * the init flags if the buttons are already gone), detaches listeners and disposes the tracked
	 * hyperlinks.
	 */
	public void dispose() {
		storeSettings();
		removeDocumentListener();
		textEditor.getSite().getPage().removePartListener(editorDeactivationListener);
		linksToDispose.forEach(link -> link.dispose());	
	}

	/**
	 * Runs when the editor input changes: drops the cached document and annotation model,
	 * re-attaches the document listener to the new document when open (otherwise only loads the
	 * document into the cache), and re-highlights while open.
	 */
	public void refreshDocumentModel() {
		removeDocumentListener();
		fDocument = null;
		fAnnotationModel = null;
		if (opened)
			addDocumentListener();
		else
			getDocument();
		if (opened) {
			highlightAllOccurances(false);
		}
	}

}
