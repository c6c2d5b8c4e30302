/*
 * Shows a borderless popup that takes no focus, holding an optional icon, a bold title, a message
 * and a row of link labels, and reports which link was chosen. JFace Window drives the order: the
 * constructor creates colors, createContents builds the grid and widgets, then constrainShellSize
 * paints the background image, places the popup near the bottom-right of the parent shell or
 * primary monitor and starts following the parent's moves, resizes and disposal. Choosing a link
 * disposes the shell with that link's index as return code, and closing any other way gives -1.
 * Colors, the title font and the background image are owned here and freed when the contents
 * composite is disposed.
 */
package com.privavik.popup;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class PopupMessageDialog extends Window implements ImageSource {

	/**
	 * Type constants passed to the theme's getIconAt to pick the icon.
	 */
	public static final int NONE = 0;
	public static final int ERROR = 1;
	public static final int INFORMATION = 2;
	public static final int QUESTION = 3;
	public static final int WARNING = 4;
	public static final int CONFIRM = 5;
	public static final int QUESTION_WITH_CANCEL = 6;

	protected String title;
	protected String[] links;
	protected BlueLinkLabel[] linkButtons;

	protected Image image = null;
	protected String message;

	protected LabelStyle theme;

	protected TextLabel imageLabel;
	protected TextLabel titleLabel;
	protected TextLabel messageLabel;

	protected Image backgroundImage;

	protected Color lightColor;
	protected Color backgroundColor;
	protected Color borderColor;
	protected Color alertColor;
	protected Color linkColor;

	protected Font titleFont;

	private ParentShellListener parentShellListener;

	/**
	 * When set with more than one link, the link row fills the width and the last link is pushed
	 * to the far right.
	 */
	protected boolean splitLastAction;

	protected AlignmentSetter buttonListener;
	/**
	 * Text of the last link whose index went through setReturnCode; stays null if the popup closes
	 * without a link.
	 */
	private String selectedLink;

	public PopupMessageDialog(LabelStyle theme, Shell parent, String title,
			String message, int type, String[] links) {
		// The icon comes from theme.getIconAt(type), so a null icon gives a layout without an
		// image column.
		this(theme, parent, title, message, theme.getIconAt(type), links);
	}

	public PopupMessageDialog(LabelStyle theme, Shell parent, String title,
			String message, Image image, String[] links) {
		super(parent);
		this.theme = theme;
		this.title = title;
		this.message = message;
		this.image = image;
		this.links = links;
		// Colors are created on the calling thread's display and belong to this dialog until
		// disposeResources.
		Display display = Display.getCurrent();
		this.lightColor = new Color(display, 255, 255, 255);
		this.backgroundColor = new Color(display, theme.getForegroundRgb());
		this.borderColor = new Color(display, 0, 0, 0);
		this.alertColor = new Color(display, 0xff, 0, 0);
		// With blocking on, open() waits until the shell is disposed and then returns the return
		// code.
		setBlockOnOpen(true);
	}

	/**
	 * Same setup as the Shell-based constructor, for a parent given through a shell provider.
	 */
	public PopupMessageDialog(LabelStyle theme, IShellProvider parent,
			String title, String message, Image image, String[] links) {
		super(parent);
		this.theme = theme;
		this.title = title;
		this.message = message;
		this.image = image;
		this.links = links;
		Display display = Display.getCurrent();
		this.lightColor = new Color(display, 255, 255, 255);
		this.backgroundColor = new Color(display, theme.getForegroundRgb());
		this.borderColor = new Color(display, 0, 0, 0);
		this.alertColor = new Color(display, 0xff, 0, 0);
		setBlockOnOpen(true);
	}

	public Image getBackgroundImage() {
		return backgroundImage;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}

	@Override
	protected int getShellStyle() {
		// No trim means no title bar or border from the window system; the visible border is drawn
		// by createBackgroundImage.
		return SWT.NO_FOCUS | SWT.NO_TRIM | SWT.TOOL;
	}

	/**
	 * Two columns: the image in the first, the title and message in the second; every outer margin
	 * is the theme's common indent, 10 pixels with DefaultDialogTheme.
	 */
	protected GridLayout createLayout() {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = getCommonIndent();
		layout.marginLeft = getCommonIndent();
		layout.marginRight = getCommonIndent();
		layout.marginTop = getCommonIndent();
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		return layout;
	}

	/**
	 * Expects links to be non-null, which createLinks checks before calling.
	 */
	protected void createLinkButtons(Composite parent) {
		final Composite composite = parent;
		this.linkButtons = new BlueLinkLabel[links.length];
		for (int i = 0; i < links.length; i++) {
			final String currentLink = links[i];
			final int index = i;
			this.linkButtons[i] = createLinkButton(composite, index,
					currentLink);
		}
		// The grabbing END alignment takes the spare row width, so the last link sits at the right
		// edge apart from the rest.
		if (this.splitLastAction
				&& this.linkButtons.length > 1) {
			BlueLinkLabel lastLinkButton = this.linkButtons[this.linkButtons.length - 1];
			lastLinkButton.setLayoutData(new GridData(SWT.END, SWT.CENTER,
					true, false));
		}
	}

	protected BlueLinkLabel createLinkButton(Composite parent, int index,
			String linkText) {
		final int i = index;
		// The label's automation id is "link." followed by the link text.
		BlueLinkLabel linkButton = new BlueLinkLabel("link." + linkText, this,
				parent);
		linkButton.setText(linkText);
		// One link color is made on first use and shared by all link labels; disposeResources
		// frees it.
		if (linkColor == null)
			linkColor = new Color(parent.getDisplay(), parent.getDisplay()
					.getSystemColor(SWT.COLOR_LINK_FOREGROUND).getRGB());
		linkButton.setForeground(linkColor);
		linkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				closeWithLink(i);
			}
		});
		return linkButton;
	}

	/**
	 * The listener hears the index before the return code is set, and disposing the shell ends the
	 * blocking open() so it returns this index.
	 */
	protected void closeWithLink(int index) {
		if (this.buttonListener != null) {
			this.buttonListener.setAlignment(index);
		}
		setReturnCode(index);
		getShell().dispose();
	}

	@Override
	protected Control createContents(Composite parent) {
		FocusableComposite mainComposite = new FocusableComposite("contents",
				this, parent, SWT.DOUBLE_BUFFERED);
		// Layout and width hint are set before the children are created; the width hint measures
		// text in the shell's font.
		mainComposite.setLayout(createLayout());

		GridData mainGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		applyContentWidthHint(mainGridData);
		mainComposite.setLayoutData(mainGridData);

		createPopupContents(mainComposite);

		return mainComposite;
	}

	/**
	 * Example: if the sample string measures 98 pixels the hint is 280, or 334 with an image; at
	 * 147 pixels it becomes 420 plus the same image allowance.
	 */
	protected void applyContentWidthHint(GridData mainGridData) {
		mainGridData.widthHint = scaleByCharWidth(280)
				+ (this.image != null ? 54 : 0);
	}

	/**
	 * Image and message come first because createLinks reads imageLabel to indent the link row.
	 */
	public void createPopupContents(FocusableComposite composite) {
		createImageAndMessage(composite);
		createLinks(composite);
	}

	public void createLinks(FocusableComposite composite) {
		if (this.links != null) {
			FocusableComposite linkComposite = new FocusableComposite("links",
					this, composite);
			// One grid column per link keeps all links on one row, and the row spans both outer
			// columns.
			GridLayout layout = new GridLayout(this.links.length, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 12;

			linkComposite.setLayout(layout);

			GridData linkGridData = new GridData(
					this.splitLastAction ? SWT.FILL : SWT.END, SWT.CENTER,
					false, false, 2, 1);
			linkGridData.verticalIndent = 3;
			// Indenting by the image width plus the 5-pixel column spacing lines the split link
			// row up with the text column.
			if (this.imageLabel != null && this.splitLastAction) {
				linkGridData.horizontalIndent = this.imageLabel.computeSize(-1,
						-1).x + 5;
			}
			linkComposite.setLayoutData(linkGridData);

			createLinkButtons(linkComposite);
		}
	}

	/**
	 * The image spans two rows so it sits beside both the title and the message.
	 */
	protected int getImageRowSpan() {
		return 2;
	}

	public void createImageAndMessage(FocusableComposite composite) {
		Image image = getImage();
		if (image != null) {
			this.imageLabel = new TextLabel(this, composite);
			this.imageLabel.setImage(image);
			GridData imageGridData = new GridData(SWT.LEFT, SWT.CENTER, false,
					true, 1, getImageRowSpan());
			this.imageLabel.setLayoutData(imageGridData);
		}

		if (this.title != null) {
			this.titleLabel = new TextLabel(this, composite);
			this.titleLabel.setText(title);
			// Without an image the title and message take both columns and so the full width.
			GridData titleGridData = new GridData(SWT.LEFT, SWT.CENTER, true,
					true, image != null ? 1 : 2, 1);
			this.titleLabel.setLayoutData(titleGridData);

			// The title font is the label's first font data, one point larger and bold; it is kept
			// in titleFont so it can be disposed.
			FontData[] fontData = this.titleLabel.getFont().getFontData();
			this.titleFont = new Font(Display.getCurrent(), fontData[0]
					.getName(), fontData[0].getHeight() + 1, SWT.BOLD);
			this.titleLabel.setFont(titleFont);
		}
		// Shared colors and the title font are released when the contents are disposed along
		// with the shell.
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposeResources();
			}
		});

		if (this.message != null) {
			this.messageLabel = new TextLabel(this, composite);
			this.messageLabel.setText(this.message);
			GridData messageGridData = new GridData(SWT.FILL, SWT.CENTER, true,
					true, image != null ? 1 : 2, 1);
			this.messageLabel.setLayoutData(messageGridData);
		}
	}

	/**
	 * Before the contents exist only the field changes and createImageAndMessage reads it later;
	 * afterwards the label text is replaced too.
	 */
	public void setMessage(String message) {
		this.message = message;
		if (this.messageLabel != null) {
			this.messageLabel.setText(message);
		}
	}

	public String getMessage() {
		return this.message;
	}

	/**
	 * Called from the contents' dispose listener; detaching the parent listeners stops later
	 * parent moves or disposal from reaching this popup's disposed shell.
	 */
	protected void disposeResources() {
		if (this.titleFont != null) {
			this.titleFont.dispose();
		}
		if (this.backgroundImage != null) {
			this.backgroundImage.dispose();
		}
		this.alertColor.dispose();
		this.lightColor.dispose();
		this.backgroundColor.dispose();
		this.borderColor.dispose();
		if (this.linkColor != null) {
			this.linkColor.dispose();
		}
		if (getParentShell() != null) {
			getParentShell().removeControlListener(parentShellListener);
			getParentShell().removeDisposeListener(parentShellListener);
		}
	}

	protected TextLabel getImageLabel() {
		return this.imageLabel;
	}

	protected TextLabel getMessageLabel() {
		return this.messageLabel;
	}

	/**
	 * Returns null for an out-of-range index or before the link row has been created.
	 */
	protected BlueLinkLabel getLinkButton(int index) {
		if (this.linkButtons != null && index >= 0
				&& index < this.linkButtons.length) {
			return this.linkButtons[index];
		}
		return null;
	}

	@Override
	protected void handleShellCloseEvent() {
		super.handleShellCloseEvent();
		// Set after the default close so a window-system close reports -1, which names no link and
		// leaves selectedLink unchanged.
		setReturnCode(-1);
	}

	@Override
	protected void constrainShellSize() {
		// Runs once the shell has its final size, so the background image matches it and the
		// position is computed from it; parent listeners are added only here.
		super.constrainShellSize();
		this.backgroundImage = createBackgroundImage();
		
		positionPopup();

		if (getParentShell() != null) {
			this.parentShellListener = new ParentShellListener();
			getParentShell().addControlListener(parentShellListener);
			getParentShell().addDisposeListener(parentShellListener);
		}
	}

	public void positionPopup() {
		Shell shell = getShell();

		PopupLocator locator = null;

		Shell parentShell = getParentShell();
		if (locator != null) {
			shell.setLocation(locator.computeLocation(shell.getSize(),
					parentShell));
		} else {
			Rectangle parent;
			int xshift = 0;
			int sw = 0;
			// The offsets clear the parent's frame: sw is half the difference between outer and
			// client width, and the bottom offset adds a further 30 pixels.
			if (parentShell != null && parentShell.isVisible()) {
				parent = parentShell.getBounds();
				sw = (parentShell.getBounds().width
						- parentShell.getClientArea().width) / 2;
				xshift = sw;
				xshift += 30; // minimum offset here

			} else {
				parent = screenArea();
			}
			Point size = shell.getSize();
			// Example: parent at 100,50 sized 1000x800 with client width 984 gives sw 8 and a
			// bottom offset of 38, so a 300x120 popup lands at 782,684; without a visible parent
			// both offsets are 0 and the gaps are 10 and 8 pixels.
			shell.setLocation(parent.x + parent.width - size.x - 10 - sw,
					parent.y + parent.height - size.y - 8 - xshift);
		}
	}

	protected Image createBackgroundImage() {
		Rectangle bounds = getShell().getBounds();
		Image bgImage = new Image(getShell().getDisplay(), bounds.width,
				bounds.height);
		GC gc = new GC(bgImage);
		try {
			// An opaque fill in the theme color first, then in the light theme two translucent
			// outlines: a dark one on the outermost pixels and a light one a pixel inside.
			gc.setAlpha(0xff);
			gc.setBackground(backgroundColor);
			gc.fillRectangle(0, 0, bounds.width, bounds.height);
			
			if (!PlatformUIUtil.isDarkThemeUsed()) {
				gc.setAlpha(0x78);
				gc.setForeground(borderColor);
				gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
				gc.setAlpha(0x5a);
				gc.setForeground(lightColor);
				gc.drawRectangle(1, 1, bounds.width - 3, bounds.height - 3);
			}
		} finally {
			gc.dispose();
		}
		// The image stays referenced in backgroundImage and is disposed in disposeResources.
		getShell().setBackgroundImage(bgImage);
		return bgImage;
	}

	private Rectangle screenArea() {
		Monitor primaryMonitor = getShell().getDisplay().getPrimaryMonitor();
		// Falls back to the whole display's client area when there is no primary monitor.
		return primaryMonitor != null ? primaryMonitor.getClientArea()
				: getShell().getDisplay().getClientArea();
	}

	public Image getImage() {
		return this.image;
	}

	/**
	 * These ImageSource methods forward to the theme's image source, which child widgets reach
	 * through this dialog.
	 */
	public int getCommonIndent() {
		return theme.getImageSource().getCommonIndent();
	}

	public Image getRadioButtonImage(boolean checked, boolean focused) {
		return theme.getImageSource().getRadioButtonImage(checked, focused);
	}

	public Image getCheckboxImage(boolean checked, boolean focused) {
		return theme.getImageSource().getCheckboxImage(checked, focused);
	}

	/**
	 * Returns the chosen link index, or -1 when the popup was closed another way.
	 */
	public static int open(LabelStyle theme, int type, Shell parentShell,
			String title, String message, int imageType, String[] links) {
		PopupMessageDialog dialog = new PopupMessageDialog(theme, parentShell,
				title, message, type, links);
		return dialog.open();
	}

	public static int openConfirm(LabelStyle theme, Shell parentShell,
			String title, String message, String[] links) {
		return open(theme, CONFIRM, parentShell, title, message, 0, links);
	}

	public static int openQuestion(LabelStyle theme, Shell parentShell,
			String title, String message, String[] links) {
		return open(theme, QUESTION, parentShell, title, message, 0, links);
	}

	/**
	 * The single-link variants discard the return code.
	 */
	public static void openError(LabelStyle theme, Shell parentShell,
			String title, String message, String link) {
		open(theme, PopupMessageDialog.ERROR, parentShell, title, message, 0,
				new String[] { link });
	}

	public static void openWarning(LabelStyle theme, Shell parentShell,
			String title, String message, String link) {
		open(theme, PopupMessageDialog.WARNING, parentShell, title, message, 0,
				new String[] { link });
	}

	public static void openInformation(LabelStyle theme, Shell parentShell,
			String title, String message, String link) {
		open(theme, PopupMessageDialog.INFORMATION, parentShell, title,
				message, 0, new String[] { link });
	}

	/**
	 * Read while the contents are built, so it must be set before open() to have effect; the same
	 * holds for setSplitLastAction and setButtonListener.
	 */
	public void setImage(Image image) {
		this.image = image;
	}

	public void setSplitLastAction(boolean splitLast) {
		this.splitLastAction = splitLast;
	}

	public void setButtonListener(AlignmentSetter buttonListener) {
		this.buttonListener = buttonListener;
	}

	/**
	 * Scales a width by the measured extent of a fixed mixed-case sample in the shell font
	 * relative to 98 pixels; the shell must already exist.
	 */
	protected int scaleByCharWidth(int width) {
		GC initgc = new GC(getShell());
		try {
			initgc.setFont(getShell().getFont());
			try {
				initgc.setAdvanced(true);
				initgc.setTextAntialias(SWT.ON);
			} catch (Exception ee) {
				// advanced graphics may be unavailable; continue without antialiasing
			}

			double textWidth = initgc.textExtent("aAbBcCwWxXyYzZ").x;
			int scaledWidth = (int) (width * textWidth / 98);
			return scaledWidth;
		} finally {
			initgc.dispose();
		}
	}

	/**
	 * Keeps the popup anchored while the parent moves or resizes, and closes it with -1 when the
	 * parent is disposed.
	 */
	private final class ParentShellListener implements ControlListener,
			DisposeListener {
		public void controlResized(ControlEvent e) {
			positionPopup();
		}

		public void controlMoved(ControlEvent e) {
			positionPopup();
		}

		public void widgetDisposed(DisposeEvent e) {
			try {
				setReturnCode(-1);
				getShell().dispose();
			} catch (Throwable ignore) {
				// the shell may not exist any more
			}
		}
	}
	
	@Override
	protected void setReturnCode(int code) {
		// Only indexes that name a link update selectedLink; -1 and other codes leave the previous
		// value.
		if (this.links != null && code >= 0 && code < this.links.length) {
			selectedLink = this.links[code];
		}
		super.setReturnCode(code);
	}
	
	public String getSelectedLink() {
		return selectedLink;
	}

}
