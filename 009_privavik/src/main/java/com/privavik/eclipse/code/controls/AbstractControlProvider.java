/*
 * Builds the common SWT frame for a content panel and offers widget helpers for the panels that
 * extend it. createControl makes a one-column composite whose margins depend on the container
 * mode, adds an optional title row (with a close icon when the container is closeable), lets
 * subclasses fill the body and an optional footer, then wires the controls they list into a Tab
 * cycle and focuses the first one. initContainer must be called before createControl, because
 * createControl reads controlContainer immediately. The helper factories make titles, paragraphs,
 * icon labels, links and buttons bound to ContentAction objects, all using fonts derived lazily
 * from the dialog font and kept in static fields shared by every instance.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.ui.ContentAction;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A base controls provides that handles common aspects such as title
 * and content.
 */
public abstract class AbstractControlProvider implements IControlProvider {
	
	/**
	 * Built on first request by the static getters below and then reused by every provider.
	 */
	private static Font dialogFont;
	private static Font smallFont;
	private static Font headerFont;
	private static Font titleFont;
	
	/**
	 * Assigned by initContainer; createControl dereferences it without a null check.
	 */
	protected IControlContainer controlContainer;
	/**
	 * Label of the last title row built by createControl; stays null when getTitle returned null.
	 */
	private Label titleLabel;
	
	@Override
	public Control createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		// Value kept when the container mode is null or matches no case.
		int margins = 20;
		
		ContainerMode containerMode = controlContainer.getContainerMode();
		if (containerMode != null) {
			switch (containerMode) {
				case IN_DIALOG:
					margins = 20;
					break;
				case IN_EDITOR:
					margins = 15;
					break;
				case IN_VIEW:
					margins = 8;
					break;
				default:
					break;
			}
		}		
		
