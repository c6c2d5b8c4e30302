/*
 * Draws the title bar of an activity node: a label with the activity's title, its icon and a
 * background color chosen by node type. The part listens to the parent activity, not to its own
 * model, so it changes when the parent's path, type, font or color changes. The parent is found
 * when the figure is created, which must happen before activation.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsLabel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Color;

	public class StrutsLabelEditPart extends AbstractGraphicalEditPart 
		implements PropertyChangeListener {
		
		/**
		 * Null until createFigure runs; activate and deactivate both use it.
		 */
		protected StrutsActivity parentModel;
		private Label label;

		public void activate()
		{		
			// The guards make repeated activate or deactivate calls harmless, so the listener is
			// never added or removed twice.
			if (isActive())
				return;
			super.activate();
			parentModel.addPropertyChangeListener(this);

		}

		public void deactivate()
		{			
			if (!isActive())
				return;
			super.deactivate();
			parentModel.removePropertyChangeListener(this);
		}
		
		protected IFigure createFigure() 
		{
			parentModel = ((StrutsLabel) getModel()).getParent();
			Label figure = new Label(parentModel.getTitle());
			figure.setIcon(parentModel.getIcon());
			figure.setLabelAlignment(PositionConstants.LEFT);
			figure.setTextPlacement(PositionConstants.EAST);
			figure.setIconAlignment(PositionConstants.CENTER);
			figure.setBorder(new LineBorder(1));
			figure.setFont(StrutsConstants.titleFont);
			figure.setBackgroundColor(getColor());
			figure.setOpaque(true);
			
			return figure;
		}
		
		/**
		 * Title labels take no selection, so clicks go to the node itself.
		 */
		public boolean isSelectable()
		{
			return false;
		}

		protected void createEditPolicies() {
			return;
		}
		
		public void propertyChange( PropertyChangeEvent event )
		{
			String evt = event.getPropertyName();
			if ( evt.equals("nodeType") ) {
				((Label)getFigure()).setIcon(parentModel.getIcon());
			} else if (evt.equals("Path")) {
				((Label)getFigure()).setText(parentModel.getTitle());
			} else if (evt.equals("Title Font")) {
				// The font comes from the shared StrutsConstants value, so the preference must be
				// updated there before this event fires.
				getFigure().setFont(StrutsConstants.titleFont);
				getFigure().repaint();
			} else if (evt.equals("NodeColor")) {
				getFigure().setBackgroundColor(getColor());
			}
		}
		
		// Node types whose source element is missing are shown greyed out
		private Color getColor() {

			// Types 4 and 5 turn light gray when the parent reports it is missing from source;
			// types 1 to 3 and 6 have fixed colors; any other value uses PAGE_LABEL_COLOR.
			switch (((StrutsLabel) getModel()).getParent().getNodeType()) {
	    	case 4:
				if (((StrutsLabel) getModel()).getParent().getMissingFromSource()){
					return ColorConstants.lightGray;
				} else {
					return StrutsConstants.ACTION_LABEL_COLOR;
				}
			case 1:
				return StrutsConstants.HTML_LABEL_COLOR;
			case 2:
				return StrutsConstants.JSP_LABEL_COLOR;
			case 3:
				return StrutsConstants.XML_LABEL_COLOR;
			case 5:
				if (((StrutsLabel) getModel()).getParent().getMissingFromSource()){
					return ColorConstants.lightGray;
				} else {
					return StrutsConstants.ACTION_FORWARD_LABEL_COLOR;
				}
			case 6:
				return StrutsConstants.GLOBAL_LABEL_COLOR;
			default: return StrutsConstants.PAGE_LABEL_COLOR;
			}
		}
	}
