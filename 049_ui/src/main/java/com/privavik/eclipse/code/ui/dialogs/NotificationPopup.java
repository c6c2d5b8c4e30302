/*
 * Shows a small borderless popup in the bottom-right corner of its parent shell, or of the primary
 * monitor when there is no visible parent. The popup holds an optional image, a bold title, a
 * wrapped message and one row of hyperlinks. Opening blocks until the popup closes. Activating a
 * link calls the button listener, stores the link index as the return code, disposes the shell,
 * and records the link's label for getSelectedLink. Once sized, the popup follows the parent's
 * moves and resizes, closes with -1 if the parent is disposed, and frees its colors, font and
 * owned image when its contents are disposed.
 */
package com.privavik.eclipse.code.ui.dialogs;

import com.privavik.pulse.client.trans.ui.IPopupPositioningProvider;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class NotificationPopup extends Window {

	public static final int NONE = 0;

	public static final int ERROR = 1;

	public static final int INFORMATION = 2;

	public static final int QUESTION = 3;

	public static final int WARNING = 4;

	public static final int CONFIRM = 5;

	public static final int QUESTION_WITH_CANCEL = 6;

	/**
	 * Attached to the parent shell only after the popup has been sized; it keeps the popup pinned
	 * to the parent's corner and closes it with return code -1 if the parent goes away.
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
			} catch (Throwable t) {
			}
		}

	}

	protected Image image = null;
	protected String message;
	protected String[] linkLabels;

	protected Label imageLabel;
	protected Label titleLabel;
	protected Label messageLabel;
	protected Hyperlink[] links;
	protected String title;
	protected Color white;
	protected Color black;
	protected Color red;
	protected Color linkColor;
	protected Font boldFont;

	private ParentShellListener parentShellListener;
	protected boolean splitLastAction;
	protected IPopupButtonListener buttonListener;
	/**
	 * Label of the last link whose index was set as the return code; stays null when no link was
	 * chosen.
	 */
	private String selectedLink;
	/**
	 * Set only by the descriptor constructor, so dispose() frees only that image; an image given
	 * through setImage is not freed here.
	 */
	private Image ownedImage;

	public NotificationPopup(Shell parentShell, String dialogTitle,
			String dialogMessage, String[] dialogLinkLabels) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.linkLabels = dialogLinkLabels;
		// Display.getCurrent() is the calling thread's display, so the popup must be built on the
		// UI thread; these colors are released in dispose().
		Display display = Display.getCurrent();
		white = new Color(display, 255, 255, 255);
		black = new Color(display, 0, 0, 0);
		red = new Color(display, 255, 0, 0);
		setBlockOnOpen(true);
	}

	public NotificationPopup(Shell parentShell, String dialogTitle,
			String dialogMessage, ImageDescriptor descriptor,
			String[] dialogLinkLabels) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		// The descriptor must be non-null; the image it creates belongs to the popup.
		this.image = ownedImage = descriptor.createImage();
		this.linkLabels = dialogLinkLabels;
		Display display = Display.getCurrent();
		white = new Color(display, 255, 255, 255);
		black = new Color(display, 0, 0, 0);
		red = new Color(display, 255, 0, 0);
		setBlockOnOpen(true);
	}

	/*
	 * (non-Javadoc) Method declared on Window.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}

	/**
	 * With no trim there is no title bar, so the title only appears in the body; NO_FOCUS keeps
	 * the popup from taking focus from the active window when it opens.
	 */
	protected int getShellStyle() {
		return SWT.NO_TRIM | SWT.TOOL | SWT.NO_FOCUS;
	}

	protected GridLayout createGridLayout() {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 3;
		layout.marginLeft = 3;
		layout.marginRight = 3;
		layout.marginTop = 3;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		return layout;
	}

	protected void createHyperlinks(Composite parent) {
		links = new Hyperlink[linkLabels.length];
		for (int i = 0; i < linkLabels.length; i++) {
			String label = linkLabels[i];
			links[i] = createHyperlink(parent, i, label);
		}
		// With a split, the last link is right-aligned and grabs the spare width, so it sits at
		// the far edge while the others stay at the left; a single link is left as is.
		if (splitLastAction && links.length > 1) {
			Hyperlink link = links[links.length - 1];
			link.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		}
	}

	protected Hyperlink createHyperlink(Composite parent, final int index,
			String label) {
		Hyperlink link = new Hyperlink(parent, SWT.NO_FOCUS);
		link.setText(label);
		// One link color, copied from the system link color, is shared by all links and disposed
		// once in dispose().
		if (linkColor == null)
			linkColor = new Color(parent.getDisplay(), parent.getDisplay()
					.getSystemColor(SWT.COLOR_LINK_FOREGROUND).getRGB());
		link.setForeground(linkColor);
		link.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				linkSelected(index);
			}
		});
		return link;
	}

	/**
	 * The listener is told before the shell closes; setReturnCode also records the label, so
	 * activating the link at index 1 makes open() return 1 and getSelectedLink() return
	 * linkLabels[1].
	 */
	protected void linkSelected(int index) {
		if (buttonListener != null)
			buttonListener.clicked(index);
		setReturnCode(index);
		getShell().dispose();
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		composite.setLayout(createGridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		setupPopupWidthHint(gd);
		composite.setLayoutData(gd);

		createPopupContents(composite);

		return composite;
	}

	protected void setupPopupWidthHint(GridData gd) {
		// Example: if the sample text measures 147 pixels, dpiRatioWidth(280) gives 420, and an
		// image adds 54 for a width hint of 474.
		gd.widthHint = dpiRatioWidth(280) + (image != null ? 54 : 0);
	}

	public void createPopupContents(Composite composite) {
		createImageAndMessage(composite);
		createLinks(composite);
	}

	public void createLinks(Composite composite) {
		// Without labels no links row is created and links stays null.
		if (linkLabels != null) {
			Composite linksComposite = new Composite(composite, SWT.NONE);
			// One column per label keeps every link on one row; the row itself spans both columns
			// of the outer grid.
			GridLayout layout = new GridLayout(linkLabels.length, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 12;
			linksComposite.setLayout(layout);
			GridData gd = new GridData(splitLastAction ? SWT.FILL : SWT.END,
					SWT.CENTER, false, false, 2, 1);
			gd.verticalIndent = 3;
			// With a split and an image, the row is indented by the image width plus the outer
			// grid's 5-pixel spacing, so the links start under the title and message column.
			if (imageLabel != null && splitLastAction) {
				gd.horizontalIndent = imageLabel.computeSize(SWT.DEFAULT,
						SWT.DEFAULT).x + 5;
			}
			linksComposite.setLayoutData(gd);
			createHyperlinks(linksComposite);
		}
	}

	protected int getImageVerticalSpan() {
		return 2;
	}

	public void createImageAndMessage(Composite composite) {
		Image image = getImage();
		if (image != null) {
			imageLabel = new Label(composite, SWT.NULL);
			imageLabel.setImage(image);
			GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, true,
					1, getImageVerticalSpan());
			imageLabel.setLayoutData(gd);
		}
		if (title != null) {
			titleLabel = new Label(composite, SWT.WRAP);
			titleLabel.setText(title);
			GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, true,
					image != null ? 1 : 2, 1);
			titleLabel.setLayoutData(gd);
			// The bold font is one point larger than the label's first font data entry and is
			// released in dispose().
			FontData[] fd = titleLabel.getFont().getFontData();
			boldFont = new Font(Display.getCurrent(), fd[0].getName(), fd[0]
					.getHeight() + 1, SWT.BOLD);
			titleLabel.setFont(boldFont);
		}
		// Colors, the bold font and the parent listeners are released when the contents are
		// disposed along with the shell.
		composite.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}

		});
		if (message != null) {
			messageLabel = new Label(composite, SWT.WRAP);
			messageLabel.setText(message);
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true,
					image != null ? 1 : 2, 1);
			messageLabel.setLayoutData(gd);
		}
	}

	/**
	 * Once contents exist, this updates the label in place; before that, the text is picked up
	 * when the label is created. The layout is not recomputed here.
	 */
	public void setMessage(String message) {
		this.message = message;
		if (messageLabel != null)
			messageLabel.setText(message);
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Runs when the contents composite is disposed; removing the listeners stops the parent from
	 * repositioning or disposing a popup that is already gone.
	 */
	protected void dispose() {
		if (boldFont != null)
			boldFont.dispose();
		red.dispose();
		white.dispose();
		black.dispose();
		if (linkColor != null)
			linkColor.dispose();
		if (ownedImage != null)
			ownedImage.dispose();
		if (getParentShell() != null) {
			getParentShell().removeControlListener(parentShellListener);
			getParentShell().removeDisposeListener(parentShellListener);
		}
	}

	protected Label getImageLabel() {
		return imageLabel;
	}

	protected Label getMessageLabel() {
		return messageLabel;
	}

	protected Hyperlink getHyperlink(int index) {
		// Returns null before the links are created or for an index outside the labels.
		if (links != null && index >= 0 && index < links.length) {
			return links[index];
		}
		return null;
	}

	/*
	 * @see Window#handleShellCloseEvent()
	 */
	protected void handleShellCloseEvent() {
		// The superclass sets CANCEL (1), which would record the second link; the earlier
		// selection is kept and the close ends with -1.
		String link = selectedLink;
		super.handleShellCloseEvent();
		selectedLink = link;
		setReturnCode(-1);
	}

	/**
	 * Positioning needs the final shell size, so it runs after the superclass has fixed the size;
	 * the parent listeners are added only after that.
	 */
	protected void constrainShellSize() {
		super.constrainShellSize();
		positionPopup();
		if (getParentShell() != null) {
			parentShellListener = new ParentShellListener();
			getParentShell().addControlListener(parentShellListener);
			getParentShell().addDisposeListener(parentShellListener);
		}
	}

	public void positionPopup() {
		Shell shell = getShell();
		IPopupPositioningProvider positioningProvider = null;
		Shell parentShell = getParentShell();

		if (positioningProvider != null) {
			Point popupLocation = positioningProvider.getPopupLocation(shell
					.getSize(), parentShell);
			shell.setLocation(popupLocation);
		} else {
			Rectangle constrainTo;
			int yOffset = 0;
			int xOffset = 0;
			// A missing or hidden parent places the popup in the primary monitor's client area
			// instead.
			if (parentShell == null || !parentShell.isVisible()) {
				constrainTo = getPrimaryClientArea();
			} else {
				constrainTo = parentShell.getBounds();
				// Half the frame's extra width is used as the border width, and the bottom offset
				// adds 30 more. Example: a parent at (100, 50) of 1000x800 with client width 984
				// gives xOffset 8 and yOffset 38, so a 300x120 popup lands at x =
				// 100+1000-300-10-8 = 782 and y = 50+800-120-8-38 = 684.
				xOffset = (parentShell.getBounds().width - parentShell
						.getClientArea().width)
						/ 2;
				yOffset = xOffset + 30;
			}
			Point shellSize = shell.getSize();
			shell.setLocation(constrainTo.x + constrainTo.width - shellSize.x
					- 10 - xOffset, constrainTo.y + constrainTo.height
					- shellSize.y - 8 - yOffset);
		}
	}

	/**
	 * Fills the whole shell with the GC's background colour. Outside a dark theme it adds a
	 * translucent black frame and a fainter white frame one pixel inside it. Sizes are reduced by
	 * 1 and 3 because drawRectangle covers width + 1 pixels. The image is set on the shell and
	 * also returned.
	 */
	protected Image createBackgroundImage() {
		Rectangle bounds = getShell().getBounds();
		Image image = new Image(getShell().getDisplay(), bounds.width,
				bounds.height);
		GC gc = new GC(image);
		try {
			gc.setAlpha(255);
			gc.fillRectangle(0, 0, bounds.width, bounds.height);
			if (!PlatformUIUtil.isDarkThemeUsed()) {
				gc.setAlpha(120);
				gc.setForeground(black);
				gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
				gc.setAlpha(90);
				gc.setForeground(white);
				gc.drawRectangle(1, 1, bounds.width - 3, bounds.height - 3);
			}
		} finally {
			gc.dispose();
		}
		getShell().setBackgroundImage(image);
		return image;
	}

	private Rectangle getPrimaryClientArea() {
		Monitor primaryMonitor = getShell().getDisplay().getPrimaryMonitor();
		// Falls back to the whole display's client area when no primary monitor is reported.
		return primaryMonitor != null ? primaryMonitor.getClientArea() : getShell().getDisplay().getClientArea();
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setSplitLastAction(boolean splitLastAction) {
		this.splitLastAction = splitLastAction;
	}

	public void setButtonListener(IPopupButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	/**
	 * Scales a width meant for a 98-pixel sample text to the current font as width * sample / 98,
	 * truncated, and needs the shell to exist. If advanced graphics cannot be enabled, the text is
	 * measured without them.
	 */
	protected int dpiRatioWidth(int normalizedWidth) {
		GC gc = new GC(getShell());
		try {
			gc.setFont(getShell().getFont());
			try {
				gc.setAdvanced(true);
				gc.setTextAntialias(SWT.ON);
			} catch (Exception e) {}
			int sampledTextWidth = gc.textExtent("aAbBcCwWxXyYzZ").x;
			return (int) ((double) normalizedWidth * sampledTextWidth / 98.0);
		} finally {
			gc.dispose();
		}
	}

	@Override
	protected void setReturnCode(int code) {
		// Only indexes of real links change selectedLink; -1 and other codes keep the last
		// selection.
		if (linkLabels != null && code >= 0 && code < linkLabels.length) {
			selectedLink = linkLabels[code];
		}
		super.setReturnCode(code);
	}

	/**
	 * Label of the chosen link, or null if none was chosen.
	 */
	public String getSelectedLink() {
		return selectedLink;
	}
}
