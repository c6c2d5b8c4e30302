package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

/**
 * Class represents creation command for Extends connection between two packages.
 */
public class Struts2ExtendsCreationCommand extends Struts2ConnectionCreationCommand
{

	public Struts2ExtendsCreationCommand( Struts2ConnectableNode sourceNode )
	{
		super( sourceNode );
	}
	
	/**
	 * Returns the package model of the source node.
	 */
	private Struts2Package getSourcePackage()
	{
		// The cast relies on the source being a package node; canExecute checks that before this
		// command runs.
		return (Struts2Package) sourceNode.getSemanticModel();
	}
	
	/**
	 * Checks whether source node belong to Struts2PackageNode as well target node belong tO Struts2PackageNode.
	 * 
	 * @return true, if both verification holds else false.
	 */
	private boolean validSourceAndTargetNodes()
	{
		if( sourceNode instanceof Struts2PackageNode && targetNode instanceof Struts2PackageNode )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Check whether no Extends connection exists between current selected source and target packages.
	 * 
	 * @return true, if no connection exists between the two packages.
	 */
	private boolean noConnectionExists()
	{
		//check no existing connection between both nodes
		if( this.sourceNode.isNotConnectedTo( this.targetNode ) && this.targetNode.isNotConnectedTo( this.sourceNode ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/* First verify source and target node selected not null. 
	 * Then verify they have valid types. 
	 * Finally verify no connection already exists between current selected source and target packages.
	 * 
	 * Returns boolean value indicating whether the command is able to execute or not.
	 */
	@Override
	public boolean canExecute()
	{
		// The checks run in order and stop at the first failure, so the type and connection checks
		// run only after the inherited check passes.
		if( super.canExecute() && this.validSourceAndTargetNodes() && this.noConnectionExists() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the name of all packages from which current selected source Package currently extends.
	 * @return extends attribute value as a String.
	 */
	private StringBuffer getExtendedPackageNames()
	{
		// The current extends value is copied into a new buffer, so appending changes nothing
		// until updateExtendsInPackageModel stores the result.
		return new StringBuffer( this.getSourcePackage().getExtendsPkg() );
	}

	/**
	 * Adds targetNode name in source's extends element.
	 * @param targetName
	 * @return extends attribute value as a String.
	 */
	private String addTargetNameInExtendsElement( String targetName )
	{
		StringBuffer extendsText = this.getExtendedPackageNames();
		// The extends value is a comma-separated list. For example, "" plus "b" gives "b", and "a"
		// plus "b" gives "a,b".
		if(Util.isNullOrEmpty( extendsText.toString()))
		{
			extendsText.append( targetName );
		}
		else
		{
			extendsText.append( "," ).append( targetName );
		}

		return extendsText.toString();
	}
	
	/**
	 * Removes the target package name in its source package extends element while undo command performed 
	 * @param targetPackageName
	 * @param extendsText
	 * @return extends attribute value as a String.
	 */
	private String removeTargetPackageName(String targetPackageName, String extendsText )
	{
		// Names are trimmed and every copy of the target is dropped. For example, "a, b,c" without
		// "b" gives "a,c", with no spaces left after commas.
		String[] pNames = extendsText.split(",");
		StringBuffer buffer = new StringBuffer();
		for( String pName : pNames )
		{
			pName = pName.trim();
			if( !pName.equals( targetPackageName ))
			{
				buffer.append( pName ).append( "," );
			}
		}
		String toReturn = buffer.toString();
		// This drops the trailing comma the loop leaves behind. If every name matched the target,
		// the result is "".
		if(toReturn.endsWith( "," ))
		{
			toReturn = toReturn.substring( 0, toReturn.length() - 1 );
		}
		return toReturn;
	}
	
	/**
	 * Removes the target package name in its source package extends element while undo command performed 
	 * @param targetName
	 * @return extends attribute value as a String.
	 */
	private String removeTargetNameFromExtendsElement( String targetName )
	{
		String extendsText = this.getExtendedPackageNames().toString();
		// If the name does not occur, the text comes back unchanged, with its original spacing.
		if( extendsText.contains( targetName ))
		{
			extendsText = removeTargetPackageName( targetName, extendsText );
		}
		return extendsText;
	}

	/**
	 * It invokes source package's setExtendsPkg method and also set extends attribute in corresponding source element as well. 
	 * @param extendsText
	 */
	private void updateExtendsInPackageModel( String extendsText )
	{
		// The model field and the XML "extends" attribute get the same text, so the two stay in
		// step.
		this.getSourcePackage().setExtendsPkg( extendsText.toString());
		Struts2Tags.setAttrValue( this.getSourcePackage().getElement(), "extends", extendsText.toString() );
	}

	@Override
	public void redo()
	{
		// Redo changes two things: it connects the graph nodes, then adds the target to the
		// extends list.
		this.sourceNode.connect( this.targetNode );
		
		// The name is trimmed so it matches the trimmed entries that removeTargetPackageName
		// compares against.
		String extendsText = addTargetNameInExtendsElement( this.targetNode.getName().trim() );
		updateExtendsInPackageModel( extendsText );
	}

	@Override
	public void undo()
	{
		// Undo reverses both parts of redo: it disconnects the nodes and takes the name out of the
		// extends list.
		this.sourceNode.disconnect( this.targetNode );
		String extendsText = removeTargetNameFromExtendsElement( this.targetNode.getName().trim() );
		updateExtendsInPackageModel( extendsText );
	}
	
	@Override
	public void execute()
	{
		// Execute and redo share one path.
		redo();
	}
}
