/*
 * Turns drags of table nodes onto the diagram viewer into a table request. The drop point is
 * refreshed on the request as the drag moves, while the dragged data is attached only at drop
 * time, just before the inherited drop handling runs.
 */
package com.privavik.eclipse.erdesigner.model.commands;

import com.privavik.eclipse.sqlexplorer.views.TableNodeTransfer;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;

public class TableDropTargetListener extends AbstractTransferDropTargetListener {

  public TableDropTargetListener(EditPartViewer viewer) {
      super(viewer, TableNodeTransfer.getInstance());
  }

  protected Request createTargetRequest() {
      return new ERDTableRequest();
  }

  protected void updateTargetRequest() {
      ((ERDTableRequest) getTargetRequest()).setLocation(getDropLocation());
  }

  public void handleDrop() {
      ((ERDTableRequest) getTargetRequest()).setData(getCurrentEvent().data);
      super.handleDrop();
  }

  /**
   * Plain holder of the drop point and the dragged data; its request type is the fixed ID string,
   * which lets handlers recognise it.
   */
  public static class ERDTableRequest extends Request {
      public static final String ID = "Table Request"; //$NON-NLS-1$
      private Point location;
      private Object data;

      public ERDTableRequest() {
          super(ID);
      }

      public void setData(Object object) {
          this.data = object;
      }

      public void setLocation(Point point) {
          this.location = point;
      }

      public Point getLocation() {
          return location;
      }

      public Object getData() {
          return data;
      }
  }

}
