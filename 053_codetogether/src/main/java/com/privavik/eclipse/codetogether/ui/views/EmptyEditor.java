/*
 * Placeholder editor shown when no file is selected for collaboration: it draws a centered icon, a
 * yellow header and a one-line message on a background chosen by theme. One open instance is
 * tracked in the static part field, set by openEditor and cleared by close or dispose, so
 * openEditor does nothing while that field is set. Fonts are derived lazily from the theme dialog
 * font and scaled, and the fonts and colors created here are released in dispose. Its input is a
 * shared singleton that reports no existing resource and no persistable form.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.EclipseThemeColors;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class EmptyEditor extends EditorPart
{
  public static final String ID = "com.privavik.eclipse.codetogether.ui.EmptyEditor"; //$NON-NLS-1$
  /**
   * Static, so it tracks one editor for the whole workbench; null means none is tracked.
   */
  private static IEditorPart part;
  private Composite body;
  private Font fontDialog;
  private Font fontHeader;
  private Font fontNormal;
  private Color backgroundColor;
  private Color headerForeground;

  /**
   * SWT refuses subclasses of Label unless checkSubclass is overridden; this empty override allows
   * it.
   */
  public class UnstyledLabel extends Label
  {
    public UnstyledLabel(Composite parent, int style)
    {
      super(parent, style);
    }

    @Override
    protected void checkSubclass()
    {
    }
  }

  @Override
  public void createPartControl(Composite parent)
  {
    body = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(body);

    // Only this branch builds a new Color, which is why dispose releases backgroundColor only
    // under dev style; the other branches reuse the parent's or the system's color, which this
    // class does not own.
    if (PlatformUIUtil.isDevStyleInUse())
    {
      // The theme is treated as dark when the parent background has a red channel of 127 or less.
      boolean isDark = parent.getBackground().getRed() <= 127;

      backgroundColor = new Color(Display.getDefault(), EclipseThemeColors.getColorFromDevStyle(isDark ? "28,31,34" //$NON-NLS-1$
          : "16,18,19")); //$NON-NLS-1$
    }
    else if (PlatformUIUtil.isEclipseDarkTheme())
    {
      backgroundColor = parent.getBackground();
    }
    else
    {
      backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    }

    // Two columns: the icon spans two rows in the first, so the header and the message stack in
    // the second, and the whole group is centered in the body.
    Composite c = new Composite(body, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 3;
    layout.verticalSpacing = 0;
    c.setLayout(layout);
    GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(c);

    Label iconLabel = new Label(c, SWT.NONE);
    iconLabel.setImage(CodeTogetherCore.getDefault().getImage("images/codetogether-32px.png")); //$NON-NLS-1$
    GridDataFactory.fillDefaults().span(1, 2).applyTo(iconLabel);

    Label headerLabel = new UnstyledLabel(c, SWT.NONE);
    headerLabel.setText("Choose File to CodeTogether"); //$NON-NLS-1$
    headerLabel.setFont(getHeaderFont());
    GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.FILL).applyTo(headerLabel);
    headerForeground = new Color(Display.getDefault(), 219, 198, 0);
    headerLabel.setForeground(headerForeground);

    Label message = new Label(c, SWT.NONE);
    message.setFont(getNormalFont());
    message.setText("No file is currently selected for collaboration."); //$NON-NLS-1$
    GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.FILL).applyTo(message);

    body.setBackground(backgroundColor);
    c.setBackground(backgroundColor);
    headerLabel.setBackground(backgroundColor);

    // Same dev-style condition as above; the flag goes on the three widgets that were given the
    // custom background.
    if (PlatformUIUtil.isDevStyleInUse())
    {
      body.setData("skip.css.background", "true");
      c.setData("skip.css.background", "true");
      headerLabel.setData("skip.css.background", "true");
    }
  }

  @Override
  public void setFocus()
  {
    body.setFocus();
  }

  public void dispose()
  {
    if (fontNormal != null) fontNormal.dispose();
    if (fontHeader != null) fontHeader.dispose();
    if (fontDialog != null) fontDialog.dispose();
    if (headerForeground != null) headerForeground.dispose();

    if (PlatformUIUtil.isDevStyleInUse() && backgroundColor != null)
    {
      backgroundColor.dispose();
    }

    super.dispose();
    // Clearing the static handle lets a later openEditor open a new instance.
    part = null;
  }

  /**
   * Does nothing while an editor is tracked; the open runs later on the UI thread without
   * activating the editor, and if it throws, part stays null so a later call tries again.
   */
  public static void openEditor()
  {
    if (part == null)
    {
      Display.getDefault().asyncExec(() -> {

        try
        {
          part = PlatformUIUtil.getActiveWorkbenchWindow().getActivePage().openEditor(EmptyEditorInput.INPUT, ID,
              false);
        }
        catch (Exception e)
        {
        }

      });
    }
  }

  /**
   * Closes the tracked editor later on the UI thread without saving; if closing throws, the
   * exception is dropped and part keeps its value.
   */
  public static void close()
  {
    if (part != null)
    {
      Display.getDefault().asyncExec(() -> {

        try
        {
          PlatformUIUtil.getActiveWorkbenchWindow().getActivePage().closeEditor(part, false);
          part = null;
        }
        catch (Exception e)
        {
        }

      });
    }
  }

  @Override
  public void doSave(IProgressMonitor monitor)
  {
  }

  @Override
  public void doSaveAs()
  {
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    super.setSite(site);
    super.setInput(input);
  }

  @Override
  public boolean isDirty()
  {
    return false;
  }

  @Override
  public boolean isSaveAsAllowed()
  {
    return false;
  }

  public static class EmptyEditorInput implements IEditorInput
  {
    /**
     * The single instance, so every openEditor call passes the same input object.
     */
    public static final EmptyEditorInput INPUT = new EmptyEditorInput();

    private EmptyEditorInput()
    {
    }

    @Override
    public boolean exists()
    {
      return false;
    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter)
    {
      return null;
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
      return null;
    }

    @Override
    public String getName()
    {
      return "CodeTogether";
    }

    @Override
    public IPersistableElement getPersistable()
    {
      return null;
    }

    @Override
    public String getToolTipText()
    {
      return "CodeTogether"; //$NON-NLS-1$
    }
  }

  /**
   * Bold, at 0.9 of the dialog font height truncated to int: a height of 10 gives 9.
   */
  public Font getHeaderFont()
  {
    if (fontHeader == null)
    {
      fontHeader = size(getDialogFont(), .9, SWT.BOLD);
    }
    return fontHeader;
  }

  /**
   * Plain, at 0.8 of the dialog font height: a height of 10 gives 8.
   */
  public Font getNormalFont()
  {
    if (fontNormal == null)
    {
      fontNormal = size(getDialogFont(), .8, SWT.NONE);
    }
    return fontNormal;
  }

  /**
   * Reads only the first FontData entry; the returned font is new and owned by the caller.
   */
  private Font size(Font font, double scale, int style)
  {
    FontData fd = font.getFontData()[0];
    return new Font(font.getDevice(), fd.getName(), (int) (fd.getHeight() * scale), style);
  }

  /**
   * Same as above but keeps the source font's style.
   */
  private Font size(Font font, double scale)
  {
    FontData fd = font.getFontData()[0];
    return new Font(font.getDevice(), fd.getName(), (int) (fd.getHeight() * scale), fd.getStyle());
  }

  /**
   * Measures a fixed sentence in the theme dialog font and scales the font so that sentence would
   * be 340 pixels wide, e.g. a measured width of 425 gives a factor of 0.8. It uses body's shell,
   * so it works only after createPartControl has built body; the GC is disposed once measuring is
   * done.
   */
  public Font getDialogFont()
  {
    if (fontDialog == null)
    {
      Font f = getFont(JFaceResources.DIALOG_FONT);
      GC gc = new GC(body.getShell());
      gc.setFont(f);

      final String WINDOW_TITLE = "We're excited to have you try out the CodeMix Technical"; //$NON-NLS-1$
      final float CORRECT_PIXELL_SIZE = 340.0F;

      float scaling = CORRECT_PIXELL_SIZE / gc.textExtent(WINDOW_TITLE).x;

      fontDialog = size(f, scaling);
      gc.dispose();
    }
    return fontDialog;
  }

  /**
   * Fonts from the theme registry belong to the registry, which is why only the derived fonts are
   * disposed in dispose.
   */
  protected Font getFont(String id)
  {
    return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(id);
  }
}
