/*
 * Shows a borderless notification popup with an optional image, a bold title, a message and a row
 * of hyperlinks, placed near the lower-right corner of its parent shell or of the primary monitor.
 * Window.open() calls createContents, which builds the grid through createImageAndMessage and
 * createLinks, and then constrainShellSize, which paints a shell-sized background image and
 * attaches a listener to the parent. That listener moves the popup whenever the parent moves or
 * resizes, and closes it when the parent is disposed. Choosing link i makes open() return i and
 * records its label as the selected link, while closing the shell or disposing the parent returns
 * -1. Colors, fonts and the background image are created here and released together when the
 * contents composite is disposed.
 */
package com.privavik.pulse.client.trans.ui;

import com.privavik.eclipse.core.util.PlatformUIUtil;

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

public class TransNotificationPopup extends Window implements
        ITransBrandingProvider {

    /**
     * Image kinds for the int constructor and for open(); the branding maps a kind to an image.
     * The static helpers below pass ERROR, INFORMATION, QUESTION, WARNING and CONFIRM.
     */
    public static final int NONE = 0;

    public static final int ERROR = 1;

    public static final int INFORMATION = 2;

    public static final int QUESTION = 3;

    public static final int WARNING = 4;

    public static final int CONFIRM = 5;

    public static final int QUESTION_WITH_CANCEL = 6;

    protected Image image = null;

    protected String title;

    protected String message;

    /**
     * Link labels in display order. A link's index in this array is the return code when it is
     * chosen, and null means no link row is built.
     */
    protected String[] linkLabels;

    protected TransHyperlink[] links;

    protected ITransDialogBrandingProvider branding;

    protected TransLabel imageLabel;

    protected TransLabel titleLabel;

    protected TransLabel messageLabel;

    /**
     * Shell-sized image painted in constrainShellSize and exposed through getBackgroundImage to
     * widgets that get this popup as branding.
     */
    protected Image backgroundImage;

    protected Color white;

    protected Color lightBlue;

    protected Color black;

    protected Color red;

    /**
     * Created by the first link and shared by all later links; it stays null when there are no
     * links, which dispose checks.
     */
    protected Color linkColor;

    protected Font boldFont;

    private ParentShellListener parentShellListener;

    /**
     * When true and there are at least two links, the link row stretches across the popup and the
     * last link sits at its right end.
     */
    protected boolean splitLastAction = false;

    /**
     * Notified with the link index before the return code is set and the shell is disposed.
     */
    protected IPopupButtonListener buttonListener;

    /**
     * Label of the last valid link index passed to setReturnCode. It is kept across close, so
     * getSelectedLink still answers after open() returns.
     */
    private String selectedLink;

    public TransNotificationPopup(ITransDialogBrandingProvider branding,
            Shell parentShell, String dialogTitle, String dialogMessage,
            int dialogImageType, String[] dialogLinkLabels) {
        // The image is looked up from the branding before delegating, so branding is dereferenced
        // here.
        this(branding, parentShell, dialogTitle, dialogMessage, branding
                .getMessageDialogImage(dialogImageType), dialogLinkLabels);
    }

    public TransNotificationPopup(ITransDialogBrandingProvider branding,
            Shell parentShell, String dialogTitle, String dialogMessage,
            Image dialogImage, String[] dialogLinkLabels) {
        super(parentShell);
        this.branding = branding;
        this.title = dialogTitle;
        this.message = dialogMessage;
        this.image = dialogImage;
        this.linkLabels = dialogLinkLabels;

        // Display.getCurrent() requires construction on the UI thread. These colors are released
        // in dispose(), which runs when the contents composite is disposed.
        Display display = Display.getCurrent();
        white = new Color(display, 255, 255, 255);
        lightBlue = new Color(display, branding.getContentsBackground());
        black = new Color(display, 0, 0, 0);
        red = new Color(display, 255, 0, 0);

        // With blocking on, open() returns only after the shell is disposed, so its result is a
        // link index or -1.
        setBlockOnOpen(true);
    }

    public TransNotificationPopup(ITransDialogBrandingProvider branding,
            IShellProvider parentShell, String dialogTitle, String dialogMessage,
            Image dialogImage, String[] dialogLinkLabels) {
        super(parentShell);
        this.branding = branding;
        this.title = dialogTitle;
        this.message = dialogMessage;
        this.image = dialogImage;
        this.linkLabels = dialogLinkLabels;

        Display display = Display.getCurrent();
        white = new Color(display, 255, 255, 255);
        lightBlue = new Color(display, branding.getContentsBackground());
        black = new Color(display, 0, 0, 0);
        red = new Color(display, 255, 0, 0);

        setBlockOnOpen(true);
    }

    @Override
    public Image getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title is used both as the shell text and as the bold heading inside the popup.
        if (title != null)
            shell.setText(title);
    }

    @Override
    protected int getShellStyle() {
        return 524300;
    }

    /**
     * Two columns: the image goes in the first, and the title and message go in the second, or
     * span both when there is no image. All four outer margins come from the branding's common
     * indent.
     */
    protected GridLayout createGridLayout() {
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

    protected void createHyperlinks(Composite parent) {
        // Relies on linkLabels being non-null, which createLinks checks before calling this.
        links = new TransHyperlink[linkLabels.length];
        for (int i = 0; i < linkLabels.length; i++) {
            final String label = linkLabels[i];
            final int index = i;
            links[i] = createTransHyperlink(parent, index, label);
        }

        // With splitLastAction, the last link's cell takes the spare width and aligns to its end.
        // For links A, B and C, A and B stay left and C moves to the right edge.
        if (splitLastAction && links.length > 1) {
            TransHyperlink link = links[links.length - 1];
            link.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        }
    }

    protected TransHyperlink createTransHyperlink(Composite parent,
            final int index, final String label) {
        // The automation ID is built from the label, so the label Close gives "link.Close".
        TransHyperlink link = new TransHyperlink("link." + label, this, parent);
        link.setText(label);
        // Copies the system link color into a Color owned by this popup, which dispose releases.
        if (linkColor == null)
            linkColor = new Color(parent.getDisplay(), parent.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND).getRGB());
        link.setForeground(linkColor);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each listener captures its own index, so it reports the position of its link in
                // linkLabels.
                linkSelected(index);
            }
        });
        return link;
    }

    /**
     * The order matters. The listener runs first, then setReturnCode records the code and the
     * label, and then disposing the shell ends the blocking open() and, through the contents
     * dispose listener, frees the resources.
     */
    protected void linkSelected(int index) {
        if (buttonListener != null)
            buttonListener.clicked(index);
        setReturnCode(index);
        getShell().dispose();
    }
    
    @Override
    protected Control createContents(Composite parent) {
        final TransComposite composite = new TransComposite("contents", this, parent, SWT.DOUBLE_BUFFERED);
        composite.setLayout(createGridLayout());
        GridData gd= new GridData(SWT.FILL, SWT.FILL, true, true);
        // The width hint is applied to the contents composite, so it sets the popup width before
        // constrainShellSize sizes the shell.
        setupPopupWidthHint(gd);
        composite.setLayoutData(gd);

        createPopupContents(composite);

        return composite;
    }

    protected void setupPopupWidthHint(GridData gd) {
        // Scales 280 by the font size and adds 54 for the image column. With a sample text width
        // of 98 pixels and an image, the hint is 280 + 54 = 334.
        gd.widthHint= dpiRatioWidth(280) + (image != null ? 54 : 0);
    }

    /**
     * Image and message must be built before the links, because createLinks reads imageLabel to
     * indent a split link row.
     */
    public void createPopupContents(final TransComposite composite) {
        createImageAndMessage(composite);
        createLinks(composite);
    }

    public void createLinks(final TransComposite composite) {
        if (linkLabels != null) {
            TransComposite linksComposite = new TransComposite("links", this, composite);
            // One column per link keeps all links side by side in a single row.
            GridLayout layout = new GridLayout(linkLabels.length, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.horizontalSpacing = 12;
            linksComposite.setLayout(layout);
            // The link row spans both outer columns and is right-aligned, unless split, in which
            // case it fills the row.
            GridData gd = new GridData(
                    splitLastAction ? SWT.FILL : SWT.END, SWT.CENTER, 
                    false, false, 2, 1);
            gd.verticalIndent = 3;
            // A split row is indented by the image width plus the 5-pixel column gap so that it
            // starts under the message. A 48-pixel-wide image gives an indent of 53.
            if (imageLabel != null && splitLastAction) {
                gd.horizontalIndent = imageLabel.computeSize(SWT.DEFAULT,
                        SWT.DEFAULT).x + 5;
            }
            linksComposite.setLayoutData(gd);
            createHyperlinks(linksComposite);
        }
    }

    /**
     * The image spans two rows so that the title and message stack beside it.
     */
    protected int getImageVerticalSpan() {
        return 2;
    }

    public void createImageAndMessage(final TransComposite composite) {
        Image image = getImage();

        if (image != null) {
            imageLabel = new TransLabel(this, composite);
            imageLabel.setImage(image);
            GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false,
                    true, 1, getImageVerticalSpan());
            imageLabel.setLayoutData(gd);
        }

        if (title != null) {
            titleLabel = new TransLabel(this, composite);
            titleLabel.setText(title);

            // The title takes one column beside the image, or both columns when there is none.
            GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, true, image != null ? 1 : 2, 1);
            titleLabel.setLayoutData(gd);

            FontData fd[] = titleLabel.getFont().getFontData();

            // Bold copy of the label's first font entry, one point larger; it is released in
            // dispose.
            boldFont = new Font(Display.getCurrent(), fd[0].getName(),
                    fd[0].getHeight() + 1, SWT.BOLD);
            titleLabel.setFont(boldFont);
        }

        // Disposing the contents releases the popup's colors, font and parent shell
        // listeners.
        composite.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                dispose();
            }
        });

        if (message != null) {
            messageLabel = new TransLabel(this, composite);
            messageLabel.setText(message);
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true, image != null ? 1 : 2, 1);
            messageLabel.setLayoutData(gd);
        }
    }

    /**
     * Before the contents exist this only stores the text, which createImageAndMessage uses later;
     * afterwards it also updates the label.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageLabel != null) {
            messageLabel.setText(message);
        }
    }

    public String getMessage() {
        return message;
    }

    /**
     * Releases what this popup created and is reached from the contents dispose listener. The four
     * fixed colors come from the constructor, while the font, link color and image exist only if
     * their creating step ran.
     */
    protected void dispose() {
        if (boldFont != null)
            boldFont.dispose();
        if (backgroundImage != null)
            backgroundImage.dispose();
        red.dispose();
        white.dispose();
        lightBlue.dispose();
        black.dispose();
        if (linkColor != null)
            linkColor.dispose();
        // Unhooks the parent listener so that later parent moves or disposal no longer reach this
        // closed popup.
        if (getParentShell() != null) {
            getParentShell().removeControlListener(parentShellListener);
            getParentShell().removeDisposeListener(parentShellListener);
        }
    }

    protected TransLabel getImageLabel() {
        return imageLabel;
    }

    protected TransLabel getMessageLabel() {
        return messageLabel;
    }

    /**
     * Returns null for an out-of-range index or before the links are built.
     */
    protected TransHyperlink getHyperlink(int index) {
        if (links != null && index >= 0 && index < links.length)
            return links[index];
        else
            return null;
    }

    @Override
    protected void handleShellCloseEvent() {
        String link = selectedLink; // the superclass's CANCEL (1) would record the second link
        super.handleShellCloseEvent();
        selectedLink = link;
        // -1 marks a close without a link and cannot clash with any link index.
        setReturnCode(-1);
    }

    /*
     * Creates the background image, positions the popup and follows the
     * parent shell when it moves, resizes or is disposed.
     */
    @Override
    protected void constrainShellSize() {
        super.constrainShellSize();

        // Built after the superclass constraint, so the image matches the final shell size.
        backgroundImage = createBackgroundImage();

        positionPopup();

        // The follow listener is attached only when a parent shell exists.
        if (getParentShell() != null) {
            parentShellListener = new ParentShellListener();
            getParentShell().addControlListener(parentShellListener);
            getParentShell().addDisposeListener(parentShellListener);
        }
    }

    /**
     * Places the popup's bottom-right corner 10 pixels from the right and 8 from the bottom,
     * further inset by the parent's frame. For a visible parent at (0,0) that is 1000x700 with a
     * client width of 984, xOffset is 8 and yOffset is 38, so a 300x100 popup lands at x =
     * 1000-300-10-8 = 682 and y = 700-100-8-38 = 554.
     */
    public void positionPopup() {
        Shell shell= getShell();
        IPopupPositioningProvider positioningProvider= null;
        Shell parentShell = getParentShell();
        if (positioningProvider == null) {
            Rectangle constrainTo;
            int yOffset = 0;
            int xOffset = 0;
            // A hidden or absent parent falls back to the primary monitor's client area with no
            // frame inset.
            if (parentShell != null && parentShell.isVisible()) {
                constrainTo= parentShell.getBounds();
                xOffset = (parentShell.getBounds().width - parentShell
                        .getClientArea().width)/2;
                yOffset = xOffset + 30;
            } else {
                constrainTo= getPrimaryClientArea();
            }
            Point shellSize= shell.getSize();
            shell.setLocation(constrainTo.x + constrainTo.width - shellSize.x - 10 - xOffset,
                    constrainTo.y + constrainTo.height - shellSize.y - 8 - yOffset);
        } else {
            Point popupLocation= positioningProvider.getPopupLocation(shell.getSize(), parentShell);
            shell.setLocation(popupLocation);
        }
    }

    /**
     * Fills a shell-sized image with the branding's contents color. Outside the dark theme it adds
     * a partly transparent black outer border and a fainter white inner border. The image also
     * becomes the shell background, and the caller stores it for disposal.
     */
    protected Image createBackgroundImage() {
        Rectangle bounds = getShell().getBounds();
        Image image = new Image(getShell().getDisplay(), bounds.width, bounds.height);

        GC gc = new GC(image);
        try {
            gc.setAlpha(255);
            gc.setBackground(lightBlue);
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
        final Monitor primaryMonitor= getShell().getDisplay().getPrimaryMonitor();
        // Uses the whole display's client area when there is no primary monitor.
        return primaryMonitor != null ? primaryMonitor.getClientArea() : getShell().getDisplay().getClientArea();
    }

    public Image getImage() {
        return image;
    }

    /**
     * Keeps the popup pinned to its parent and ends open() with -1 when the parent goes away.
     */
    private final class ParentShellListener implements ControlListener, DisposeListener {
        @Override
        public void controlResized(ControlEvent e) {
            positionPopup();
        }

        @Override
        public void controlMoved(ControlEvent e) {
            positionPopup();
        }

        @Override
        public void widgetDisposed(DisposeEvent e) {
            try {
                setReturnCode(-1);
                getShell().dispose();
            } catch (Throwable ex) {
            }
        }
    }   

    @Override
    public int getCommonIndent() {
        // Indent and control images are delegated to the dialog branding's parent branding.
        return branding.getParentBranding().getCommonIndent();
    }

    @Override
    public Image getRadioButtonImage(boolean selected, boolean focused) {
        return branding.getParentBranding()
                .getRadioButtonImage(selected, focused);
    }

    @Override
    public Image getCheckboxImage(boolean checked, boolean focused) {
        return branding.getParentBranding().getCheckboxImage(checked, focused);
    }

    /**
     * Builds a popup of the given kind and blocks, returning the chosen link index or -1.
     */
    public static int open(ITransDialogBrandingProvider branding, int kind,
            Shell parent, String title, String message, int style,
            String[] links) {
        TransNotificationPopup dialog = new TransNotificationPopup(branding,
                parent, title, message, kind, links);
        return dialog.open();
    }

    public static int openConfirm(ITransDialogBrandingProvider branding,
            Shell parent, String title, String message, String[] links) {
        return open(branding, CONFIRM, parent, title, message, SWT.NONE, links);
    }

    public static int openQuestion(ITransDialogBrandingProvider branding,
            Shell parent, String title, String message, String[] links) {
        return open(branding, QUESTION, parent, title, message, SWT.NONE, links);
    }

    /**
     * A single close link is shown and the result is discarded, as in the warning and information
     * helpers.
     */
    public static void openError(ITransDialogBrandingProvider branding,
            Shell parent, String title, String message, String closeLink) {
        open(branding, ERROR, parent, title, message, SWT.NONE,
                new String[] { closeLink });
    }

    public static void openWarning(ITransDialogBrandingProvider branding,
            Shell parent, String title, String message, String closeLink) {
        open(branding, WARNING, parent, title, message, SWT.NONE,
                new String[] { closeLink });
    }

    public static void openInformation(ITransDialogBrandingProvider branding,
            Shell parent, String title, String message, String closeLink) {
        open(branding, INFORMATION, parent, title, message, SWT.NONE,
                new String[] { closeLink });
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
     * Scales a width by how wide the shell font draws a fixed sample text, so the layout grows
     * with font size and DPI.
     */
    protected int dpiRatioWidth(int normalizedWidth) {
        GC gc= new GC(getShell());
        try {
            gc.setFont(getShell().getFont());
            try {
                // Enabling advanced drawing and antialiasing is attempted, and any exception is
                // ignored so that measurement still proceeds.
                gc.setAdvanced(true);
                gc.setTextAntialias(SWT.ON);
            } catch (Exception ignore) {                    
            }
            String exampleText = "aAbBcCwWxXyYzZ"; //$NON-NLS-1$
            int sampledTextWidth= gc.textExtent(exampleText).x;
            // A sample width of 147 pixels turns 280 into 280 * 147 / 98 = 420.
            return (int) ((double) normalizedWidth * sampledTextWidth / 98.0);
        } finally {
            gc.dispose();
        }
    }

    @Override
    protected void setReturnCode(int code) {
        // Only valid link indexes record a label, so -1 and other codes leave selectedLink as it
        // was.
        if (linkLabels != null && code >= 0 && code < linkLabels.length) {
            selectedLink = linkLabels[code];
        }
        super.setReturnCode(code);
    }

    /**
     * Null if no link was chosen.
     */
    public String getSelectedLink() {
        return selectedLink;
    }
}
