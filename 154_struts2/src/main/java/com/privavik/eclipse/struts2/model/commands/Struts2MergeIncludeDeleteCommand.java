package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.wizard.Struts2Include;
import com.privavik.eclipse.struts2.wizard.Struts2ModelRoot;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import org.w3c.dom.Element;

/**
 * When a struts config merge command executed, this class handles the merging of child deleted included files 
 * into parent XML file. This basically executes commands on delete action for include files.
 */
public class Struts2MergeIncludeDeleteCommand extends Struts2DeleteCommand
{

	public Struts2MergeIncludeDeleteCommand( Struts2GraphNode parent, Struts2GraphNode child, Element childElement )
	{
		super( parent, child, childElement );
		
		if(parentElement == null)
		{
			// When no parent element was given, the model root's element is used.
			parentElement = ((Struts2ModelRoot)parent.getSemanticModel()).getElement();
		}
	}
	
	@Override
	public void execute()
	{
		// The model is marked changed before the inherited delete runs.
		this.setModelChanged( true );
		super.execute();
	}
	
	@Override
	protected void addElement()
	{
		// The include element is appended as the last child, and its "file" attribute is rewritten
		// from the include's name.
		parentElement.appendChild( childElement );
		Struts2Tags.setAttrValue( childElement, "file", ((Struts2Include) childNode.getSemanticModel()).getName() );
	}

}
