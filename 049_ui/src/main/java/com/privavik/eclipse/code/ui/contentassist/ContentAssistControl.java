/*
 * Shows a popup list of completion suggestions below the editor caret, with a second popup to its
 * right describing the selected entry. The constructor builds both popups through create().
 * setSuggestions then fills the table from a SuggestionResult and resets the selection. open hooks
 * key handling, event consumption, the Closer listeners and editing-support registration, then
 * shows the list after a short delay. Arrow keys and table clicks change the shared selection
 * index, which schedules a details request to CodeService, while apply or a double-click passes
 * that index and suggId to the CodeDocument. Esc, most other non-character keys and editor events
 * caught by Closer call dispose, which removes what open added.
 */
package com.privavik.eclipse.code.ui.contentassist;

import com.privavik.eclipse.code.core.engine.model.Suggestion;
import com.privavik.eclipse.code.core.engine.model.SuggestionResult;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.text.TextContentRenderer;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IEditingSupport;
import org.eclipse.jface.text.IEditingSupportRegistry;
import org.eclipse.jface.text.IEventConsumer;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Widget;

/**
 * Registered on the editor as a verify-key listener so arrow keys can steer the list before the
 * text widget sees them; as the viewer's event consumer, processEvent leaves every event
 * untouched.
 */
