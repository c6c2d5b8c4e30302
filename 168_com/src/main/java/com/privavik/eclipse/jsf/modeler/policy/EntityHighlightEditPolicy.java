/*
 * Shows a bold blue label with the host's name next to the pointer while it hovers over a
 * navigation case or flow resource. getTargetEditPart claims only selection-hover requests and
 * showTargetFeedback places the label. eraseTargetFeedback or deactivate removes it. The label is
 * created once per hover and then only moved as the pointer moves.
 */
package com.privavik.eclipse.jsf.modeler.policy;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gef.requests.LocationRequest;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class EntityHighlightEditPolicy extends GraphicalEditPolicy
{
	private Label feedbackLabel;

	/**
	 * Because this font is static, one instance is shared by every instance of the policy.
	 */
	private static Font font =
		new Font(Display.getDefault(), "Trebuchet MS", 9, SWT.BOLD);
	;

	public EntityHighlightEditPolicy()
	{}

	/**
	 * Erases target connection feedback.
	 * @see org.eclipse.gef.EditPolicy#eraseTargetFeedback(Request)
	 */
	public void eraseTargetFeedback( Request request )
	{
		if( feedbackLabel != null )
		{
			removeFeedback( feedbackLabel );
			feedbackLabel = null;
		}
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#getTargetEditPart(Request)
	 */
	public EditPart getTargetEditPart( Request request )
	{
		return
			request.getType().equals( RequestConstants.REQ_SELECTION_HOVER ) ?
				getHost() : null;
	}

	/**
	 * Called to display connection creation feedback.
	 */
	public void showTargetFeedback( Request request )
	{
		try 
		{
			// A request that is not a LocationRequest fails the cast and shows nothing.
			showName(((LocationRequest) request).getLocation());
		} 
		catch (ClassCastException e1) 
		{
			//ignore then
		}
	}

	protected void showName(Point location)
	{
		// The pointer is copied because translateToRelative changes the point it is given,
		// converting it from absolute coordinates to the label's coordinate space.
		Point l2 = location.getCopy();

		try 
		{
			if ( feedbackLabel == null ) 
			{
				Object model = getHost().getModel();
				
				// Any host model other than a navigation case is cast to a flow resource. A model
				// of neither type throws, and the catch below leaves no label.
				if( model instanceof JSFFlowNavigationCase )
					feedbackLabel = new Label(((JSFFlowNavigationCase)getHost().getModel()).getLabel());
				else
					feedbackLabel = new Label(((JSFFlowResource)getHost().getModel()).getPath());
				
				addFeedback( feedbackLabel );
				feedbackLabel.setFont( font );
				feedbackLabel.setForegroundColor( ColorConstants.blue );
				feedbackLabel.setBounds( feedbackLabel.getTextBounds() );
			}

			feedbackLabel.translateToRelative( l2 );
			// The label sits 10 pixels right of the pointer: a pointer at (100, 50) places it at
			// (110, 50).
			feedbackLabel.setLocation( new Point(l2.x + 10, l2.y) );

		} 
		catch ( ClassCastException ex ) 
		{
			//do nothing then
		}
	}
	
	/**
	 * @see org.eclipse.gef.EditPolicy#deactivate
	 */
	public void deactivate()
	{
		super.deactivate();
		// Erasing on deactivate stops a label from staying on the feedback layer after the policy
		// is removed.
		eraseTargetFeedback(null);
	}
}
