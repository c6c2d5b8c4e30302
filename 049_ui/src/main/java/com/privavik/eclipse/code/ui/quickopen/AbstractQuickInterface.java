/*
 * Shows a borderless popup over a workbench window, with a filter text field above a one-column
 * results table; subclasses supply the row labels, react to the focused row and handle row button
 * clicks. createContents builds all widgets and opens the shell, so it must run before setInput,
 * setMessage or any other method that uses the viewer or the grid data. Keys typed in the filter
 * move the table selection, and Enter or a double-click runs the selected row, then disposes the
 * shell. Each selection change goes through sendFocusEvent, which notifies the subclass and
 * rebuilds the button strip on the selected row. adjustPositioning resizes and re-centres the
 * shell whenever the content or the shell size changes.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputCachedApi;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.util.Proxy;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.preferences.FilterHelper;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorHistoryItem;

public abstract class AbstractQuickInterface {
	/**
	 * Outlines the table's client area but takes the width from the shell's bounds, so the line
	 * spans the full popup width.
	 */
	private final class BorderPainterDelegate implements PaintListener {

		@Override
		public void paintControl(PaintEvent e) {
			Rectangle rect = resultsViewer.getTable().getClientArea();
			Color oldColor = e.gc.getForeground();
			e.gc.setForeground(AbstractQuickInterface.this.getBorderColor(e.display));
			e.gc.drawRectangle(rect.x, rect.y, shell.getBounds().width - 1, rect.height - 1);
			e.gc.setForeground(oldColor);
		}
	}

	/**
	 * Outlines the whole composite; the minus one keeps the right and bottom edges inside the
	 * widget.
	 */
	private final class BorderPainter implements PaintListener {

		public void paintControl(PaintEvent e) {
			Composite comp = (Composite) e.widget;
			Color oldColor = e.gc.getForeground();
			e.gc.setForeground(AbstractQuickInterface.this.getBorderColor(e.display));
			e.gc.drawRectangle(0, 0, comp.getSize().x - 1, comp.getSize().y - 1);
			e.gc.setForeground(oldColor);
		}
	}

	/**
	 * One instance shared by every popup, built when the class loads from the engine's quick input
	 * API, so the engine is reached at that point; it is used only to fetch row button icons.
	 */
	private static IViperQuickInputCachedApi cachedApi = Proxy
			.makeCachedProxy(IViperQuickInputCachedApi.class, //
					EngineService.getEngine().quickInputAPI());

	/**
	 * Drawn inside the filter while it is empty; an empty message turns the placeholder off.
	 */
	protected String placeholderMessage = ""; //$NON-NLS-1$
	protected StyledText filterText;
	/**
	 * Trimmed copy of the filter text, refreshed by onFilterTextModified.
	 */
	protected String currentText = ""; //$NON-NLS-1$
	protected String changeValueText;
	protected TableViewer resultsViewer;
	protected final Shell shell;

	private GridData resultsGD;
	private FocusAdapter focusListener;
	private GridData filterGD;
	/**
	 * Measured once in createContents from a dummy row; adjustPositioning uses it to size the
	 * table height.
	 */
	private int sizingRowHeight;
	protected final IWorkbenchWindow window;
	public Color foregroundColor;
	private Color borderColor;
	/**
	 * When non-null it pre-fills the filter and takes priority over the option's value.
	 */
	private String initialValue;

	/**
	 * Hosts the button strip of the selected row; the same editor is reused and its previous
	 * control is disposed on each sendFocusEvent.
	 */
	private TableEditor editor;

	public AbstractQuickInterface(IWorkbenchWindow window) {
		this(window, null);
	}

	public AbstractQuickInterface(IWorkbenchWindow window, String initialValue) {
		this.initialValue = initialValue;

		shell = new Shell(window.getShell(), SWT.NO_TRIM);
		shell.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				onShellDisposed();
			}
		});
		this.window = window;
		// system property that keeps the popup open when it loses focus
		if (!Boolean.getBoolean("leave.quickopen.open")) { //$NON-NLS-1$
			shell.addFocusListener(this.focusListener = new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					// Focus can move between the filter and the table inside this same shell, so
					// the popup closes only when another shell becomes active.
					if (shell.getDisplay().getActiveShell() != shell) {
						if (!shell.isDisposed()) {
							shell.dispose();
						}
						EngineService.getEngine().quickOpenServiceHide();
					}
				}
			});
		}

		shell.addControlListener(new ControlAdapter() {

			public void controlResized(ControlEvent e) {
				adjustPositioning();
			}
		});

		shell.addListener(SWT.Traverse, new Listener() {

			public void handleEvent(Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
					// Escape only asks the engine to hide the popup; the shell is not disposed
					// here.
					EngineService.getEngine().quickOpenServiceHide();
				}
			}
		});
	}

	protected final Color getBorderColor(Display display) {
		// Looked up once and cached; it is a system colour, so nothing here disposes it.
		if (this.borderColor == null) {
			this.borderColor = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		}
		return this.borderColor;

	}

	public void onFilterTextModified() {
		// Runs on every edit of the filter and once more after the shell opens; subclasses
		// override it to react to the new text.
		currentText = filterText.getText().trim();
	}

	protected void onShellDisposed() {
		// noop
	}

	protected void adjustPositioning() {
		// adjust dialog's size
		Rectangle parentBounds = shell.getParent().getBounds();
		// Width is 65% of the parent, capped at 600 px: a parent 800 wide gives 520, one 1200 wide
		// gives 600.
		int width = Math.min(600, (int) (parentBounds.width * 0.65));
		GridData filterGD = this.filterGD;
		resultsGD.widthHint = width;
		filterGD.widthHint = width;

		// Up to 15 rows tall, plus both borders and two more pixels: 20 items, rows 20 px high and
		// a 1 px border give 300 + 2 + 2 = 304.
		resultsGD.heightHint = (Math.min(15, resultsViewer.getTable().getItemCount()) * sizingRowHeight)
				+ resultsViewer.getTable().getBorderWidth() * 2;

		resultsGD.heightHint += 2;

		// Layout runs before pack so the shell takes its size from the new hints.
		shell.layout(true);
		shell.pack();

		// center the dialog horizontally, near the top of the parent window
		Rectangle shellBounds = shell.getBounds();
		// Centred horizontally, 54 px below the parent's top edge.
		shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2, parentBounds.y + 54);
	}

	/**
	 * Returns false when there is no active page or editor, or when any throwable is raised; the
	 * throwable is logged.
	 */
	protected boolean isCodeMixActiveEditor(IWorkbenchWindow windowContext) {
		boolean activeCodeMixEditor = false;
		try {
			IWorkbenchPage activePage = windowContext.getActivePage();
			if (activePage != null) {
				IEditorPart activeEditor = activePage.getActiveEditor();
				activeCodeMixEditor = activeEditor instanceof CodeEditor;
			}
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
		}
		return activeCodeMixEditor;
	}

	protected void createContents(QuickOpenOption option) {
		// The filter composite and the table composite are both children of the shell, stacked in
		// a one-column grid with no spacing.
		shell.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());

		Composite parent = new Composite(shell, SWT.NONE);
		parent.setLayout(GridLayoutFactory.fillDefaults().margins(7, 7).spacing(0, 0).create());
		parent.setLayoutData(GridDataFactory.fillDefaults().create());
		parent.addPaintListener(new BorderPainter());

		// initialize after setting the layout data (and before creating the text widget)
		this.foregroundColor = shell.getDisplay().getSystemColor(Platform.getOS().equals("linux") ? SWT.COLOR_WIDGET_FOREGROUND : SWT.COLOR_INFO_FOREGROUND); //$NON-NLS-1$

		if (PlatformUIUtil.isEclipseDarkTheme()) {
			this.foregroundColor = new Color(shell.getDisplay(), 205, 205, 205);
		}

		// filter text
		filterText = new StyledText(parent, SWT.SINGLE);
		// The 200 px width is only a starting value; adjustPositioning replaces it.
		filterGD = GridDataFactory.fillDefaults().grab(true, false).hint(200, -1).create();
		// The modify listener is not attached yet, so currentText is set here directly and the
		// caret is placed after the text.
		if (initialValue != null) {
			filterText.setText(initialValue);
			filterText.setCaretOffset(initialValue.length());
			currentText = initialValue;
		}
		filterText.setLayoutData(filterGD);
		filterText.setForeground(this.foregroundColor);
		filterText.addModifyListener(e -> {
			onFilterTextModified();
		});
		filterText.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				// The placeholder is painted at the client area's origin, clipped to it, in the
				// same foreground colour as the typed text.
				if (filterText.getText().isEmpty() && !placeholderMessage.isEmpty()) {
					Rectangle size = filterText.getClientArea();
					e.gc.setClipping(filterText.getClientArea());
					e.gc.setAlpha(255);
					e.gc.setFont(filterText.getFont());
					Color oldColor = e.gc.getForeground();
					e.gc.setForeground(AbstractQuickInterface.this.foregroundColor);
					e.gc.drawString(placeholderMessage, size.x, size.y);
					e.gc.setForeground(oldColor);
				}
			}
		});
		if (focusListener != null) {
			filterText.addFocusListener(focusListener);
		}
		// Arrow, page and Enter keys drive the table while the focus stays in the filter.
		filterText.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					EngineService.getEngine().quickOpenServiceHide();
				}

				String text = AbstractQuickInterface.this.filterText.getText().trim();
				Table table = resultsViewer.getTable();
				int itemCount = table.getItemCount();
				int selectionIndex = table.getSelectionIndex();
				Rectangle rect = table.getClientArea();
				int itemHeight = table.getItemHeight();
				int headerHeight = table.getHeaderHeight();
				// Ceiling of the visible row count: a client height of 305, no header and 20 px
				// rows give (305 + 19) / 20 = 16.
				int itemsPerPage = (rect.height - headerHeight + itemHeight - 1) / itemHeight;
				int newSelection = selectionIndex;

				// Down and up wrap at the ends: with 10 rows, down on index 9 goes to 0 and up on
				// index 0 goes to 9.
				if (e.keyCode == SWT.ARROW_DOWN) {
					if (newSelection == itemCount - 1) {
						newSelection = 0;
					} else {
						newSelection = selectionIndex + 1;
					}
				} else if (e.keyCode == SWT.ARROW_UP) {
					if (newSelection == 0) {
						newSelection = itemCount - 1;
					} else {
						newSelection = selectionIndex - 1;
					}
				} else if (e.keyCode == SWT.PAGE_UP) {
					// Page up on the first row wraps to the last; otherwise it moves back one
					// page, clamped at 0: index 5 with 16 per page gives 0.
					if (newSelection == 0) {
						newSelection = itemCount - 1;
					} else {
						newSelection = Math.max(0, selectionIndex - itemsPerPage);
					}
				} else if (e.keyCode == SWT.PAGE_DOWN) {
					// Page down on the last row wraps to the first; otherwise it moves forward one
					// page, clamped: index 3, 16 per page and 10 rows give 9.
					if (newSelection == itemCount - 1) {
						newSelection = 0;
					} else {
						newSelection = Math.min(itemCount - 1, selectionIndex + itemsPerPage);
					}
				} else if (e.keyCode == SWT.CR) {
					// Enter runs nothing without a selection; runSelection disposes the shell, and
					// no widget is used afterwards because the selection index is unchanged.
					if (!resultsViewer.getSelection().isEmpty()) {
						runSelection();
					}
				}

				// Table.setSelection does not fire selection events, so sendFocusEvent is called
				// explicitly to notify the subclass and move the buttons.
				if (newSelection != selectionIndex) {
					table.setSelection(new int[] { newSelection });
					sendFocusEvent();
					table.redraw();
				}
			}
		});

		Composite tableComposite = new Composite(shell, SWT.NONE);
		// The negative vertical indent pulls the table up one pixel against the filter area above
		// it.
		resultsGD = GridDataFactory.fillDefaults().grab(true, true).span(2, 1).indent(0, -1).create();
		tableComposite.setLayoutData(resultsGD);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);
		resultsViewer = new TableViewer(tableComposite,
				SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.RESIZE);
		resultsViewer.getTable().setHeaderVisible(false);
		resultsViewer.getTable().addPaintListener(new BorderPainterDelegate());
		if (focusListener != null) {
			resultsViewer.getTable().addFocusListener(focusListener);
		}

		resultsViewer.setContentProvider(createContentProvider());

		Table table = resultsViewer.getTable();
		// These settings are only defaults; sendFocusEvent overwrites them before placing a button
		// strip.
		editor = new TableEditor(table);
		// The editor will be vertically centered and
		// as wide as its table item
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.grabVertical = true;
		editor.minimumWidth = 50;

		// initialize selection behavior
		resultsViewer.addSelectionChangedListener(event -> sendFocusEvent());
		resultsViewer.addOpenListener(new IOpenListener() {

			public void open(OpenEvent event) {
				runSelection();
			}
		});

		// set the column label provider
		TableViewerColumn column = new TableViewerColumn(resultsViewer, SWT.LEFT);
		column.setLabelProvider(createLabelProvider());
		tableColumnLayout
				.setColumnData(column.getColumn(), new ColumnWeightData(100 /* weight */, false /* resizable */));
		// to get the size of the elements, we need at least one element.
		// Fake an element so that the table looks initially correct.
		resultsViewer.setInput(new String[] { "row1" }); //$NON-NLS-1$
		sizingRowHeight = resultsViewer.getTable().getItemHeight();
		ColumnViewerToolTipSupport.enableFor(resultsViewer);
		resultsViewer.setInput(null);
		setMessage(option.getMessage());

		Color background = filterText.getBackground();
		// Giving the bordered composite the text's background makes the filter area look like one
		// surface.
		parent.setBackground(background);

		adjustPositioning();
		shell.layout();

		// For any option but ALL, the filter is pre-filled with the option's value unless an
		// initial value was given; setText fires the modify listener.
		if (QuickOpenOption.ALL != option) {
			if (initialValue == null) {
				filterText.setText(option.getValue());
				filterText.setSelection(option.getValue().length());
			}
		}

		shell.open();
		// Brings currentText in line with whatever the filter holds once the shell is open.
		onFilterTextModified();
	}

	protected abstract CellLabelProvider createLabelProvider();

	protected ArrayContentProvider createContentProvider() {
		return new ArrayContentProvider();
	}

	/**
	 * New content always selects the first row and notifies explicitly, and the shell height
	 * follows the new row count.
	 */
	protected void setInput(Set<QuickOpenAction> actions) {
		resultsViewer.setInput(actions);
		adjustPositioning();
		resultsViewer.getTable().setSelection(0);
		sendFocusEvent();
	}

	public void setFilter(String text) {
		// syncExec lets callers on other threads set the text; the call blocks until the UI thread
		// has done it, and the modify listener fires.
		shell.getDisplay().syncExec(() -> {
			AbstractQuickInterface.this.filterText.setText(text);
		});
	}

	/**
	 * @return helper that accepts filters msgs
	 */
	public FilterHelper getFilter() {
		// Failures are logged and null is returned, so callers get null when FilterHelper cannot
		// be obtained.
		try {
			return FilterHelper.getInstance();
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
		return null;
	}

	/**
	 * An action runs itself; an editor history item restores its state if needed and reopens in
	 * the active page of the workbench's active window. The shell is disposed in every case,
	 * including an empty selection.
	 */
	protected void runSelection() {
		Object o = resultsViewer.getStructuredSelection().getFirstElement();
		if (o instanceof QuickOpenAction) {
			QuickOpenAction quickOpenAction = (QuickOpenAction) o;
			quickOpenAction.performAction();
		}

		if (o instanceof EditorHistoryItem) {
			EditorHistoryItem editorHistoryItem = (EditorHistoryItem) o;

			if (!editorHistoryItem.isRestored()) {
				editorHistoryItem.restoreState();
			}

			IEditorDescriptor desc = editorHistoryItem.getDescriptor();
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			try {
				IEditorInput input = editorHistoryItem.getInput();
				page.openEditor(input, desc.getId());
			} catch (PartInitException e) {
				CodeUI.getDefault().log(e);
			}
		}

		shell.dispose();
	}

	protected void setMessage(String message) {
		// The message becomes the table's only row, so the label provider receives a String here.
		resultsViewer.setInput(new Object[] { message });
		adjustPositioning();
	}



	protected final void sendFocusEvent() {
		// Selections that are not structured are ignored, with no subclass notification and no
		// change to the buttons.
		ISelection selection = resultsViewer.getSelection();
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		Object firstElement = ((IStructuredSelection) selection).getFirstElement();
		// The first element is null when nothing is selected; the subclass still receives it.
		doSendFocusEvent(firstElement);

		// The previous strip is disposed first so only the selected row shows buttons; disposing
		// the container also disposes its buttons and so their images.
		Control oldEditor = editor.getEditor();
		if (oldEditor != null)
			oldEditor.dispose();

		Table table = resultsViewer.getTable();
		if (table.getSelectionCount() > 0 && firstElement instanceof QuickOpenAction) {
			final QuickOpenAction qa = (QuickOpenAction) firstElement;

			if (qa.getButtons().size() > 0) {
				// Identify the selected row
				TableItem item = table.getSelection()[0];
				if (item == null)
					return;

				Composite btnsContainer = new Composite(table, SWT.NO_BACKGROUND);
				btnsContainer.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());

				int btnIndex = 0;
				for (IViperQuickInputApi.IQuickInputButton btn : qa.getButtons()) {
					// Captured per button and passed, together with the action's order, to
					// onDidTriggerItemButton on mouse up.
					final int btnIndexFin = btnIndex;

					final Point btnSize = new Point(16, 16);
					// A one-element array lets the asynchronous icon callback hand the image to
					// the paint and dispose listeners.
					Image[] image = new Image[1];

					// A fixed preferred size makes the grid layout give every button 16 x 16,
					// whatever the hints.
					Composite btnCtrl = new Composite(btnsContainer, SWT.NO_TRIM) {
						public Point computeSize(int wHint, int hHint, boolean changed) {
							return btnSize;
						}
					};
					btnCtrl.setToolTipText(btn.tooltip);
					btnCtrl.setSize(btnSize);
					btnCtrl.addPaintListener(new PaintListener() {

						@Override
						public void paintControl(PaintEvent event) {
							if (image[0] != null) {
								// Centres the image in the painted area.
								event.gc.drawImage(image[0], event.width / 2 - image[0].getBounds().width / 2,
										event.height / 2 - image[0].getBounds().height / 2);
							}
						}
					});
					btnCtrl.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
					btnCtrl.addListener(SWT.MouseUp, e -> {
						onDidTriggerItemButton(qa.getOrder(), btnIndexFin);
					});
					btnCtrl.addDisposeListener(e -> {
						if (image[0] != null) {
							image[0].dispose();
						}
					});

					// Without an icon class no image is requested; the button stays blank but
					// still shows its tooltip and reacts to clicks.
					if (!Strings.isNullOrEmpty(btn.iconClass)) {
						CompletableFuture<String> imageByClassName = cachedApi.getImageByClassName(btn.iconClass,
								btnSize.x, btnSize.y);
						// the icon arrives as a data URI; only base64 PNG images are shown
						imageByClassName.thenAccept(res -> {
							// The future may complete on another thread, so the work moves to the
							// UI thread and stops if the button was disposed in the meantime, for
							// example after the selection moved.
							resultsViewer.getTable().getDisplay().asyncExec(() -> {
								if (btnCtrl.isDisposed()) {
									return;
								}
								// Header and payload split at the first comma, and the media type
								// is the first ';' segment: "data:image/png;base64,..." gives the
								// info "image/png;base64" and the type "image/png".
								String prefixData = "data:";
								if (res.startsWith(prefixData)) {
									String contents = res.substring(prefixData.length());
									int comma = contents.indexOf(',');
									String info = contents.substring(0, comma);
									String data = contents.substring(comma + 1);
									List<String> segments = Splitter.on(';').splitToList(info);
									String mediaType = segments.get(0);
									if (mediaType.endsWith("image/png")) {
										// The payload is decoded as base64 whatever the remaining
										// header segments say.
										byte[] decoded = BaseEncoding.base64().decode(data);
										try {
											// The image belongs to this button and is freed by its
											// dispose listener.
											image[0] = new Image(resultsViewer.getTable().getDisplay(),
													ByteSource.wrap(decoded).openStream());
											btnCtrl.redraw();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							});
						});

					}
					btnIndex++;
				}

				// Packing gives the strip its natural size from the fixed button sizes; that size
				// becomes the editor's minimum.
				btnsContainer.pack();

				// get minimum sizes
				editor.minimumWidth = btnsContainer.getSize().x;
				editor.minimumHeight = btnsContainer.getSize().y;

				// Lay out the editors
				editor.horizontalAlignment = SWT.RIGHT;
				editor.verticalAlignment = SWT.CENTER;
				editor.grabHorizontal = false;
				editor.grabVertical = true;
				editor.setEditor(btnsContainer, item, 0);
				return;
			}
		}
	}

	/**
	 * Receives the first selected element, or null when the selection is empty.
	 */
	protected abstract void doSendFocusEvent(Object element);

	/**
	 * Receives the action's order and the zero-based index of the button in the order getButtons
	 * returns.
	 */
	protected abstract void onDidTriggerItemButton(int order, int buttonIndex);

	/**
	 * Unlike setInput, this leaves the input alone and only reselects the first row, notifies and
	 * resizes.
	 */
	protected final void adjustEverythingForNewContent() {
		resultsViewer.getTable().setSelection(0);
		sendFocusEvent();
		adjustPositioning();
	}

	/**
	 * The disposal check is made only when scheduling; the runnable runs later on the UI thread,
	 * by which time the shell may have been disposed.
	 */
	protected void doIfNotDisposed(Runnable runnable) {
		if (!shell.isDisposed()) {
			shell.getDisplay().asyncExec(runnable);
		}		
	}
}
