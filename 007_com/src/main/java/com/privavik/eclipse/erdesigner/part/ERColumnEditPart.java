/*
 * Draws one table column as a box with no outline, holding two labels: the column name with its
 * key icon, and the type name. The images and the four fonts are static, so every column part
 * shares them; the fonts start as 8-point Tahoma and are rebuilt from the first Detail Font
 * change. Required columns are shown bold and unique ones underlined. Columns play no part in the
 * directed graph layout, so the graph hooks are empty.
 */
package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.model.ERColumn;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ERColumnEditPart extends ERBasicEditPart {

  public static final int nLabels = 2;
  
  static Image keyImage = ImageDescriptor.createFromURL(
      SQLExplorerImages.getKeyIcon()).createImage();
  static Image fKeyImage = ImageDescriptor.createFromURL(
      SQLExplorerImages.getForeignKeyIcon()).createImage();
  static Image pfKeyImage = ImageDescriptor.createFromURL(
      SQLExplorerImages.getPrimaryAndForeignKeyIcon()).createImage();
  static Image nullImage = ImageDescriptor.createFromURL(
      SQLExplorerImages.getNullIcon()).createImage();

  /**
   * Normal, bold, italic and bold italic variants of one face, replaced together by updateFonts.
   */
  protected static Font fontNormal, fontBold, fontItalic, fontBoldItalic;
  static {
    fontNormal = new Font(Display.getDefault(), "Tahoma", 8, SWT.NORMAL); //$NON-NLS-1$
    fontBold = new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD); //$NON-NLS-1$
    fontItalic = new Font(Display.getDefault(), "Tahoma", 8, SWT.ITALIC); //$NON-NLS-1$
    fontBoldItalic = new Font(Display.getDefault(), "Tahoma", 8, //$NON-NLS-1$
        SWT.BOLD | SWT.ITALIC);
  }
  /**
   * Once this is true, propertyChange no longer rebuilds the shared fonts, so only the first part
   * to see a Detail Font event replaces them.
   */
  public static boolean fontsUpdated = false;

  private UnderlinedLabel l1, l2;

  protected IFigure createFigure() {
    ERColumn column = (ERColumn) getModel();
    RectangleFigure figure = new RectangleFigure();
    figure.setFont(fontNormal);
    ERColumnLayout layout = new ERColumnLayout(true);
    layout.setSpacing(15);
    figure.setLayoutManager(layout);
    // Only the name label gets the icon and the required and unique styling; the type label always
    // uses the normal font.
    l1 = new UnderlinedLabel(column.getName());
    l2 = new UnderlinedLabel(column.getTypeName());
    l1.setIcon(getColumnIcon(column));
    l1.setIconTextGap(8);
    updateLabelVisual(l1, column.isRequired(), column.isUnique());  
    l2.setFont(fontNormal);
    figure.add(l1);
    figure.add(l2);
    figure.setOutline(false);
    // Margins are 2 at the top, left and right, and 0 at the bottom.
    figure.setBorder(new MarginBorder(2, 2, 0, 2));
    return figure;
  }
  private Font getFont(boolean required, boolean unique) {
    if (required && unique)
      return fontBoldItalic;
    else if (required)
      return fontBold;
    else if (unique)
      return fontItalic;
    return fontNormal;
  }

  /**
   * A column that is both required and unique gets a bold underlined label, and one that is
   * neither gets a plain label.
   */
  private void updateLabelVisual(UnderlinedLabel label, boolean required, boolean unique) {
    Font font = fontNormal;
    boolean underline = false;
    if (required)
      font = fontBold;
    if (unique)
      underline = true;
    label.setFont(font);
    label.setUnderline(underline);
  }

  public boolean isSelectable() {
    return false;
  }

  public void propertyChange(PropertyChangeEvent pcEvent) {
    String prop = pcEvent.getPropertyName();
    // After a font change, the first column resets the layout's grid points, then both labels pick
    // up the current static fonts.
    if ("Detail Font".equals(prop)) { //$NON-NLS-1$
      if (!fontsUpdated)
        updateFonts((Font) pcEvent.getNewValue());
      if (((ERColumn) getModel()).isFirstColumn())
        ((ERColumnLayout) getFigure().getLayoutManager())
            .resetGridPoints(getFigure());
      ERColumn col = ((ERColumn) getModel());
      updateLabelVisual(l1, col.isRequired(), col.isUnique());  
      l2.setFont(fontNormal);
    }
  }

  public static void updateFonts(Font newFont) {
    FontData[] data = newFont.getFontData();
    // Only the first FontData is used; its style is changed before each Font is built, so the four
    // fonts share face and height and differ only in style.
    data[0].setStyle(SWT.NORMAL);
    fontNormal = new Font(Display.getDefault(), data[0]);
    data[0].setStyle(SWT.BOLD);
    fontBold = new Font(Display.getDefault(), data[0]);
    data[0].setStyle(SWT.ITALIC);
    fontItalic = new Font(Display.getDefault(), data[0]);
    data[0].setStyle(SWT.BOLD | SWT.ITALIC);
    fontBoldItalic = new Font(Display.getDefault(), data[0]);
    fontsUpdated = true;
  }

  public static Image getColumnIcon(ERColumn column) {
    // The combined key case is checked first because such a column could also pass the primary key
    // or foreign key test on its own.
    if (column.isPrimaryAndForeignKey())
      return pfKeyImage;
    if (column.isPrimaryKey())
      return keyImage;
    if (column.isForeignKey())
      return fKeyImage;
    return nullImage;
  }

  public void contributeNodesToGraph(CompoundDirectedGraph graph, Subgraph s,
      Map map) {
    // not required
  }

  protected void applyGraphResults(CompoundDirectedGraph graph, Map map) {
    // not required
  }

  public void contributeEdgesToGraph(CompoundDirectedGraph graph, Map map) {
    // not required
  }

}
