package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import org.eclipse.gef.commands.CompoundCommand;
import org.w3c.dom.Element;

/**
 * When a struts config merge command executed, this class handles the merging of child deleted packages into parent
 * XML file. This basically executes commands on delete action for package nodes.
 */
public class Struts2MergePackageDeleteCommand extends Struts2PackageDeleteCommand
{

	public Struts2MergePackageDeleteCommand( Struts2GraphNode parent, Struts2GraphNode child, Element childElement )
	{
		super( parent, child, childElement );

		if( parentElement == null )
		{
			// When no parent element was given, the model root's element is used.
			parentElement = this.getModelRoot().getElement();
		}
	}

	/**
	 * Compound command of child delete command must execute on Action children of a selected package node.
	 */
	@Override
	protected void invokeDeleteCommandsOnPackageChildren()
	{
		// A new compound is built on each call; undo reverts the latest one. Every child of a
		// package node is cast to an action node.
		childDeleteCommands = new CompoundCommand();

		Struts2PackageNode parentPackageNode = (Struts2PackageNode) childNode;
		
		// for each package child i.e. action
		for( Struts2GraphNode actionNode : parentPackageNode.getChildNodes() )
		{
			Struts2ActionNode childActionNode = (Struts2ActionNode) actionNode;
			Struts2Action childActionModel = (Struts2Action) childActionNode.getSemanticModel();
			Struts2ActionDeteteCommand command = new Struts2MergeActionDeleteCommand(
					parentPackageNode, childActionNode, childActionModel.getElement() );
			childDeleteCommands.add( command );
		}

		childDeleteCommands.execute();
	}
	
	/**
	 * Insert the package into XML along with its attributes.
	 */
	@Override
	protected void addPackageEntryIntoXML()
	{
		// The base class inserts the element first, and then its attributes are rewritten from the
		// model.
		super.addPackageEntryIntoXML();
		Struts2Package packageModel = getPackage();
		
		if(!Util.isNullOrEmpty(packageModel.getName()))
		{
			Struts2Tags.setAttrValue( childElement, "name", packageModel.getName() );		
		}
		// Namespace is skipped only when null, so "" is still written. Name and extends are
		// skipped when empty, and "abstract" is written only when true.
		if(packageModel.getNamespace() != null)
		{
			Struts2Tags.setAttrValue( childElement, "namespace", packageModel.getNamespace() );
		}
		if(!Util.isNullOrEmpty(packageModel.getExtendsPkg()))
		{
			Struts2Tags.setAttrValue( childElement, "extends", packageModel.getExtendsPkg() );
		}
		if( packageModel.isAbstract() )
		{
			Struts2Tags.setAttrValue( childElement, "abstract", "true" );
		}
	}
	
	@Override
	public void execute()
	{
		setModelChanged( true );
		
		super.execute();
	}
	
	@Override
	public void redo()
	{
		// Redo removes the children, then the connections, then the package.
		invokeDeleteCommandsOnPackageChildren();
		removeConnections();
		removePackageFromDIAndModel();
	}
	
	@Override
	public void undo()
	{
		// Undo runs the redo steps in reverse order: package, then connections, then children.
		addPackageIntoDIAndModel();
		addConnections();
		invokeUndoDeleteCommandOnPackageChildren();
	}
}
