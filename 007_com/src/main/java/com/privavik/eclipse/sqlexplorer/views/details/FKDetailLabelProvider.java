/*
 * Supplies cell text by asking the model for an element's value at a column index. A null value
 * shows as an empty string, and no column has an image.
 */
package com.privavik.eclipse.sqlexplorer.views.details;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class FKDetailLabelProvider extends LabelProvider implements
    ITableLabelProvider
{



  private FKDetailTableModel idtm;

  public FKDetailLabelProvider(
      FKDetailTableModel idtm)
  {
    this.idtm = idtm;
  }

  public Image getColumnImage(Object element, int columnIndex)
  {
    return null;
  }

  public String getColumnText(Object element, int columnIndex)
  {
    // The element is passed through to the model, which reads the value from the node itself.
    Object obj = idtm.getValue(element, columnIndex);
    if (obj != null)
    {
      return obj.toString();
    }
    else
    {
      return "";
    }
  }

}