@SuppressWarnings("restriction")
public class ContentAssistControl extends AbstractInformationControl
		implements VerifyKeyListener, IEventConsumer {
	
	/**
	 * Milliseconds to wait after a selection change before requesting details for it.
	 */
	private static final int DETAILS_DELAY = 400;
	/**
	 * Milliseconds between open and the popup first becoming visible.
	 */
	private static final int SHOW_DELAY = 60;
	/**
	 * Pixel cap on the list height; the details popup sizing uses it as well.
	 */
	private static final int MAX_HEIGHT = 200;
	/**
	 * Fixed width in pixels of the list, also used as the horizontal offset of the details popup
	 * and as the width hint for its layout.
	 */
	private static final int WIDTH = 300;
	/**
	 * Placeholder row shown by createContent until setSuggestions supplies real entries.
	 */
	private static final String LOADING_LABEL = "Loading...";
	private static final String NO_SUGGESTIONS_LABEL = "No suggestions.";
	private TableViewer viewer;
	private StyledText styledText;
	private IEditingSupport focusHelper;
	private ISourceViewer textViewer;
	/**
	 * Index of the highlighted suggestion, shared by the table, the details request and apply;
	 * updateSelection pushes it into the table.
	 */
	private int selection;
	private PrefixMatcher prefixMatcher;
	private Closer closer;
	/**
	 * Starts empty, so before any result arrives arrow keys see fewer than two entries and close
	 * the popup.
	 */
	private List<Suggestion> currSuggestions = new ArrayList<>();
	/**
	 * Side popup for the selected suggestion; assigned in createContent, so it exists once
	 * create() has run.
	 */
	private DetailInformationControlExtension detailsControl;
	/**
	 * Identifier sent along with the index to the document and to CodeService; stays 0 until
	 * setSuggId is called.
	 */
	private int suggId;
	private CodeDocument document;
	/**
	 * Together with markdownParser, turns markdown documentation into plain text for the plain
	 * labels of the details popup.
	 */
	private TextContentRenderer plainRenderer = TextContentRenderer.builder()
			.build();
	private Parser markdownParser = Parser.builder().build();
	
	/**
	 * create() comes last because building the content reads styledText and prefixMatcher, which
	 * must already be set.
	 */
	public ContentAssistControl(CodeDocument document, ISourceViewer viewer) {
		super(viewer.getTextWidget().getShell(), true);
		this.document = document;
		this.textViewer = viewer;
		this.styledText = viewer.getTextWidget();
		this.prefixMatcher = new PrefixMatcher(false);
		this.closer = new Closer();
		create();
	}
	
	/**
	 * Passes the highlighted index and the current suggId to the document; nothing here closes the
	 * popup.
	 */
	public void apply() {
		document.applySuggestion(selection, suggId);
	}
	
	public void setSuggestions(SuggestionResult result) {
		// The pattern is updated before setInput so the label provider highlights rows against the
		// new leading word when the table refreshes.
		prefixMatcher.updatePattern(result.getLeadingWord());
		currSuggestions = result.getSuggestions();
		if (!currSuggestions.isEmpty()) {
			viewer.setInput(currSuggestions.toArray(new Suggestion[currSuggestions.size()]));
			selection = 0;
			updateSelection();
		} else {
			// With an empty result the table shows a single text row, so hasContents still reports
			// content; selection is not reset and no details are requested.
			viewer.setInput(new String[] {"No suggestions."});
		}
		resizeToActualState();
	}
	
	public void open() {
		// The helper is made on the first open and kept, so dispose unregisters the same object
		// that was registered.
		if (focusHelper == null) {
			focusHelper = new IEditingSupport() {
				
				@Override
				public boolean isOriginator(DocumentEvent event, IRegion focus) {
					return false;
				}
				
				@Override
				public boolean ownsFocusShell() {
					return true;
				}
			};
		}
		((ITextViewerExtension) textViewer).appendVerifyKeyListener(this);
		textViewer.setEventConsumer(this);
		closer.install();
		if (textViewer instanceof IEditingSupportRegistry) {
			IEditingSupportRegistry registry = (IEditingSupportRegistry) textViewer;
			registry.register(focusHelper);
		}
		// Showing waits SHOW_DELAY ms; the isDisposed check covers a popup already closed by Esc
		// or a Closer event in that window, and size and place are computed only then, so they
		// reflect suggestions set in the meantime.
		getShell().getDisplay().timerExec(SHOW_DELAY, () -> {
			if (!isDisposed()) {
				resizeToActualState();
				updateLocation();
				setVisible(true);
			}
		});
	}
	
	/**
	 * Undoes each registration made by open, in the same order, before disposing the shell; Closer
	 * events and doVerifyKey both reach here.
	 */
	public void dispose() {
		((ITextViewerExtension) textViewer).removeVerifyKeyListener(this);
		textViewer.setEventConsumer(null);
		closer.uninstall();
		if (textViewer instanceof IEditingSupportRegistry) {
			IEditingSupportRegistry registry = (IEditingSupportRegistry) textViewer;
			registry.unregister(focusHelper);
		}
		super.dispose();
	}

	public void updateLocation() {
		// Places the popup at the caret's lower-right corner in display coordinates: widget origin
		// plus caret offset plus caret size. Example: widget at (100, 200) and caret at (40, 16)
		// sized (1, 15) give (141, 231), and the details popup goes WIDTH to the right, at (441,
		// 231).
		Point position = styledText.toDisplay(0, 0);
		Caret caret = styledText.getCaret();
		Point relPos = caret.getLocation();
		int x = position.x + relPos.x + caret.getSize().x;
		int y = position.y + relPos.y + caret.getSize().y;
		if (!isDisposed()) {
			setLocation(new Point(x, y));
		}
		detailsControl.setLocation(new Point(x + WIDTH, y));
	}
	
	@Override
	public void setInformation(String information) {
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}
	
	@Override
	public Point computeSizeHint() {
		// -1 has the same value as SWT.DEFAULT, so the shell's natural width is used.
		int widthHint = -1;
		return getShell().computeSize(widthHint, SWT.DEFAULT, true);
	}
	
	public Rectangle computeTrim() {
		// Adds the table's own border trim to the shell trim so the outer size accounts for both.
		return Geometry.add(super.computeTrim(), viewer.getTable().computeTrim(0, 0, 0, 0));
	}
	
	@Override
	public void setForegroundColor(Color foreground) {
		super.setForegroundColor(foreground);
		viewer.getTable().setForeground(foreground);
	}
	
	@Override
	public void setBackgroundColor(Color background) {
		super.setBackgroundColor(background);
		viewer.getTable().setBackground(background);
	}
	
	@Override
	public boolean hasContents() {
		// Placeholder rows count too, so the popup reports content while showing the loading or
		// empty text.
		if (viewer.getTable().getItemCount() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDisposed() {
		// Disposal is judged by the table, which goes away together with the popup's shell.
		return viewer.getTable().isDisposed();
	}
	
	public int getSeleciton() {
		// Reads the table's own selection, returning -1 once the table is disposed.
		return !isDisposed() ? viewer.getTable().getSelectionIndex() : -1;
	}
	
	// VerifyKeyListener:
	public void verifyKey(VerifyEvent e) {
		// Setting doit to false keeps the key from reaching the editor text.
		e.doit = doVerifyKey(e);
	}
	
	@Override
	public void processEvent(VerifyEvent event) {
	}
	
	public void setSuggId(int suggId) {
		this.suggId = suggId;
	}
	
	public Shell getControlShell() {
		return getShell();
	}
	
	Control getControl()
	{
		return viewer.getControl();
	}
	
	int getSuggestionsCount() {
		return currSuggestions.size();
	}
	
	@Override
	protected void createContent(Composite parent) {
		// The table uses the editor font, which also sets the row height that resizeToActualState
		// measures.
		final Table table = new Table(parent, SWT.V_SCROLL);
		table.setLinesVisible(true);
		table.setFont(styledText.getFont());
		viewer = new TableViewer(table);
		// The label provider shares prefixMatcher, so each updatePattern call changes the
		// highlighting of the next refresh.
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(
				new ContentAssistLabelProvider(prefixMatcher)));
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(new String[] {LOADING_LABEL});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// A mouse or keyboard selection inside the table copies the row index into the
				// shared field, then refreshes the details.
				selection = table.getSelectionIndex();
				updateSelection();
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				apply();
			}
		});
		// One column with full weight stretches across the table width.
		TableColumn column = new TableColumn(viewer.getTable(), SWT.V_SCROLL);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableColumnLayout.setColumnData(column, new ColumnWeightData(100));
		parent.setLayout(tableColumnLayout);
		// The details popup is parented to this popup's shell.
		detailsControl = new DetailInformationControlExtension(getShell(), true);
	}
	
	private void resizeToActualState() {
		// Measures the table at WIDTH and caps the height at MAX_HEIGHT; otherwise the height is
		// divided by item count plus one and multiplied back, trimming it to a whole multiple of
		// that count. Example: 2 rows measuring 95 px give itemsCount 3, lineHeight 31 and a
		// height of 93.
		int listHeight = viewer.getTable().computeSize(WIDTH, SWT.DEFAULT).y;
		if (listHeight > MAX_HEIGHT) {
			setSize(WIDTH, MAX_HEIGHT);
		} else {
			int itemsCount = viewer.getTable().getItemCount() + 1;
			int lineHeight = listHeight / itemsCount;
			setSize(WIDTH, lineHeight * itemsCount);
		}
	}
	
	private void updateSelection() {
		viewer.getTable().setSelection(selection);
		updateSuggestionDetails();
	}
	
	private void updateSuggestionDetails() {
		// Nothing is requested when the index lies beyond the suggestion list, as with placeholder
		// rows.
		if (currSuggestions == null || selection >= currSuggestions.size()) {
			return;
		}
		// Snapshot of the index at scheduling time; the reply is used only if the selection still
		// equals it, so answers for rows the user has moved past are dropped.
		int currentSelection = selection;
		// After DETAILS_DELAY ms the request goes to CodeService, and its result arrives through
		// thenAccept.
		getShell().getDisplay().timerExec(DETAILS_DELAY,
				() -> CodeService.getService()
						.getSuggestionDetails(document, selection, suggId)
						.thenAccept(suggestion -> {
							if (currentSelection == selection) {
								// Plain documentation and markdown documentation rendered to plain
								// text are collected in that order and joined with newlines;
								// either may be absent or empty.
								List<String> resText = new ArrayList<>();
								if (suggestion.getDocumentation() != null
										&& !suggestion.getDocumentation()
												.isEmpty()) {
									resText.add(suggestion.getDocumentation());
								}
								if (suggestion
										.getDocumentationAsMarkdown() != null
										&& !suggestion
												.getDocumentationAsMarkdown()
												.isEmpty()) {
									resText.add(plainRenderer
											.render(markdownParser.parse(suggestion
													.getDocumentationAsMarkdown())));
								}
								// Label updates are posted with asyncExec so they run on the UI
								// thread, whatever thread completes the request.
								getShell().getDisplay().asyncExec(() -> {
									// A missing detail becomes the empty string, which loadDetails
									// treats as no title.
									String detail = suggestion.getDetail() != null
											? suggestion.getDetail()
											: "";
									detailsControl.loadDetails(detail,
											Joiner.on("\n").join(resText));
								});
							}
						}));
	}
	
	/**
	 * The result becomes e.doit. Keys that carry a character, Enter included, pass through to the
	 * editor with the popup left open; Esc closes the popup and still passes through.
	 */
	private boolean doVerifyKey(VerifyEvent e) {
		char key= e.character;
		if (e.keyCode == SWT.ESC) {
			dispose();
		} else if (key == '\0') {
			switch (e.keyCode) {
			// With two or more suggestions, up moves the selection and wraps from the first to the
			// last, e.g. index 0 of 3 becomes 2; with fewer, the popup closes and the key moves
			// the caret as usual.
			case SWT.ARROW_UP:
				if (currSuggestions.size() > 1) {
					int newSelection = selection - 1;
					if (newSelection >= 0) {
						selection = newSelection;
					} else {
						selection = currSuggestions.size() - 1;
					}
					break;
				} else {
					e.doit = true;
					dispose();
					return true;
				}
			// Down wraps the other way: index 2 of 3 becomes 0.
			case SWT.ARROW_DOWN:
				if (currSuggestions.size() > 1) {
					int newSelection = selection + 1;
					if (newSelection < currSuggestions.size()) {
						selection = newSelection;
					} else {
						selection = 0;						
					}
					break;
				} else {
					e.doit = true;
					dispose();
					return true;
				}
				
			default:
				// Caps Lock and the modifier keys alone leave the popup open; any other
				// non-character key closes it, and all of them reach the editor.
				if (e.keyCode != SWT.CAPS_LOCK && e.keyCode != SWT.MOD1
						&& e.keyCode != SWT.MOD2 && e.keyCode != SWT.MOD3
						&& e.keyCode != SWT.MOD4) {
					dispose();
				}
				return true;
			}
			// Only arrow navigation gets here; the key is consumed so the caret stays put.
			e.doit = false;
			updateSelection();
			return false;
		}
		return true;
	}

	/**
	 * Side popup with a wrapped title, a separator and a wrapped body, filled by loadDetails.
	 */
	private final class DetailInformationControlExtension
			extends AbstractInformationControl {
		private Label titleLabel;
		private Label detailsLabel;
		private Label separator;

		private DetailInformationControlExtension(Shell parentShell,
				boolean isResizable) {
			super(parentShell, isResizable);
			create();
		}
		
		public boolean isDisposed() {
			// A popup whose shell was never made counts as disposed, so loadDetails does nothing
			// then.
			if (getShell() != null && !getShell().isDisposed()) {
				return false;
			} else {
				return true;
			}
		}
		
		public synchronized void loadDetails(String title, String details) {
			if (!isDisposed()) {
				// When only body text exists it is moved into the title and shown in the body
				// font; otherwise the title uses the editor font.
				if (title.isEmpty() && !details.isEmpty()) {
					title = details;
					details = "";
					titleLabel.setFont(detailsLabel.getFont());
				} else {
					titleLabel.setFont(styledText.getFont());
				}
				titleLabel.setText(title);
				detailsLabel.setText(details);
				// Each label is shown only if it has text, and the separator only when both do.
				titleLabel.setVisible(!title.isEmpty());
				separator.setVisible(!title.isEmpty() && !details.isEmpty());
				detailsLabel.setVisible(!details.isEmpty());
				if (details.isEmpty() && title.isEmpty()) {
					setVisible(false);
				} else {
					// Height is measured at the WIDTH hint; above three times MAX_HEIGHT (600 px)
					// it drops to MAX_HEIGHT, otherwise the measured height is kept, so 450 px
					// stays 450 while 700 becomes 200.
					Point size = titleLabel.getShell().computeSize(WIDTH,
							SWT.DEFAULT, true);
					int height = size.y > 3 * MAX_HEIGHT ? MAX_HEIGHT : size.y;
					detailsControl.setSize(size.x, height);
					setVisible(true);
				}				
			}
		}
		
		@Override
		public boolean hasContents() {
			// Reports content whenever the suggestion list has rows, whatever the labels hold.
			return ContentAssistControl.this.hasContents();
		}
		
		@Override
		protected void createContent(Composite parent) {
			// INHERIT_FORCE makes the labels take the shell's background.
			parent.getShell().setBackgroundMode(SWT.INHERIT_FORCE);
			GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 5;
			layout.marginHeight = 5;
			layout.verticalSpacing = 5;
			parent.setLayout(layout);
			
			titleLabel = new Label(parent, SWT.WRAP);
			titleLabel.setFont(styledText.getFont());
			GridData data = new GridData(SWT.FILL, SWT.TOP, true,
					false, 1, 1);
			titleLabel.setLayoutData(data);
			separator = createSeparator(parent);
			// Separator and body start hidden until loadDetails decides what to show.
			separator.setVisible(false);
			
			detailsLabel = new Label(parent, SWT.WRAP);
			detailsLabel.setVisible(false);
			detailsLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		protected Label createSeparator(Composite parent) {
			// A horizontal line filling the popup width, colored with the system blue.
			Label separatorLabel = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
			separatorLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			GridDataFactory.fillDefaults().grab(true, false).applyTo(separatorLabel);
			return separatorLabel;
		}
	}
	
	
	/**
	 * A close helper listens to several SWT events and closes down the popup.
	 */
	class Closer
		implements ControlListener, MouseListener, FocusListener, DisposeListener, IViewportListener
	
	{
		
		/** The control. */
		private Control control;
		/** The subject control. */
		private ITextViewer viewer;
		
		/**
		 * Installs the listeners on the editor and its shell.
		 */
		protected void install()
		{
			// Every listener added here ends in the outer popup's dispose: moving or resizing the
			// editor shell, a click or double-click in the editor, focus lost to another shell,
			// disposal of the text widget and scrolling of the viewer.
			control = textViewer.getTextWidget();
			if (control != null && !control.isDisposed())
			{
				Shell shell= control.getShell();
				shell.addControlListener(this);
				
				control.addMouseListener(this);
				control.addFocusListener(this);
				control.addDisposeListener(this);
			}
				
			// The viewer is kept separately so its viewport listener is added and later removed
			// even when the text widget was missing or disposed at install.
			viewer = textViewer;
			viewer.addViewportListener(this);
		}
		
		/**
		 * Uninstalls from all registered controls.
		 */
		protected void uninstall()
		{
			if (control != null)
			{
				Control shell= control.getShell();
				// Listeners are removed only from widgets that still exist; okToUse skips null or
				// disposed ones.
				if (okToUse(shell))
					shell.removeControlListener(this);
					
				Control control2= control;
				// The field is cleared before the removals, so a second uninstall finds nothing to
				// remove.
				control= null;
				if (okToUse(control2))
				{
					control2.removeMouseListener(this);
					control2.removeFocusListener(this);
					control2.removeDisposeListener(this);
				}
			}
			
			ITextViewer viewer2= viewer;
			viewer= null;
			if (viewer2 != null)
				viewer2.removeViewportListener(this);
		}
	
		/*
		 * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
		 */
		public void controlResized(ControlEvent e) {
			dispose();
		}
		
		/*
		 * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
		 */
		public void controlMoved(ControlEvent e) {
			dispose();
		}
		
		/*
		 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseDown(MouseEvent e) {
			// A press in the editor text closes the popup, while mouseUp is ignored.
			dispose();
		}
		
		/*
		 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseUp(MouseEvent e) {
		}
		
		/*
		 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseDoubleClick(MouseEvent e) {
			dispose();
		}
		
		/*
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
		}
		
		/*
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			if (okToUse(control))
			{
				final Display display= control.getDisplay();
				if (display != null)
				{
					// The check is deferred with asyncExec until the active shell reflects where
					// focus went; the popup closes only if that shell is not its own, so focus
					// moving into the list keeps it open.
					display.asyncExec(new Runnable() {
						
						public void run() {
							if (display.getActiveShell() != getControlShell())
								dispose();
						}
					});
				}
			}
		}
		
		/*
		 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
		 */
		public void widgetDisposed(DisposeEvent e) {
			dispose();
		}
		
		/*
		 * @see org.eclipse.jface.text.IViewportListener#viewportChanged(int)
		 */
		public void viewportChanged(int topIndex) {
			dispose();
		}
	
		/**
		 * Tells whether the control can be used as parameter to the various
		 * control methods. This is the case if the control is neither <code>null</code>,
		 * nor disposed.
		 *
		 * @param control the control to test
		 * @return <code>true</code> if the control can be used in control methods
		 */
		private boolean okToUse(Widget control)
		{
			return control != null && !control.isDisposed();
		}
	}
}
