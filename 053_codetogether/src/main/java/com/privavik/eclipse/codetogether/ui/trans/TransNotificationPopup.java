/*
 * Shows a borderless popup that does not take focus, anchored near the bottom-right corner of its
 * parent shell or of the primary monitor, with an optional image, a bold title, a message and a
 * row of hyperlinks that act as buttons. The JFace Window lifecycle builds it: createContents lays
 * out the grid, createImageAndMessage and createLinks fill it, and constrainShellSize then paints
 * a background image, positions the shell and starts following the parent's moves and resizes.
 * Clicking a link sets the return code to its index, records its label and disposes the shell;
 * closing by other means yields -1. Colors, fonts and the background image created here are
 * released in dispose, which runs when the contents composite is disposed.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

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

/**
 * Passes itself as the branding provider to the Trans widgets it creates; getBackgroundImage
 * exposes the painted shell background, and the other branding queries delegate to the parent
 * branding.
 */
public class TransNotificationPopup extends Window implements
        ITransBrandingProvider {
    /**
     * Keeps the popup pinned to the parent shell: each move or resize re-runs positionPopup, and
     * disposing the parent disposes the popup shell.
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
            // Any throwable, such as one from an already disposed shell, is swallowed so the
            // parent's own disposal is not interrupted.
            try {
                TransNotificationPopup.this.getShell().dispose();
            }
            catch (Throwable t) {
            }
        }
    }

    /**
     * Image kinds that the first constructor resolves through the branding's
     * getMessageDialogImage.
     */
    public static final int NONE = 0;

    public static final int ERROR = 1;

    public static final int INFORMATION = 2;

    public static final int QUESTION = 3;

    public static final int WARNING = 4;

    public static final int CONFIRM = 5;

    public static final int QUESTION_WITH_CANCEL = 6;

    protected String title;

    protected Image image = null;

    protected String message;

    protected String[] linkLabels;

    protected TransHyperlink[] links;

    protected ITransDialogBrandingProvider branding;

    protected TransLabel imageLabel;

    protected TransLabel titleLabel;

    protected TransLabel messageLabel;

    protected Image backgroundImage;

    protected Color white;

    protected Color background;

    protected Color black;

    protected Color red;

    protected Color linkColor;
    
    protected Font boldFont;

    private ParentShellListener parentShellListener;

    /**
     * When set before open and there is more than one link, the link row fills the width and the
     * last link is pushed to the right end, apart from the others.
     */
    protected boolean splitLastAction;

    protected IPopupButtonListener buttonListener;

    /**
     * Label of the link whose index was last passed to setReturnCode; it is kept across a shell
     * close so getSelectedLink can still report it.
     */
    private String selectedLink;

    /**
     * Callback that runs at the end of dispose, after resources are freed.
     */
    private Runnable disposeRunnable;

    /**
     * Resolves the image from the kind, for example ERROR (1), through the branding before
     * delegating, so branding must be non-null.
     */
    public TransNotificationPopup(ITransDialogBrandingProvider branding,
            Shell parentShell, String dialogTitle, String dialogMessage,
            int dialogImageType, String[] dialogLinkLabels) {
        this(branding, parentShell, dialogTitle, dialogMessage, branding
                .getMessageDialogImage(dialogImageType), dialogLinkLabels);
    }

    /**
     * Must run on the UI thread, because Display.getCurrent() supplies the display for the colors;
     * this popup owns those colors and frees them in dispose.
     */
    public TransNotificationPopup(ITransDialogBrandingProvider branding,
            Shell parentShell, String dialogTitle, String dialogMessage,
            Image dialogImage, String[] dialogLinkLabels) {
        super(parentShell);

        this.branding = branding;

        title = dialogTitle;
        message = dialogMessage;
        image = dialogImage;
        linkLabels = dialogLinkLabels;

        Display display = Display.getCurrent();
        white = new Color(display, 255, 255, 255);
        // In the dark theme the background is a new color owned by this popup; otherwise it is a
        // system color, which must not be disposed, hence the same theme check in dispose.
        if (PlatformUIUtil.isEclipseDarkTheme()) {
            background = new Color(display, 30, 34, 36);
        } else {
            background = Display.getDefault()
                    .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        }

        black = new Color(display, 0, 0, 0);
        red = new Color(display, 255, 0, 0);

        // Blocking makes open() run the event loop until the shell closes, so open returns the
        // link index or -1.
        setBlockOnOpen(true);

        // -1 means no link was chosen; it stays unless linkSelected sets an index.
        setReturnCode(-1);
    }

    /**
     * Same setup as the Shell constructor, but takes the parent from a shell provider.
     */
    public TransNotificationPopup(ITransDialogBrandingProvider branding,
            IShellProvider parentShell, String dialogTitle,
            String dialogMessage, Image dialogImage, String[] dialogLinkLabels) {
        super(parentShell);

        this.branding = branding;

        title = dialogTitle;
        message = dialogMessage;
        image = dialogImage;
        linkLabels = dialogLinkLabels;

        Display display = Display.getCurrent();
        white = new Color(display, 255, 255, 255);
        if (PlatformUIUtil.isEclipseDarkTheme()) {
            background = new Color(display, 30, 34, 36);
        } else {
            background = Display.getDefault()
                    .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        }

        black = new Color(display, 0, 0, 0);
        red = new Color(display, 255, 0, 0);

        setBlockOnOpen(true);

        setReturnCode(-1);
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null)
            shell.setText(title);
    }

    protected int getShellStyle() {
        // NO_TRIM and TOOL give a borderless tool window; NO_FOCUS keeps the popup from taking
        // keyboard focus from the active window.
        return SWT.NO_FOCUS | SWT.NO_TRIM | SWT.TOOL;
    }

    /**
     * Two columns: the image goes in the first, the title and message in the second. All outer
     * margins come from the branding's common indent.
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

    /**
     * Expects linkLabels to be non-null; the index i of each link becomes the return code when it
     * is clicked.
     */
    protected void createHyperlinks(Composite parent) {
        links = new TransHyperlink[linkLabels.length];

        for (int i = 0; i < linkLabels.length; ++i) {
            String label = linkLabels[i];
            links[i] = createTransHyperlink(parent, i, label);
        }

        // The last link gets its own grabbing, end-aligned cell so it sits at the far right; with
        // a single link nothing is split.
        if (splitLastAction && links.length > 1) {
            TransHyperlink link = links[links.length - 1];
            link.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        }
    }

    protected TransHyperlink createTransHyperlink(Composite parent,
            final int index, String label) {
        TransHyperlink link = new TransHyperlink("link." + label, this,
                parent);
        link.setText(label);

        // One link color is created on first use from the system link foreground and reused by
        // later links; dispose frees it.
        if (linkColor == null)
            linkColor = new Color(parent.getDisplay(), parent.getDisplay().getSystemColor(
                    SWT.COLOR_LINK_FOREGROUND).getRGB());
        link.setForeground(linkColor);

        final TransHyperlink ultraLink = link;

        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                linkSelected(index);
            }
        });

        // The link is disposed together with its parent composite, with a guard in case it is
        // already gone.
        parent.addDisposeListener((disposeEvent) -> {
            if (!ultraLink.isDisposed())
                ultraLink.dispose();
        });

        return link;
    }

    /**
     * The listener is notified before the return code is set and the shell is disposed, so it runs
     * while the popup is still open.
     */
    protected void linkSelected(int index) {
        if (buttonListener != null)
            buttonListener.clicked(index);
        setReturnCode(index);
        // Disposing the shell ends open's blocking loop, which then returns this index.
        getShell().dispose();
    }

    /**
     * The contents composite is double buffered. Its disposal during shell teardown triggers
     * dispose through the listener added in createImageAndMessage.
     */
    protected Control createContents(Composite parent) {
        TransComposite composite = new TransComposite("contents", this,
                parent, SWT.DOUBLE_BUFFERED);
        composite.setLayout(createGridLayout());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

        setupPopupWidthHint(gd);

        composite.setLayoutData(gd);

        createPopupContents(composite);

        return composite;
    }

    /**
     * Scales 280 to the font and adds 54 for an image: if the sample string measures 98 pixels the
     * hint is 280 + 54 = 334, and at 196 pixels it is 560 + 54.
     */
    protected void setupPopupWidthHint(GridData gd) {
        gd.widthHint = dpiRatioWidth(280)
                + (image != null ? 54 : 0);
    }

    public void createPopupContents(TransComposite composite) {
        createImageAndMessage(composite);
        createLinks(composite);
    }

    /**
     * Builds one row of links in a nested composite that spans both columns, with one grid column
     * per label; nothing is created when linkLabels is null.
     */
    public void createLinks(TransComposite composite) {
        if (linkLabels != null) {

            TransComposite linksComposite = new TransComposite("links",
                    this, composite);
            GridLayout layout = new GridLayout(linkLabels.length, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.horizontalSpacing = 12;
            linksComposite.setLayout(layout);

            // Normally the row hugs the right end; with splitLastAction it fills the width so the
            // last link can be pushed to the right.
            GridData gd = new GridData(splitLastAction ? SWT.FILL : SWT.END,
                    SWT.CENTER, false, false, 2, 1);
            gd.verticalIndent = 3;
            // With split links and an image, the row starts where the text column starts: the
            // image width plus the layout's 5-pixel spacing.
            if (imageLabel != null && splitLastAction)
                gd.horizontalIndent = imageLabel.computeSize(SWT.DEFAULT,
                        SWT.DEFAULT).x + 5;

            linksComposite.setLayoutData(gd);

            createHyperlinks(linksComposite);
        }
    }

    /**
     * The image spans both the title row and the message row.
     */
    protected int getImageVerticalSpan() {
        return 2;
    }

    /**
     * The title and message take only the second column when an image occupies the first;
     * otherwise they span both columns.
     */
    public void createImageAndMessage(TransComposite composite) {
        Image image = getImage();
        if (image != null) {
            imageLabel = new TransLabel(this, composite);
            imageLabel.setImage(image);
            GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1,
                    getImageVerticalSpan());
            imageLabel.setLayoutData(gd);
        }

        if (title != null) {
            titleLabel = new TransLabel(this, composite);
            titleLabel.setText(title);
            GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, true,
                    image != null ? 1 : 2, 1);
            titleLabel.setLayoutData(gd);
            // The bold title font is the label's font one point larger; dispose frees it.
            FontData[] fd = titleLabel.getFont().getFontData();
            boldFont = new Font(Display.getCurrent(), fd[0].getName(),
                    fd[0].getHeight() + 1, SWT.BOLD);    
            titleLabel.setFont(boldFont);
        }

        // Resources are released when the contents composite is disposed, which happens as the
        // shell is torn down.
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                TransNotificationPopup.this.dispose();
            }
        });

        if (message != null) {
            messageLabel = new TransLabel(this, composite);
            messageLabel.setText(message);
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true,
                    image != null ? 1 : 2, 1);
            
            messageLabel.setLayoutData(gd);
        }
    }

    /**
     * Can be called after the popup is open to change the visible text; before the contents exist,
     * only the field changes.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageLabel != null)
            messageLabel.setText(message);
    }

    public String getMessage() {
        return message;
    }

    public void onDispose(Runnable disposeRunnable) {
        this.disposeRunnable = disposeRunnable;
    }

    /**
     * Frees the colors created here, and the background only in the dark theme because otherwise
     * it is a system color. It then detaches from the parent shell and runs the onDispose callback
     * last.
     */
    protected void dispose() {
        if (boldFont != null)
            boldFont.dispose();
        red.dispose();
        white.dispose();
        black.dispose();
        if (PlatformUIUtil.isEclipseDarkTheme()) {
            background.dispose();
        }
        if (linkColor != null)
            linkColor.dispose();
        if (backgroundImage != null)
            backgroundImage.dispose();

        if (getParentShell() != null) {
            getParentShell().removeControlListener(parentShellListener);
            getParentShell().removeDisposeListener(parentShellListener);
        }

        if (disposeRunnable != null)
            disposeRunnable.run();
    }

    protected TransLabel getImageLabel() {
        return imageLabel;
    }

    protected TransLabel getMessageLabel() {
        return messageLabel;
    }

    /**
     * Returns null for an index out of range or before any links exist.
     */
    protected TransHyperlink getHyperlink(int index) {
        if (links == null || index < 0 || index >= links.length)
            return null;
        return links[index];
    }

    /**
     * After the superclass closes the shell, the saved label is restored and the return code is
     * reset to -1, since any close other than a link click counts as no choice.
     */
    protected void handleShellCloseEvent() {
        String link = selectedLink; // the superclass's CANCEL (1) would record the second link
        super.handleShellCloseEvent();
        selectedLink = link;
        setReturnCode(-1);
    }

    /**
     * Runs once the shell has its final size, so the background image matches its bounds and
     * positioning uses the real size; the parent listeners are attached only at this point.
     */
    protected void constrainShellSize() {
        super.constrainShellSize();

        // create background image
        if (backgroundImage == null)
            backgroundImage = createBackgroundImage();

        positionPopup();

        if (getParentShell() != null) {
            parentShellListener = new ParentShellListener();
            getParentShell().addControlListener(parentShellListener);
            getParentShell().addDisposeListener(parentShellListener);
        }
    }

    /**
     * Places the shell's bottom-right corner 10 pixels left of and 8 pixels above the reference
     * area's corner. With a visible parent, the area is the parent's bounds, inset by half the
     * frame width sideways and 30 more vertically for an assumed title bar. For example, bounds of
     * 1000x800 with a client width of 984 give xOffset 8 and yOffset 38, so a 300x100 popup lands
     * at x+682, y+654.
     */
    public void positionPopup() {
        Shell shell = getShell();

        IPopupPositioningProvider positioningProvider = null;
        
        Shell parentShell = getParentShell();

        if (positioningProvider == null) {
            int yOffset = 0;
            int xOffset = 0;

            Rectangle constrainTo;
            if (parentShell != null && parentShell.isVisible()) {
                // position relative to the parent shell

                constrainTo = parentShell.getBounds();

                // compute an assumed title height
                xOffset = (parentShell.getBounds().width - parentShell
                        .getClientArea().width) / 2;
                yOffset = 30 + xOffset;
            } else {
                // position at the primary monitor
                constrainTo = getPrimaryClientArea();
            }

            Point shellSize = shell.getSize();

            shell.setLocation(constrainTo.x + constrainTo.width
                    - shellSize.x - 10 - xOffset, constrainTo.y
                    + constrainTo.height - shellSize.y - 8 - yOffset);
        }
        else {
            Point popupLocation = positioningProvider.getPopupLocation(shell.getSize(),
                parentShell);
        
            shell.setLocation(popupLocation);
        }
    }

    /**
     * Paints the shell-sized background once: it fills with the background color and, in a light
     * theme, adds a translucent dark outer border and a lighter inner border. The image is set on
     * the shell and returned so it can be kept and later freed in dispose; Trans widgets read it
     * through getBackgroundImage.
     */
    protected Image createBackgroundImage() {
        Rectangle bounds = getShell().getBounds();
        Image image = new Image(getShell().getDisplay(), bounds.width,
                bounds.height);

        GC gc = new GC(image);
        try {
            gc.setAlpha(255);

            gc.setBackground(background);
            gc.fillRectangle(0, 0, bounds.width, bounds.height);
            if (!PlatformUIUtil.isDarkThemeUsed()) {
                gc.setAlpha(120);
                gc.setForeground(black);
                gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
                gc.setAlpha(90);
                gc.setForeground(white);
                gc.drawRectangle(1, 1, bounds.width - 3, bounds.height - 3);
            }
        }
        finally {
            // The GC is disposed even if drawing fails; the image itself stays alive.
            gc.dispose();
        }

        getShell().setBackgroundImage(image);

        return image;
    }

    /**
     * Falls back to the whole display's client area when no primary monitor is reported.
     */
    private Rectangle getPrimaryClientArea() {
        Monitor primaryMonitor = getShell().getDisplay().getPrimaryMonitor();

        return primaryMonitor != null ? primaryMonitor.getClientArea() : getShell()
                .getDisplay().getClientArea();
    }

    public Image getImage() {
        return image;
    }

    /**
     * Requires the branding's parent branding to be set; the grid margins use this value.
     */
    public int getCommonIndent() {
        return branding.getParentBranding().getCommonIndent();
    }

    public Image getRadioButtonImage(boolean selected, boolean focused) {
        return branding.getParentBranding().getRadioButtonImage(selected,
                focused);
    }

    public Image getCheckboxImage(boolean checked, boolean focused) {
        return branding.getParentBranding().getCheckboxImage(checked, focused);
    }

    /**
     * Blocks until the popup closes and returns the clicked link index, or -1.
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
        return open(branding, CONFIRM, parent, title, message, NONE, links);
    }

    public static int openQuestion(ITransDialogBrandingProvider branding,
            Shell parent, String title, String message, String[] links) {
        return open(branding, QUESTION, parent, title, message, NONE, links);
    }

    /**
     * The single link closes the popup, and its result is discarded.
     */
    public static void openError(ITransDialogBrandingProvider branding,
            Shell parent, String title, String message, String closeLink) {
        open(branding, ERROR, parent, title, message, NONE,
                new String[] { closeLink });
    }

    public static void openWarning(ITransDialogBrandingProvider branding,
            Shell parent, String title, String message, String closeLink) {
        open(branding, WARNING, parent, title, message, NONE,
                new String[] { closeLink });
    }

    public static void openInformation(ITransDialogBrandingProvider branding,
            Shell parent, String title, String message, String closeLink) {
        open(branding, INFORMATION, parent, title, message, NONE,
                new String[] { closeLink });
    }

    /**
     * Takes effect only if called before open, because the image label and the width hint read
     * this field while the contents are built.
     */
    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Takes effect only if called before open, while the link row is being laid out.
     */
    public void setSplitLastAction(boolean splitLastAction) {
        this.splitLastAction = splitLastAction;
    }

    public void setButtonListener(IPopupButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Scales a width measured at a reference text size to the shell's font, assuming the sample
     * string is 98 pixels wide at that size. For example, a 147-pixel sample turns 280 into 420.
     * The advanced text settings are best effort, and the integer cast truncates.
     */
    protected int dpiRatioWidth(int normalizedWidth) {
        GC gc = new GC(getShell());
        try {
            gc.setFont(getShell().getFont());

            try {
                gc.setAdvanced(true);
                gc.setTextAntialias(SWT.ON);
            }
            catch (Exception e) {
            }

            int sampledTextWidth = gc.textExtent("aAbBcCwWxXyYzZ").x;

            // use 98 as an assumption that default between screens up to
            // 4k will have at least 98 width for this string
            return (int) (((double) normalizedWidth * sampledTextWidth) / 98);
        }
        finally {
            gc.dispose();
        }
    }

    /**
     * Records the label for any in-range index so getSelectedLink can report the chosen link;
     * out-of-range codes such as -1 leave selectedLink unchanged.
     */
    protected void setReturnCode(int code) {
        if (linkLabels != null && code >= 0 && code < linkLabels.length) {
            selectedLink = linkLabels[code];
        }
        super.setReturnCode(code);
    }

    /**
     * Returns null if no link was ever selected.
     */
    public String getSelectedLink() {
        return selectedLink;
    }
}
