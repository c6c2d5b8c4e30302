/*
 * Shows a floating parameter-hint popup above the editor caret for the signatures of the current
 * call. loadDetails stores the SignatureHelp and clamps the active signature. revalidate then
 * fills in the navigation arrows, the signature text with the active parameter styled, and that
 * parameter's documentation. The function documentation is parsed from markdown asynchronously and
 * set later on the UI thread. resize caps the popup at maxSize, which is measured once from the
 * editor font, and updateLocation places it above and right of the caret. A Closer installed on
 * the editor's viewer disposes the popup when the editor shell moves or resizes, the text is
 * clicked, the viewport changes or focus goes to another shell.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SignatureHelp;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.google.common.base.Strings;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public final class ParametersHintControl extends AbstractInformationControl {

  private final CodeEditor codeEditor;
  private StyledText signatureLabel;
  private Label parameterDocumentation;
  private Label detailsLabel;
  private Label back;
  private Label fwd;

  private class CustomStyledText extends StyledText {

    public CustomStyledText(Composite parent, int style) {
      super(parent, style);
    }
  }

  /**
   * Index into hints.signatures of the signature on display; loadDetails clamps it to the list,
   * while the arrows and showPrevious/showNext move it by one.
   */
  private int activeSignature = 0;
  private SignatureHelp hints = null;
  private Label navLabel;
  private Composite navigationComposite;
  private Cursor handCursor;
  private StyledText styledText;
  private ScrolledComposite sc;
  /**
   * Largest popup size: the pixel width of a fixed sample sentence in the editor font, and eight
   * times its line height; set once in calculateMaxSize.
   */
  private Point maxSize;
  private Closer closer;

  public ParametersHintControl(
      CodeEditor codeEditor, ITextViewer viewer, StyledText styledText) {
    // create() builds the widgets through createContent before styledText is assigned below, so
    // createContent reads the editor text widget from codeEditor instead of this field.
    super(styledText.getShell(), false);
    this.codeEditor = codeEditor;
    create();
    this.styledText = styledText;
    signatureLabel.setFont(styledText.getFont());
    setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    // calculateMaxSize measures with styledText, so it has to run after the field is set.
    calculateMaxSize();
    // closes the hint when the editor is moved, clicked, scrolled or loses focus
    closer = new Closer();
    closer.install(viewer);
  }

  /**
   * A null shell counts as disposed, so revalidate can return before it touches any widget.
   */
  public boolean isDisposed() {
    if (getShell() == null || getShell().isDisposed()) {
      return true;
    }
    return false;
  }

  /**
   * With init true the active signature is taken from the engine's hint; otherwise the one the
   * user navigated to is kept. Either way it is clamped to the new list, e.g. index 3 with a new
   * list of 2 signatures becomes 1.
   */
  public synchronized void loadDetails(SignatureHelp hints, boolean init) {
    this.hints = hints;
    if (init) {
      activeSignature = hints.activeSignature;
    }
    activeSignature = Math.min(Math.max(0, activeSignature), hints.signatures.size() - 1);
    revalidate();
  }

  /**
   * Sets GridData.exclude as well as visibility so a hidden control also takes no space in the
   * grid; the control's layout data must be a GridData.
   */
  private static void showHide(Control ctrl, boolean visible) {
    GridData gridData = (GridData) ctrl.getLayoutData();
    gridData.exclude = !visible;
    ctrl.setVisible(visible);
  }

  /**
   * Rebuilds the popup from hints and activeSignature in this order: navigation state, signature
   * text, active-parameter styling and documentation, then resize. The function documentation is
   * filled in later by the markdown callback, which resizes and relocates the popup again.
   */
  private void revalidate() {
    if (isDisposed()) return;

    SignatureHelp.SignatureInformation signatureInformation =
        hints.signatures.get(activeSignature);

    boolean canGoBack = activeSignature > 0;
    back.setEnabled(canGoBack);
    boolean canGoFwd = activeSignature < hints.signatures.size() - 1;
    fwd.setEnabled(canGoFwd);
    // Shown 1-based, e.g. index 0 of 3 signatures reads 1/3.
    navLabel.setText(activeSignature + 1 + "/" + hints.signatures.size());
    showHide(navigationComposite, canGoFwd || canGoBack);

    String signatureLabelText = signatureInformation.label;
    // Missing documentation becomes an empty string, and resize then hides the details label.
    String details = signatureInformation.documentation != null ? signatureInformation.documentation.string : "";

    signatureLabel.setText(signatureLabelText);
    // The parsed markdown arrives through a future, so widget updates are posted with asyncExec;
    // the popup may be closed by the time that runs, hence the disposed check.
    EngineService.getEngine()
        .parseMarkDown(details)
        .thenAccept(
          (cp) -> Display.getDefault().asyncExec(() -> {
              if (detailsLabel.isDisposed()) return;
              // Joins line breaks into a space unless the next line starts with @, then collapses
              // runs of spaces; e.g. "a\nb\n@x" becomes "a b\n@x".
              String detailsText = cp.getText().replaceAll("[\\n\\r]+(?=[^@])", " ").replaceAll("[ ][ ]+", " ");

              detailsText = detailsText.replaceAll("&", "&&"); // we need to escape for the label to show

              detailsLabel.setText(detailsText);
              int detailsWidth = getTextWidth(detailsLabel, detailsText);
              ((GridData)detailsLabel.getLayoutData()).widthHint = detailsWidth > maxSize.x ? maxSize.x : detailsWidth;
              resize();
              updateLocation();
          }));
    signatureLabel.setVisible(true);

    int textWidth = getTextWidth(signatureLabel, signatureLabelText);
    // With navigation shown, the signature takes one column beside the arrows. If it is too wide,
    // it gets the remaining width less a 10 px gap, e.g. maxSize.x 400 and arrows 20 give 370.
    // Without navigation it spans both columns, capped at maxSize.x.
    if (canGoFwd || canGoBack) {
      ((GridData) signatureLabel.getLayoutData()).horizontalSpan = 1;
      if (textWidth + navigationComposite.computeSize(-1, -1).x > maxSize.x) {
        ((GridData) signatureLabel.getLayoutData()).widthHint = maxSize.x - navigationComposite.computeSize(-1, -1).x - 10;
      } else {
        ((GridData) signatureLabel.getLayoutData()).widthHint = textWidth;
      }
    } else {
      ((GridData) signatureLabel.getLayoutData()).horizontalSpan = 2;
      ((GridData) signatureLabel.getLayoutData()).widthHint = textWidth > maxSize.x ? maxSize.x : textWidth;
    }

    // Cleared first, so resize hides it unless the active parameter has documentation.
    parameterDocumentation.setText("");
    parameterDocumentation.setVisible(false);

    // Parameters are matched from last to first, each searched only at or before the end of the
    // previous match, so a label that also occurs earlier in the text is found at its own
    // position. E.g. in "f(int a, int b)" the label "int b" is found first, and "int a" is then
    // searched only before it.
    int end = signatureLabelText.length();
    for (int par = signatureInformation.parameters.size() - 1; par >= 0; par--) {
      SignatureHelp.ParameterInformation parameterInformation = signatureInformation.parameters.get(par);
      String paramLabel = parameterInformation.label.getString(signatureInformation.label);
      int start = signatureLabelText.lastIndexOf(paramLabel, end);
      if (start >= 0) {
        end = start - 1;
      }
      // Only the parameter at hints.activeParameter is bolded and underlined. Its documentation,
      // if non-empty, gets the same line joining and & escaping as the function details.
      if (par == hints.activeParameter) {
        StyleRange range = new StyleRange(start, paramLabel.length(), signatureLabel.getForeground(), null, SWT.BOLD);
        range.underline = true;
        range.underlineStyle = SWT.UNDERLINE_SINGLE;
        signatureLabel.setStyleRange(range);

        if (parameterInformation.documentation != null
            && !Strings.isNullOrEmpty(parameterInformation.documentation.string)) {
          String text = parameterInformation.documentation.string.replaceAll("[\\n\\r]+(?=[^@])", " ").replaceAll("[ ][ ]+", " ");

          text = text.replaceAll("&", "&&"); // we need to escape for the label to show

          parameterDocumentation.setText(text);
          parameterDocumentation.setVisible(true);
          int txtWidth = getTextWidth(parameterDocumentation, text);
          ((GridData)parameterDocumentation.getLayoutData()).widthHint = txtWidth > maxSize.x ? maxSize.x : txtWidth;
        }
      }
    }
    resize();
  }

  /**
   * Measures the single-line pixel width of the text in the control's font with a temporary GC,
   * which is always disposed in finally.
   */
  private int getTextWidth(Control control, String text) {
    GC gc = null;
    try {
      gc = new GC(control);
      gc.setFont(control.getFont());
      return gc.textExtent(text).x;
    } finally {
      if (gc != null) gc.dispose();
    }
  }

  /**
   * The sample sentence gives a width limit in terms of the font, so the popup scales with the
   * editor font size.
   */
  private void calculateMaxSize() {
    GC gc = null;
    try {
      gc = new GC(styledText);
      gc.setFont(styledText.getFont());
      Point size = gc.textExtent("This is a long string with Different Cases and WIDE fonts.");
      maxSize = new Point(size.x, size.y * 8);
    } finally {
      if (gc != null) gc.dispose();
    }
  }

  /**
   * Hides empty labels, and also the details label when the hide preference is set. It then
   * repacks the content and sizes the shell to its preferred width and at most maxSize.y high.
   */
  private void resize() {
    showHide(parameterDocumentation, !parameterDocumentation.getText().isEmpty());
    boolean showDetails = !detailsLabel.getText().isEmpty() && !InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui").getBoolean("parameters.hint.details.hide", false);
    showHide(detailsLabel, showDetails);
    // The parent is the main grid composite, packed to its preferred size.
    navigationComposite.getParent().pack();
    // Setting the minimum height to the full content height makes content taller than the shell
    // scroll vertically.
    sc.setMinHeight(sc.getContent().computeSize(-1, -1).y);
    Point size = getShell().computeSize(-1, -1);
    int height = size.y;
    if (height > maxSize.y) {
      height = maxSize.y;
    }
    setSize(size.x, height);
  }

  /**
   * Always true, whatever hints are loaded.
   */
  public boolean hasContents() {
    return true;
  }

  /**
   * Releases the hand cursor and detaches the Closer's listeners before the shell is disposed. The
   * Closer's own events call this same method.
   */
  @Override
  public void dispose() {
    if (handCursor != null) {
      handCursor.dispose();
    }
    if (closer != null) {
      closer.uninstall();
    }
    super.dispose();
  }

  /**
   * Builds a vertically scrolling two-column grid. The first row holds the navigation arrows and
   * the signature; the parameter documentation and the function documentation each span both
   * columns below it.
   */
  protected void createContent(Composite parent) {
    StyledText styledText = codeEditor.getStyledText();
    handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
    CursorTracker mouseTracker = new CursorTracker();
    // Child widgets take the popup shell's background.
    parent.getShell().setBackgroundMode(SWT.INHERIT_FORCE);
    parent.setLayout(new FillLayout());
    this.sc = new ScrolledComposite(parent, SWT.V_SCROLL);
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);
    Composite mainComposite = new Composite(sc, SWT.NONE);

    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 3;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 5;
    layout.verticalSpacing = 5;
    mainComposite.setLayout(layout);

    // navigation
    navigationComposite = new Composite(mainComposite, SWT.NONE);
    // Navigation starts hidden and excluded from the layout; revalidate shows it when there is
    // more than one signature.
    navigationComposite.setVisible(false);
    navigationComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 1).create());
    navigationComposite.setLayoutData(
        GridDataFactory.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(false, false)
            .exclude(true)
            .create());

    back = new Label(navigationComposite, SWT.NONE);
    back.setImage(
        WebIcon.lookupByID("fontawesome:angle-up", false).createImage(IconColor.blue, 8));
    // The arrow images are created here and owned by their labels, so they are disposed with them.
    back.addDisposeListener(e -> disposeImage((Label) e.widget));
    back.setFont(UIHelper.getInstance().getSmallLinkFont());
    back.addMouseListener(new MouseAdapter() {});
    back.addMouseTrackListener(mouseTracker);
    // A step happens only on a mouseUp that follows a mouseDown on this label; the flag is cleared
    // after every release.
    back.addMouseListener(
        new MouseAdapter() {
          boolean clicking = false;

          @Override
          public void mouseDown(MouseEvent e) {
            clicking = true;
          }

          @Override
          public void mouseUp(MouseEvent e) {
            if (clicking) {
              activeSignature--;
              revalidate();
            }

            clicking = false;
          }
        });
    back.setLayoutData(
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BOTTOM).create());

    navLabel = new Label(navigationComposite, SWT.CENTER);
    navLabel.setFont(UIHelper.getInstance().getParametersNavSmallFont());
    navLabel.setLayoutData(
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());

    fwd = new Label(navigationComposite, SWT.NONE);
    fwd.setImage(
        WebIcon.lookupByID("fontawesome:angle-down", false).createImage(IconColor.blue, 8));
    fwd.addDisposeListener(e -> disposeImage((Label) e.widget));
    fwd.addMouseListener(
        new MouseAdapter() {
          boolean clicking = false;

          @Override
          public void mouseDown(MouseEvent e) {
            clicking = true;
          }

          @Override
          public void mouseUp(MouseEvent e) {
            if (clicking) {
              activeSignature++;
              revalidate();
            }

            clicking = false;
          }
        });
    fwd.setFont(UIHelper.getInstance().getSmallLinkFont());
    fwd.addMouseTrackListener(mouseTracker);
    fwd.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).create());

    // function signature
    signatureLabel = new CustomStyledText(mainComposite, SWT.READ_ONLY | SWT.WRAP);
    signatureLabel.setFont(styledText.getFont());
    signatureLabel.setLayoutData(
        GridDataFactory.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .span((navigationComposite.isVisible() ? 1 : 2), 1)
            .create());

    // parameter documentation
    parameterDocumentation = new Label(mainComposite, SWT.WRAP);
    parameterDocumentation.setVisible(false);
    parameterDocumentation.setLayoutData(
        GridDataFactory.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(false, false)
            .span(2, 1)
            .create());
    // function documentation
    detailsLabel = new Label(mainComposite, SWT.WRAP);
    detailsLabel.setVisible(false);
    detailsLabel.setLayoutData(
        GridDataFactory.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(false, false)
            .span(2, 1)
            .create());

    // The grid becomes the scrolled content whose minimum height resize sets.
    sc.setContent(mainComposite);
  }

  private static void disposeImage(Label label) {
    if (label.getImage() != null && !label.getImage().isDisposed()) {
      label.getImage().dispose();
    }
  }

  /**
   * Shared by both arrow labels: shows the hand cursor on enter and restores the default cursor on
   * exit.
   */
  private final class CursorTracker implements MouseTrackListener {
    public void mouseHover(MouseEvent event) {}

    public void mouseExit(MouseEvent event) {
      ((Control) event.widget).setCursor(null);
    }

    public void mouseEnter(MouseEvent event) {
      ((Control) event.widget).setCursor(handCursor);
    }
  }

  /**
   * Returns false without changing anything when navigation is hidden or the first signature is
   * already shown.
   */
  public boolean showPrevious() {
    if (navigationComposite == null || !navigationComposite.isVisible()) {
      return false;
    }
    if (activeSignature <= 0) {
      return false;
    }
    activeSignature--;
    revalidate();
    return true;
  }

  /**
   * Returns false without changing anything when navigation is hidden or the last signature is
   * already shown.
   */
  public boolean showNext() {
    if (navigationComposite == null || !navigationComposite.isVisible()) {
      return false;
    }
    if (activeSignature >= hints.signatures.size() - 1) {
      return false;
    }
    activeSignature++;
    revalidate();
    return true;
  }

  /**
   * Puts the popup's bottom edge at the caret's top and its left edge just right of the caret, in
   * display coordinates. E.g. widget at (100,200), caret at (40,30) and 2 px wide, popup 50 high
   * gives (142,180). It uses the current bounds, so it belongs after resize.
   */
  public void updateLocation() {
    Point position = styledText.toDisplay(0, 0);
    Caret caret = styledText.getCaret();
    Point relPos = caret.getLocation();
    int x = position.x + relPos.x + caret.getSize().x;
    int y = position.y + relPos.y - getBounds().height;

    setLocation(new Point(x, y));
  }

  public Shell getControlShell() {
    return getShell();
  }

  /**
   * Closes the popup on a move or resize of the editor shell, a mouse down or double click in the
   * text, disposal of the text widget, a viewport change, or focus loss to another shell.
   */
  class Closer
      implements ControlListener,
          MouseListener,
          FocusListener,
          DisposeListener,
          IViewportListener {

    private Control control;
    private ITextViewer viewer;

    /**
     * Listens on the text widget's shell for moves and resizes, and on the widget for clicks,
     * focus and disposal, skipping these when the widget is missing or disposed. The viewport
     * listener is added in every case.
     */
    protected void install(ITextViewer textViewer) {
      control = textViewer.getTextWidget();
      if (control != null && !control.isDisposed()) {
        Shell shell = control.getShell();
        shell.addControlListener(this);
        control.addMouseListener(this);
        control.addFocusListener(this);
        control.addDisposeListener(this);
      }
      viewer = textViewer;
      viewer.addViewportListener(this);
    }

    /**
     * Clears each field before removing its listeners and checks that each widget is still usable,
     * so a second call does nothing more.
     */
    protected void uninstall() {
      if (control != null) {
        Control shell = control.getShell();
        if (okToUse(shell)) {
          shell.removeControlListener(this);
        }
        Control control = this.control;
        this.control = null;
        if (okToUse(control)) {
          control.removeMouseListener(this);
          control.removeFocusListener(this);
          control.removeDisposeListener(this);
        }
      }
      ITextViewer viewer = this.viewer;
      this.viewer = null;
      if (viewer != null) {
        viewer.removeViewportListener(this);
      }
    }

    public void controlResized(ControlEvent e) {
      dispose();
    }

    public void controlMoved(ControlEvent e) {
      dispose();
    }

    public void mouseDown(MouseEvent e) {
      dispose();
    }

    public void mouseUp(MouseEvent e) {}

    public void mouseDoubleClick(MouseEvent e) {
      dispose();
    }

    public void focusGained(FocusEvent e) {}

    /**
     * Deferred with asyncExec so the active shell already reflects where focus went; focus moving
     * into the popup's own shell keeps it open.
     */
    public void focusLost(FocusEvent e) {
      if (okToUse(control)) {
        Display display = control.getDisplay();
        if (display != null) {
          display.asyncExec(
              new Runnable() {
                @Override
                public void run() {
                  if (display.getActiveShell() != getControlShell()) {
                    dispose();
                  }
                }
              });
        }
      }
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
      dispose();
    }

    public void viewportChanged(int verticalOffset) {
      dispose();
    }

    private boolean okToUse(Widget widget) {
      return widget != null && !widget.isDisposed();
    }
  }
}
