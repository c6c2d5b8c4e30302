/*
 * Shows a node's detail string as a multi-line label under its title, and updates it when the
 * parent activity reports a name, path, type or font change.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsDetails;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.swt.graphics.Font;

	public class StrutsDetailsEditPart extends StrutsLabelEditPart 
	{
		
		protected IFigure createFigure() 
		{
			// parentModel is set here, before activation, because the inherited activate listens
			// on it.
			parentModel = ((StrutsDetails) getModel()).getParent();
			StrutsMultiLineLabelFigure figure = new StrutsMultiLineLabelFigure();
			figure.setFont(StrutsConstants.detailFont);
			figure.setBorder(new MarginBorder(5));
			figure.setText(parentModel.getDetailString());
			
			return figure;
		}
		
		public void propertyChange(PropertyChangeEvent event)
		{
			String evt = event.getPropertyName();
			// These properties all change the detail text, which is rebuilt from the parent model
			// rather than taken from the event.
			if (evt.equals("Name") || evt.equals("Path") || evt.equals("Type") || evt.equals("nodeType")){
				((StrutsMultiLineLabelFigure)getFigure()).setText(parentModel.getDetailString() +"\n");
			} else if (evt.equals("Detail Font")) {
				// This handler replaces the inherited one, so the title font and color events are
				// not handled for this part.
				getFigure().setFont((Font)event.getNewValue());
				getFigure().repaint();
			}
		}
	}
