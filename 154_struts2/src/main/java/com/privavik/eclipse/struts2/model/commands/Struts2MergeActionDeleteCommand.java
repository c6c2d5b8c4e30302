/*
 * Deletes an action node during a struts config merge, and can put it back. Its result children
 * are removed through a compound of merge result delete commands. Re-adding rebuilds the action's
 * XML entry from its model. Execute marks the model changed before delegating, and undo and redo
 * first switch the active editor's layout model to incremental.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import org.eclipse.gef.commands.CompoundCommand;
import org.w3c.dom.Element;

public class Struts2MergeActionDeleteCommand extends Struts2ActionDeteteCommand
{

	public Struts2MergeActionDeleteCommand( Struts2GraphNode parent, Struts2GraphNode child, Element childElement )
	{
		super( parent, child, childElement );
		
		// When the inherited constructor leaves no parent element, the owning package's element
		// becomes the insertion point, so a re-added action is appended under its package.
		if( parentElement == null )
		{
			parentElement = getPackage().getElement();
		}
	}
	
	/**
	 * Compound command of child delete command must execute on Result children of the selected action node.
	 */
	@Override
	protected void invokeDeleteCommandOnActionChildren()
	{
		// A new compound is built on each run, so undo reverses only the result deletions made by
		// the latest run.
		childDeleteCommands = new CompoundCommand();
		
		Struts2ActionNode actionNode = (Struts2ActionNode)childNode;
		for( Struts2GraphNode resultNode : actionNode.getChildNodes() )
		{
			Struts2ResultNode childResultNode = ( Struts2ResultNode )resultNode;
			Struts2ActionResult childResultModel = ( Struts2ActionResult ) childResultNode.getSemanticModel();
			// Each result uses the merge variant, so its own re-add also restores its parameters
			// and location text.
			Struts2ResultDeleteCommand command = new Struts2MergeResultDeleteCommand( 
					actionNode, childResultNode, ( childResultModel ).getElement() );
			childDeleteCommands.add(command);
		}
		
		childDeleteCommands.execute();
	}
	
	/**
	 * Compound command of child delete command must undo on each Result children of the selected action node.
	 */
	@Override
	protected void invokeUndoDeleteCommandOnActionChildren()
	{
		// Reverses every result deletion held in the compound built by
		// invokeDeleteCommandOnActionChildren.
		childDeleteCommands.undo();
	}	
	
	/**
	 * Insert the action into XML along with its action params.
	 */
	@Override
	protected void addActionEntryIntoXML()
	{
		Struts2Action actionModel = getAction();
		
		// The same element object is reattached, followed by each action param that has an element
		// of its own.
		if( childElement != null && parentElement != null)
		{
			//use same child element
			parentElement.appendChild( childElement );	
			for( Struts2ResultParam actionParam : actionModel.getActionParams() )
			{
				if( actionParam.getElement() != null )
				{
					childElement.appendChild( actionParam.getElement() );
				}
			}
		}
		
		// Null or empty model values write nothing, so the element keeps whatever attribute it
		// already holds; for example, an action with no method gets no method attribute written.
		if(!Util.isNullOrEmpty(actionModel.getName()))
		{
			Struts2Tags.setAttrValue( childElement, "name", actionModel.getName() );
		}
		if(!Util.isNullOrEmpty(actionModel.getActionClass()))
		{
			Struts2Tags.setAttrValue( childElement, "class", actionModel.getActionClass() );
		}
		if(!Util.isNullOrEmpty(actionModel.getMethod()))
		{
			Struts2Tags.setAttrValue( childElement, "method", actionModel.getMethod() );
		}

		// For a param named "x" with value "y", the param element gets name="x" and the text
		// content "y"; params without an element are skipped.
		for( Struts2ResultParam actionParam : actionModel.getActionParams() )
		{
			if( !Util.isNullOrEmpty(actionParam.getName())&&( actionParam.getElement() != null ) )
			{
				Struts2Tags.setAttrValue( actionParam.getElement(),"name", actionParam.getName() );
			}
			if( !Util.isNullOrEmpty(actionParam.getValue()) && ( actionParam.getElement() != null ) )
			{
				Struts2Tags.setNodeValue( actionParam.getElement(), actionParam.getValue() );
			}
		}
	}
	
	private void initializeIncrementalLayoutModel()
	{
		// The active editor is cast to Struts2Editor, so this must run while such an editor is
		// active.
		Struts2Editor editor = (Struts2Editor) Struts2EditorUtils.getActiveEditor();
		editor.setLayoutModelIncremental();
	}
	
	@Override
	public void execute()
	{
		setModelChanged( true );
		super.execute();
	}
	
	@Override
	public void undo()
	{
		// Incremental layout is set before the superclass changes the graph, for both undo and
		// redo.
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
