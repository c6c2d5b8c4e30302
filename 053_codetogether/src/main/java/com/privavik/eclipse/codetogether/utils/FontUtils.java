/*
 * Lazily builds and caches scaled variants of the current theme's dialog font, and disposes them
 * on request. Each variant derives from getDialogFont, which is the theme dialog font at 1.1 times
 * its height. A 10-point theme font therefore yields an 11-point dialog font, a 22-point title, a
 * 13-point big font and a 9-point small font. The instance owns each Font it creates, and
 * disposeAll releases those that exist.
 */
package com.privavik.eclipse.codetogether.utils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.PlatformUI;

public class FontUtils {
  private Font fontHeader;
  private Font fontDialog;
  private Font fontTitle;
  private Font smallFont;
  private Font bigFont;
  private Font boldFont;

  public Font getTitleFont() {
    if (fontTitle == null)
      fontTitle = size(getDialogFont(), 2, SWT.NORMAL);
    return fontTitle;
  }

  public Font getHeaderFont() {
    if (fontHeader == null)
      fontHeader = size(getDialogFont(), 1.0, SWT.BOLD);
    return fontHeader;
  }

  public Font getBigFont() {
    if (bigFont == null)
      bigFont = size(getDialogFont(), 1.2, SWT.NORMAL);
    return bigFont;
  }

  public Font getSmallFont() {
    if (smallFont == null)
      smallFont = size(getDialogFont(), 0.9, SWT.NORMAL);
    return smallFont;
  }

  public Font getBoldDialogFont() {
    if (boldFont == null)
      boldFont = size(getDialogFont(), 1.0, SWT.BOLD);
    return boldFont;
  }

  public Font getDialogFont() {
    if (fontDialog == null) {
      fontDialog = size(getFont(JFaceResources.DIALOG_FONT), 1.1, SWT.NORMAL);
    }
    return fontDialog;
  }

  public void disposeAll() {
    if (fontHeader != null)
      fontHeader.dispose();
    if (fontDialog != null)
      fontDialog.dispose();
    if (fontTitle != null)
      fontTitle.dispose();
    if (smallFont != null)
      smallFont.dispose();
    if (bigFont != null)
      bigFont.dispose();
    if (boldFont != null)
      boldFont.dispose();
  }

  /**
   * Uses only the first FontData entry, replaces its style with the given one and truncates the
   * scaled height, so 11 × 0.9 = 9.9 becomes 9.
   */
  private Font size(Font font, double scale, int style) {
    FontData fd = font.getFontData()[0];
    return new Font(font.getDevice(), fd.getName(), (int) (fd.getHeight() * scale), style);
  }

  protected Font getFont(String id) {
    return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(id);
  }

}
