/*
 * Shows a borderless child shell with one text field, plus an optional separator and prompt label,
 * all configured from ShowQuickInputArguments. The field is masked when args.password is set. The
 * constructor only creates the shell and the focus listener, so show must then be called to build
 * the widgets, size and place the shell, and open it. Each edit is reported to the engine's quick
 * input API. Enter reports the text as accepted and closes the shell, while Escape or focus moving
 * to another shell calls hide, which closes the shell and reports that the input was hidden.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi;
import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The main quick input interface
 */
@SuppressWarnings("restriction")
public class QuickInputTextInterface {

  private final IViperQuickInputApi.ShowQuickInputArguments args;

  /**
   * Set to null when the shell is disposed, so a later hide only notifies the engine.
   */
  private Shell shell;

  private IWorkbenchWindow window;

  private Text inputText;

  /**
   * Kept so adjustPositioning can replace the initial width hint.
   */
  private GridData inputGD;

  public void hide() {
    if (shell != null) {
      shell.close();
    }
    EngineService.getEngine().quickInputAPI().onDidHideInputText();
  }

  /**
   * Shared by the shell and the text field; it calls hide when focus leaves for a different shell.
   */
  private final FocusAdapter focusListener;

  private final class BorderPainter implements PaintListener {
    Color borderColor;

    @Override
    public void paintControl(PaintEvent e) {
      Composite comp = (Composite) e.widget;
      if (borderColor == null) {
        borderColor = e.display.getSystemColor(SWT.COLOR_DARK_GRAY);
      }
      e.gc.setForeground(borderColor);
      // drawRectangle covers width plus one pixels, so subtracting one keeps the border inside: a
      // 200 by 40 composite gets a rectangle from (0,0) to (199,39).
      e.gc.drawRectangle(0, 0, comp.getSize().x - 1, comp.getSize().y - 1);
    }
  }

  /**
   * Constructor
   *
   * @param window the workbench window
   * @param args   the quick input arguments
   */
  public QuickInputTextInterface(IWorkbenchWindow window, IViperQuickInputApi.ShowQuickInputArguments args) {
    super();
    this.args = args;
    shell = new Shell(window.getShell(),  // parent shell
        SWT.NO_TRIM
    );
    shell.addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        shell = null;
      }
    });
    this.focusListener = new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {
        if (shell.getDisplay().getActiveShell() != shell) {
          hide();
        }
      }
    };
    // Setting the system property leave.quickopen.open to true skips the listener on the shell,
    // though show still adds it to the text field.
    if (!Boolean.getBoolean("leave.quickopen.open")) { //$NON-NLS-1$
      shell.addFocusListener(focusListener);
    }

    this.window = window;
  }

  /**
   * Render the quick input interface
   */
  public void show() {
    shell.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());

    final Composite parent = new Composite(shell, SWT.NONE);

    parent.setLayout(GridLayoutFactory.fillDefaults()
        .margins(7, 7).spacing(0, 0).create());

    parent.setLayoutData(GridDataFactory.fillDefaults()
        .create());
    parent.addPaintListener(new BorderPainter());
    inputText = new Text (
        parent,
        args.password ? SWT.PASSWORD : SWT.NONE
    );
    inputText.addFocusListener(focusListener);

    inputGD = GridDataFactory.fillDefaults()
        .grab(true, false)
        .hint(200, -1)
        .create();
    inputText.setLayoutData(inputGD);
    inputText.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
    inputText.setText(Strings.nullToEmpty(args.value));
    // Only the first selection pair is used, and it needs both a start and an end: [[0, 5]]
    // selects the first five characters.
    if (args.valueSelection != null && args.valueSelection.size() > 0) {
      final List<Integer> sel = args.valueSelection.get(0);
      if (sel.size() >= 2) {
        inputText.setSelection(sel.get(0), sel.get(1));
      }
    }
    if (args.placeholder != null) {
      inputText.setMessage(args.placeholder);
    }
    // Registered after setText, so the initial value does not produce a change event.
    inputText.addModifyListener(e -> EngineService.getEngine()
        .quickInputAPI()
        .onDidChangeInputText(inputText.getText()));

    inputText.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.ESC) {
          hide();
        }
        // Enter reports the text as accepted, then closes the shell directly instead of calling
        // hide.
        if (e.keyCode == SWT.CR) {
          EngineService.getEngine().quickInputAPI().onDidAcceptInputText(inputText.getText());
          shell.close();
        }
      }
    });

    if (args.prompt != null) {
      final Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
      GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
      layoutData.verticalIndent = 5;
      separator.setLayoutData(layoutData);

      final Label promptLabel = new Label(parent, SWT.WRAP);
      promptLabel.setText(args.prompt);
    }
    // The margin area around the field takes the text background.
    Color background = inputText.getBackground();
    parent.setBackground(background);

    adjustPositioning();
    shell.layout();
    shell.open();
  }

  /** sizes the input from the parent shell width and centers the shell horizontally near the parent's top */
  private void adjustPositioning() {
    // infer correct size
    Rectangle parentBounds = shell.getParent().getBounds();

    // 65% of the parent width, at most 600
    int width = Math.min(600, (int) (parentBounds.width * 0.65));
    // For a parent 1200 wide the width is min(600, 780) = 600; for a parent 800 wide it is 520.
    inputGD.widthHint = width;
    shell.layout(true);
    // pack sizes the shell from the new hint before its bounds are used to center it.
    shell.pack();
    // adjust position
    Rectangle shellBounds = shell.getBounds();
    // Centers horizontally: parent x 100, width 1200 and shell width 614 give x = 100 + 293 = 393;
    // y is the parent's top plus 54.
    shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2, parentBounds.y + 36 + 18);
  }
}
