/*
 * Deletes a result node during a struts config merge. Re-adding appends the saved element under
 * its action's element, then rewrites the name, type, parameters and location text from the result
 * model. Execute marks the model changed, and undo and redo first switch the active editor's
 * layout model to incremental.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import org.w3c.dom.Element;

/**
 * The Command class that manages deletion of a Result during a struts config merge.
 */
public class Struts2MergeResultDeleteCommand extends Struts2ResultDeleteCommand
{

	public Struts2MergeResultDeleteCommand( Struts2GraphNode parent, Struts2GraphNode child, Element childElement )
	{
		super( parent, child, childElement );

		// With no parent element from the superclass, the action model's element becomes the
		// insertion point for a re-added result.
		if( parentElement == null )
		{
			parentElement = ( (Struts2Action) parentNode.getSemanticModel() ).getElement();
		}
	}

	/**
	 * Insert the result into XML along with result parameters
	 */
	@Override
	protected void addResultEntryIntoXML()
	{
		Struts2ActionResult actionResult = getActionResult();

		// The same result element is reattached, together with every parameter element that
		// exists.
		if( childElement != null && parentElement != null )
		{
			parentElement.appendChild( childElement );

			for( Struts2ResultParam resultParam : actionResult.getParameters() )
			{
				if( resultParam.getElement() != null )
				{
					childElement.appendChild( resultParam.getElement() );
				}
			}
		}

		// A name or type equal to the literal "<default>" is never written; for example, a result
		// of type "<default>" gets no type attribute.
		if( !Util.isNullOrEmpty( actionResult.getName() ) && !actionResult.getName().equals( "<default>" ) )
		{
			Struts2Tags.setAttrValue( childElement, "name", actionResult.getName() );
		}
		if( !Util.isNullOrEmpty( actionResult.getType() ) && !actionResult.getType().equals( "<default>" ) )
		{
			Struts2Tags.setAttrValue( childElement, "type", actionResult.getType() );
		}

		for( Struts2ResultParam resultParam : actionResult.getParameters() )
		{
			if( !Util.isNullOrEmpty( resultParam.getName() ) && ( resultParam.getElement() != null ) )
			{
				Struts2Tags.setAttrValue( resultParam.getElement(), "name", resultParam.getName() );
			}
			if( !Util.isNullOrEmpty( resultParam.getValue() ) && ( resultParam.getElement() != null ) )
			{
				Struts2Tags.setNodeValue( resultParam.getElement(), resultParam.getValue() );
			}
		}

		// The location parameter's value becomes the text content of the result element itself.
		if( actionResult.getLocationParam() != null )
		{
			Struts2Tags.setNodeValue( childElement, actionResult.getLocationParam().getValue() );
		}
	}

	private void initializeIncrementalLayoutModel()
	{
		// The active editor is cast to Struts2Editor, so it must be one when undo or redo runs.
		Struts2Editor editor = (Struts2Editor) Struts2EditorUtils.getActiveEditor();
		editor.setLayoutModelIncremental();
	}

	@Override
	public void execute()
	{
		// The model is flagged as changed before the superclass deletion runs.
		setModelChanged( true );
		super.execute();
	}

	@Override
	public void undo()
	{
		initializeIncrementalLayoutModel();
		super.undo();
	}

	@Override
	public void redo()
	{
		initializeIncrementalLayoutModel();
		super.redo();
	}
}
