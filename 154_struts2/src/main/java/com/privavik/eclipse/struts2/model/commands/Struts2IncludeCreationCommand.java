package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.wizard.Struts2Include;
import com.privavik.eclipse.struts2.wizard.Struts2IncludeFileWizard;
import com.privavik.eclipse.struts2.wizard.Struts2ModelRoot;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;
import com.privavik.eclipse.struts2.wizard.Struts2WizardInvocationHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class caters for the include file creation command
 */
public class Struts2IncludeCreationCommand extends Struts2CreationCommand
{

	private Struts2Include newInclude;

	//keep track of inserted element into xml
	private Element parentElement;
	private Element childElement;

	/**
	 * This empty rectangle is used when the caller gives no constraints.
	 */
	public static final Rectangle DEFAULT_CONSTRAINTS = new Rectangle( 0, 0, 0, 0 );

	public Struts2IncludeCreationCommand( Struts2GraphNode parentNode, Struts2GraphNode childNode, Rectangle constraints )
	{
		super( parentNode, childNode, constraints.getLocation(), constraints.getSize() );
		
	}

	public Struts2IncludeCreationCommand( Struts2GraphNode parentNode, Struts2GraphNode childNode )
	{
		this( parentNode, childNode, DEFAULT_CONSTRAINTS );
	}

	@Override
	protected void initSemanticModel( Object semanticModel )
	{
		// The parent node's semantic model must be the model root; that is where includes are
		// registered.
		Struts2ModelRoot modelRoot = (Struts2ModelRoot)parentNode.getSemanticModel();
		modelRoot.addInclude( (Struts2Include)semanticModel );		
	}
	
	/**
	 * @return the new include if one created
	 */
	public Struts2Include getNewInclude()
	{
		return newInclude;
	}

	/**
	 * @param newInclude the new include to set
	 */
	public void setNewInclude( Struts2Include newInclude )
	{
		this.newInclude = newInclude;
	}

	/**
	 * Returns editor's root model element.	
	 * @return
	 */
	private Struts2ModelRoot getParentSemanticModel()
	{
		return (Struts2ModelRoot)parentNode.getSemanticModel();
	}


	/**
	 * Invokes the include file wizard and then returns the wizard object
	 * for further processing.
	 * @return
	 */
	private Struts2IncludeFileWizard invokeNewIncludeWizard()
	{
		Struts2IncludeFileWizard includeFileWizard = Struts2WizardInvocationHelper.invokeIncludeFileWizard();
		return includeFileWizard;
	}	
	
	/**
	 * Adds an <include> element within DOM under the <struts> element.
	 * @param fileName
	 * @return
	 */
	private Element addIncludeElement( String fileName )
	{
		IDOMModel model = getDomModel();
		// Only the first <struts> element is used. If there is none, null is returned and no XML
		// is written.
		NodeList nodes = model.getDocument().getElementsByTagName("struts");
		if( nodes.getLength() != 0 )
		{
			//currently we consider the first <struts> element in the list.
			Element struts2Node = (Element)nodes.item( 0 );
			Element includeElement = model.getDocument().createElement( "include" );
			Struts2Tags.setAttrValue( includeElement, "file", fileName );
			struts2Node.appendChild( includeElement );
			return includeElement;
		}
		else
		{
			//TODO: factories needed to deal with missing elements
			return null;
		}
	}


	@Override
	public void execute()
	{
		Struts2Include include = this.getNewInclude();
		// An include set beforehand skips the wizard; otherwise the wizard creates one.
		if( include == null )
		{
			Struts2IncludeFileWizard includeWizard = this.invokeNewIncludeWizard();
			//which means user pressed cancel...
			if( includeWizard == null )
			{
				// Cancelling the wizard, or choosing no file, aborts with
				// OperationCanceledException before the DOM is touched.
				throw new OperationCanceledException();
			}
			
			IFile includeFile = includeWizard.getConfigFile();
			if( includeFile == null )
			{
				throw new OperationCanceledException();
			}

			// The path is project-relative with its first segment removed. For example,
			// "src/sub.xml" becomes "sub.xml".
			Element includeElement = this.addIncludeElement( includeFile.getProjectRelativePath().removeFirstSegments( 1 ).toString() );
			if( includeElement == null )
			{
				// Without a <struts> element there is nowhere to record the include.
				throw new OperationCanceledException();
			}
			include = new Struts2Include( includeFile );
			include.setElement( includeElement );
			include.setName( includeFile.getName() );
			this.setNewInclude( include );
		}
		initModels( this.getNewInclude() );
		// The element and its parent are recorded so undo and redo detach and reattach the same
		// node.
		childElement = this.getNewInclude().getElement();
		parentElement = (Element)childElement.getParentNode();
		setModelChanged( true );
	}

	/**
	 * Removes the included page from xml, from DI model and from actual data model.
	 */
	private void removeIncludeFromDIAndModel()
	{
		// Removal touches the XML, the graph and the data model, in that order.
		parentElement.removeChild( childElement );
		parentNode.removeChildNode( childNode );
		getParentSemanticModel().removeInclude( this.getNewInclude() );
	}

	/**
	 * Adds an included page back into xml, the DI model and data model.
	 */
	private void addIncludeIntoDIAndModel()
	{
		// The element is appended, so after redo it is the last child of its parent.
		parentElement.appendChild( childElement );
		parentNode.addChildNode( childNode );
		getParentSemanticModel().addInclude( this.getNewInclude() );
	}


	@Override
	public void undo()
	{
		this.removeIncludeFromDIAndModel();
	}


	@Override
	public void redo()
	{
		this.addIncludeIntoDIAndModel();
	}

}