		control.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(1)
				.spacing(10, 10)
				.margins(margins, margins)
				.create());

		// getTitle is called again for the label text, so it should return the same value on every
		// call.
		if (getTitle() != null) {
			// A closeable container gets a two-column header: the title grabs the spare width and
			// the close icon sits at the right.
			if (controlContainer instanceof ICloseableControlContainer) {
				// we need a close button
				Composite headerWrapper = new Composite(control, SWT.NONE);
				headerWrapper.setLayoutData(
						GridDataFactory.fillDefaults().grab(true, false).create()
				);
				GridLayoutFactory.fillDefaults()
					.numColumns(2)
					.applyTo(headerWrapper);
				
				titleLabel = createTitle(headerWrapper, getTitle());
				titleLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				// A plain Label holding an image, not a Button, so the close action comes from
				// mouseDown and the icon takes no keyboard focus.
				Label closeButton = new Label(headerWrapper, SWT.NONE);
				closeButton.setImage(
						WebIcon.lookupByID("ionicons:close", true)
						.createImage(IconColor.foreground, 14));
				closeButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						((ICloseableControlContainer)controlContainer).closeContainer();						
					}
				});
			} else {
				titleLabel = createTitle(control, getTitle());
				titleLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			}
		}
		// Body composite that grabs vertical space, so the footer created after it sits at the
		// bottom.
		Composite content = new Composite(control, SWT.NONE);
		GridLayoutFactory factory = GridLayoutFactory.fillDefaults()
				.numColumns(1).margins(0, 0).spacing(10, 10);
		// Subclasses may change spacing, columns or margins on the factory before the body layout
		// is created.
		setupBodyLayout(factory);
		content.setLayout(factory.create());
		content.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, true).create());
		
		createBody(content);
		// footer is optional and can override to do nothing
		createFooter(control);
		
		// The order filled in by populateTabOrder becomes the Tab order, and its first entry
		// receives the initial focus.
		List<Control> traversableControls = new ArrayList<>();
		populateTabOrder(traversableControls);
		registerTraversal(traversableControls);
		
		if (!traversableControls.isEmpty()) {
			traversableControls.get(0).setFocus();
		}
		
		return control;
	}

	protected abstract void createBody(Composite content);
	
	protected abstract void populateTabOrder(List<Control> traversableControls);

	protected void setupBodyLayout(GridLayoutFactory factory) {
		
	}

	protected void createFooter(Composite control) {
		
	}

	protected abstract String getTitle();
	
	@Override
	public void initContainer(IControlContainer controlContainer) {
		this.controlContainer = controlContainer;
	}

	/**
	 * Uses the TitleLabel subclass, whose empty checkSubclass lets SWT accept a subclass of Label.
	 */
	protected Label createTitle(Composite parent, String title) {
		Label label = new TitleLabel(parent, SWT.NONE);
		label.setFont(getTitleFont());
		label.setText(title);
		return label;
	}

	protected Label createHeader(Composite parent, String title) {
		Label label = new Label(parent, SWT.NONE);
		label.setFont(getHeaderFont());
		label.setText(title);
		return label;
	}

	protected Canvas createHorizontalLine(Composite parent) {
		Canvas canvas = new Canvas(parent, SWT.NONE);
		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Point size = canvas.getSize();
				e.gc.setForeground(e.gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BORDER));
				e.gc.setAlpha(100);
				e.gc.drawLine(0, 0, size.x, 0);
			}
		});
		// The height hint of 1 gives a one-pixel strip; the paint listener draws the line along
		// its top edge, across the full width.
		canvas.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 1).create());
		return canvas;
	}

	protected Label createParagraph(Composite parent, String text) {
		return createParagraph(parent, text, 0);
	}

	/**
	 * The width hint shrinks by the indent, so indented and unindented paragraphs end at the same
	 * right edge; with indent 20 the hint is 330 and the label starts 20 px in.
	 */
	protected Label createParagraph(Composite parent, String text, int indent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(GridDataFactory.swtDefaults()
				.hint(350 - indent, SWT.DEFAULT)
				.indent(indent, 0)
				.align(SWT.FILL, SWT.BEGINNING)
				.grab(true, false)
				.create());
		label.setFont(getDialogFont());
		label.setText(text);
		return label;
	}

	protected Button createCheckboxButton(Composite parent, String text) {
		Button checkbox = new Button(parent, SWT.CHECK);
		checkbox.setFont(getDialogFont());
		checkbox.setText(text);
		return checkbox;
	}

	/**
	 * Fixed 350 px wrap width, but unlike createParagraph it neither fills nor grabs extra width.
	 */
	protected Label createSmallParagraph(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(GridDataFactory.swtDefaults()
				.hint(350, SWT.DEFAULT)
				.create());
		label.setFont(getSmallFont());
		label.setText(text);
		return label;
	}
	
	protected Composite createWebFontLabel(Composite parent, String text, String icon, IconColor color) {		
		return createWebFontLabel(parent, text, icon, color, getDialogFont());
	}

	/**
	 * Two-column wrapper: a 14 px icon and the text, both centred vertically, with a 2 px gap and
	 * a 1 px left margin.
	 */
	protected Composite createWebFontLabel(Composite parent, String text, String icon, IconColor color, Font font) {		
		Composite wrapper = new Composite(parent, SWT.NONE);
		wrapper.setLayout(GridLayoutFactory.fillDefaults().spacing(2, 0).margins(0, 0).numColumns(2)
				.extendedMargins(1, 0, 0, 0)
				.create());
		wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		Label image = new Label(wrapper, SWT.NONE);
		image.setImage(WebIcon.lookupByID(icon, false)
						.createImage(color, 14));
		image.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
		
		Label label = new Label(wrapper, SWT.NONE);
		label.setFont(font);
		label.setText(text);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
		
		return wrapper;
	}
	
	/**
	 * Labels fill the two equal-width columns row by row; five texts give three rows, the last
	 * holding one label.
	 */
	protected Composite createFeaturesGrid(Composite parent, String icon, IconColor color, String... texts) {
		Composite grid = new Composite(parent, SWT.NONE);
		grid.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).create()
		);
		grid.setLayout(GridLayoutFactory.fillDefaults().spacing(4, 4).margins(0, 0)
				.numColumns(2)
				.equalWidth(true)
				.extendedMargins(0, 0, 0, 0)
				.create());
		
		for(String text : texts) {
			createWebFontLabel(grid, text, icon, color);			
		}
		return grid;
	}
	
	/**
	 * Title font is twice the dialog font's height, normal style; header is the same height in
	 * bold; small is 0.92 times, normal.
	 */
	public static Font getTitleFont() {
		if (titleFont == null) {
			titleFont = createStyledFont(getDialogFont(), 2d, SWT.NORMAL);
		}
		return titleFont;
	}

	public static Font getHeaderFont() {
		if (headerFont == null) {
			headerFont = createStyledFont(getDialogFont(), 1d, SWT.BOLD);
		}
		return headerFont;
	}

	public static Font getSmallFont() {
		if (smallFont == null) {
			smallFont = createStyledFont(getDialogFont(), 0.92d, SWT.NORMAL);
		}
		return smallFont;
	}

	/**
	 * Measures a fixed sample sentence in the theme's dialog font on a shell's GC, then scales the
	 * font so that sentence is about 340 px wide. With a 400 px measurement and height 10, the
	 * scale is 0.85 and the new height (int)8.5 = 8. The local variable shadows the static field,
	 * which is assigned only once scaling is done.
	 */
	public static Font getDialogFont() {
		if (dialogFont == null) {
			Font dialogFont = getFont("org.eclipse.jface.dialogfont");
			GC gc = new GC(findActiveShell());
			gc.setFont(dialogFont);
			// make sure we can fit the string
			Point size = gc.textExtent("We're excited to have you try out the CodeMix Technical");
			gc.dispose();
			dialogFont = createScaledFont(dialogFont, 340f / size.x); 
			AbstractControlProvider.dialogFont = dialogFont;
		}
		return dialogFont;
	}

	/**
	 * Uses only the first FontData entry and keeps its style; the int cast truncates the scaled
	 * height.
	 */
	private static Font createScaledFont(Font font, double scale) {
		FontData fd = font.getFontData()[0];
		return new Font(font.getDevice(), fd.getName(), (int)(fd.getHeight() * scale), fd.getStyle());
	}
	
	/**
	 * Same as createScaledFont but replaces the style with the given one.
	 */
	private static Font createStyledFont(Font font, double scale, int style) {
		FontData fd = font.getFontData()[0];
		return new Font(font.getDevice(), fd.getName(), (int)(fd.getHeight() * scale), style);
	}

	protected static Font getFont(String theme) {
		 return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(theme);
	}

	/**
	 * Falls back to the first open shell when none is active, and returns null when there are no
	 * shells.
	 */
	private static Shell findActiveShell() {
		Shell shell = Display.getDefault().getActiveShell();
		if (shell == null) {
			Shell[] shells = Display.getDefault().getShells();
			shell = shells.length > 0 ? shells[0] : null;
		}
		return shell;
	}

	@Override
	public boolean isShowEvenIfOK() {
		return false;
	}

	/**
	 * A single listener is shared by all the controls and finds the current position by looking up
	 * the event's widget in the list.
	 */
	private void registerTraversal(List<Control> traversableControls) {
		TraverseListener listener = new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				int indexOf = traversableControls.indexOf(e.widget);
				if (indexOf == -1) {
					return;
				}
				Control nextControl = null;
				do {
					// Other traversals such as Return or Escape return before doit is cleared, so
					// SWT handles them as usual.
					if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
						indexOf++;
					} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						indexOf--;
					} else {
						return;
					}
					
					// Stops SWT's own Tab traversal so only this cycle moves focus.
					e.doit = false;
					
					// Wraps around both ends: in a list of three, Tab from index 2 goes to 0 and
					// Shift+Tab from 0 goes to 2.
					if (indexOf >= traversableControls.size()) {
						indexOf = 0;
					}
					if (indexOf < 0) {
						indexOf = traversableControls.size() - 1;
					}
					
					// The loop skips hidden or disabled controls and stops once it is back at the
					// starting widget, so focus stays put when no other control qualifies.
					nextControl = traversableControls.get(indexOf);
				} while (nextControl != e.widget && (!nextControl.isVisible() || !nextControl.isEnabled()));
				
				if (nextControl != e.widget) {
					nextControl.forceFocus();
				}
			}
		};		
		
		for (Control control : traversableControls) {
			control.addTraverseListener(listener);
		}
	}

	protected Link doCreateLink(Composite parent, final ContentAction action) {
		return doCreateLink(parent, action, SWT.FLAT);
	}
	
	/**
	 * Wraps the text in an anchor unless it already has one, so the whole text is clickable; the
	 * action is stored as widget data so the button bar can find and refresh it later.
	 */
	protected Link doCreateLink(Composite parent, final ContentAction action, int align) {
		Link link = new ActionLink(parent, align);
		String text = action.getText();
		if (!text.contains("<a>")) {
			text = "<a>" + text + "</a>";
		}
		link.setText(text);
		link.setData(action);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.execute();
			}
		});
		// Display.getCurrent returns a display only on the UI thread, so this must be called
		// there.
		link.setLinkForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		link.setEnabled(action.isEnabled());
		link.setFont(getDialogFont());
		return link;
	}

	/**
	 * The action runs on mouseUp, and the button's enabled state is copied from the action once,
	 * at creation.
	 */
	protected FlatButton createFlatButton(Composite parent, final ContentAction action) {
		FlatButton flatButton = new FlatButton(action.getText(), parent, SWT.NONE);
		flatButton.setData(action);
		flatButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				action.execute();
			}
		});
		flatButton.setEnabled(action.isEnabled());
		return flatButton;
	}

	protected Button doCreateButton(Composite parent, final ContentAction action) {
		Button button = new Button(parent, SWT.FLAT);
		button.setText(action.getText());
		button.setData(action);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.execute();
			}
		});
		button.setEnabled(action.isEnabled());
		
		// Pads the natural size by 12 px wide and 4 px tall and uses it as a hint; an 80x25 button
		// gets an 80+12 by 25+4 = 92x29 hint.
		Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		size.y += 4;
		size.x += 12;
		button.setLayoutData(GridDataFactory.fillDefaults().hint(size).create());
		return button;
	}
	
	protected Label getTitleControl() {
		return titleLabel;
	}
	
	protected Composite createCalloutContainer(Composite parent) {
		Composite calloutContainer = new Composite(parent, SWT.NONE);
		calloutContainer.setLayout(
				GridLayoutFactory.fillDefaults()
					.spacing(4, 2)
					.margins(0, 0)
					.numColumns(3)
					.create()
		);
		calloutContainer.setLayoutData(
				GridDataFactory.fillDefaults()
					.grab(true, false)
					.create()
		);
		return calloutContainer;
	}

	/**
	 * Fills one row pair of a three-column callout container: the icon and the button each span
	 * two rows, the header title sits in the first row and the wrapped description in the second.
	 * Returns the button.
	 */
	protected Button createCalloutBlock(Composite parent, String title, 
			String iconId, IconColor iconColor, String description, 
			ContentAction calloutAction, int verticalIndent) {
		Label iconLabel = new Label(parent, SWT.NONE);
		iconLabel.setImage(
				WebIcon.lookupByID(iconId, false)
					.createImage(iconColor, 24));
		iconLabel.setLayoutData(
				GridDataFactory.swtDefaults()
					.align(SWT.BEGINNING, SWT.BEGINNING)
					.span(1, 2)
					.indent(0, verticalIndent)
					.create());

		Label titleLabel = new Label(parent, SWT.NONE);
		titleLabel.setFont(getHeaderFont());
		titleLabel.setText(title);
		titleLabel.setLayoutData(
				GridDataFactory.swtDefaults()
					.align(SWT.FILL, SWT.CENTER)
					.indent(0, verticalIndent)
					.grab(true, false)
					.create());
		
		Button calloutButton = doCreateButton(parent, calloutAction);
		// doCreateButton has already set GridData on the button, so this adjusts that object in
		// place instead of replacing it.
		GridData data = (GridData) calloutButton.getLayoutData();
		data.horizontalAlignment = SWT.FILL;
		data.verticalSpan = 2;
		data.verticalIndent = verticalIndent;
		data.verticalAlignment = SWT.CENTER;

		Label descriptionLabel = new Label(parent, SWT.WRAP);
		descriptionLabel.setFont(getDialogFont());
		descriptionLabel.setText(description);
		descriptionLabel.setLayoutData(GridDataFactory.swtDefaults()
					.align(SWT.FILL, SWT.CENTER)
					.hint(250, SWT.DEFAULT)
					.grab(true, false)
					.create());
		return calloutButton;
	}

	/**
	 * SWT's checkSubclass otherwise rejects subclasses of its widget classes; the empty override
	 * allows this one.
	 */
	private static final class TitleLabel extends Label {
		private TitleLabel(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected void checkSubclass() {
		};
	}

	private static final class ActionLink extends Link {
		private ActionLink(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected void checkSubclass() {
		}
	}

}
