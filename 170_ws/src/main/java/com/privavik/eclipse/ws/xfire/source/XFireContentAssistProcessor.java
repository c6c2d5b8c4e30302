/*
 * Content assist for the services XML that offers Java class names inside class-valued attributes
 * and elements, and falls back to standard XML assist elsewhere. Attribute values go through
 * addAttributeValueProposals and element text through addPCDATAProposal. Both need a Java project,
 * which is found lazily from the edited document's base location. Class names come from
 * AssistUtils, using the project's evaluation context. Attribute proposals are wrapped so a
 * missing opening quote gets added. Element declarations are looked up through a model query that
 * is built once and uses a resolver pointing at the bundled DTD.
 */
package com.privavik.eclipse.ws.xfire.source;

import com.privavik.eclipse.core.ui.contentassist.AssistUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.Messages;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.eclipse.wst.xml.ui.internal.contentassist.XMLContentAssistProcessor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XFireContentAssistProcessor extends XMLContentAssistProcessor {

    /**
     * Elements whose text content is a class name, matched by exact node name.
     */
    private static final String[] CLASS_ELEMENTS = {
        "serviceClass", "implementationClass", "serviceFactory" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    };

    /**
     * Set by getProject. The proposal builders read it directly and run only after getProject has
     * returned non-null.
     */
    private IJavaProject project;
    private final ISourceViewer viewer;

    /**
     * Built on first use by getModelQuery and then reused.
     */
    private ModelQuery modelQuery;


	public XFireContentAssistProcessor(ISourceViewer viewer) {
		this.viewer = viewer;
	}

    protected void addAttributeValueProposals( ContentAssistRequest contentAssistRequest ) {
        // Walks backward from the value region to the nearest attribute-name region, so for
        // handlerClass="..." it finds handlerClass. The loop never examines index 0. If no name is
        // found, attributeName stays null and the standard proposals are used.
        ITextRegion valueRegion = contentAssistRequest.getRegion();
        ITextRegionList regions = contentAssistRequest.getDocumentRegion().getRegions();
        int i = regions.indexOf( valueRegion );
        String attributeName = null;
        for( ; i > 0; i-- ) {
            ITextRegion region = regions.get(i);
            if( "XML_TAG_ATTRIBUTE_NAME".equals( region.getType() ) ) { //$NON-NLS-1$
                attributeName = contentAssistRequest.getDocumentRegion().getFullText(region);
                break;
            }
        }
        // isClassAttribute is checked first, so the project lookup runs only for class attributes.
        if( isClassAttribute( contentAssistRequest.getNode().getNodeName(), attributeName ) && getProject() != null ) {
            addClassNamesProposals( contentAssistRequest );
        } else {
            super.addAttributeValueProposals( contentAssistRequest );
        }
    }
	
	/**
	 * Looks up element declarations through this processor's own model query, backed by the
	 * bundled DTD resolver. Non-element nodes, or a null query, yield null.
	 */
	protected CMElementDeclaration getCMElementDeclaration( Node node) {
		CMElementDeclaration result = null;
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			ModelQuery modelQuery = getModelQuery();
			if (modelQuery != null)
				result = modelQuery.getCMElementDeclaration((Element) node);
		}
		return result;
	}
	
	private ModelQuery getModelQuery() {
		if (modelQuery == null) {
			CMDocumentCache cmDocumentCache = new CMDocumentCache();
			modelQuery = new XFireModelQueryImpl(cmDocumentCache, new KnownLocationResolver());
		}
		return modelQuery;
	}

    private void addClassNamesProposals( ContentAssistRequest contentAssistRequest ) {
        // Standard proposals are discarded, so only class names are offered.
        contentAssistRequest.getProposals().clear();
        String string = contentAssistRequest.getMatchString();
        // The region start is relative to its document region, so adding the two gives an absolute
        // offset. For example, with the match "\"com.f" at offset 40, the quote is dropped, giving
        // string "com.f", start 41 and position 5.
        int start = contentAssistRequest.getRegion().getStart() + contentAssistRequest.getDocumentRegion().getStart();
        boolean isQuoted = string.startsWith("\""); //$NON-NLS-1$
        if (isQuoted) {
            string = string.substring(1);
            start++;
        }
        int position = string.length();
        if( !Util.isNullOrEmpty( string ) ) {
            // position equals the prefix length, so completion runs at the end of the typed
            // prefix.
            Collection collection = AssistUtils.getProposals( string, position, start, project.newEvaluationContext(), 1);
            for( Iterator iter = collection.iterator(); iter.hasNext(); ) {
                CompletionProposal proposal = (CompletionProposal) iter.next();
                // With !isQuoted, the wrapper inserts the opening quote at start after applying
                // the proposal.
                contentAssistRequest.addProposal( new AttributeValueCompletionProposal( proposal, !isQuoted, start ) );
            }
        } else {
            // An empty prefix produces no proposals, only the hint message.
            setErrorMessage( Messages.XFireContentAssistProcessor_tooltip_class_assist );
        }
    }

    private boolean isClassAttribute( String element, String attribute ) {
        if( ("handler".equals( element ) && "handlerClass".equals( attribute ) ) ) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

	/**
	 * Text inside a class element gets class names when a project is found; everything else falls
	 * back to the standard text proposals.
	 */
	protected void addPCDATAProposal( String nodeName, ContentAssistRequest contentAssistRequest ) {
		if( isClassElement( nodeName ) && getProject() != null ) {
			addClassNames( nodeName, contentAssistRequest );
		} else {
			super.addPCDATAProposal( nodeName, contentAssistRequest );
		}
	}

	/**
	 * Finds the project by reading the structured model of the viewer's document, mapping its base
	 * location to a workspace resource, and taking that resource's project when it is accessible.
	 * Once the field is non-null, later calls reuse it.
	 */
	private IJavaProject getProject() {
		if( project == null ) {
			IDocument document = viewer.getDocument();
			IStructuredModel existingModelForEdit = StructuredModelManager.getModelManager().getExistingModelForRead( document );
			IProject project = null;
			if( existingModelForEdit != null ) {
				Path path = new Path(existingModelForEdit.getBaseLocation());
				
		        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		        if (resource != null && resource.isAccessible()) {
		        	project = resource.getProject();
		        }

				// Releases the read reference taken by getExistingModelForRead, and only when one
				// was obtained.
				existingModelForEdit.releaseFromRead();
			}
			this.project = JavaCore.create( project );
		}
		return project;
	}

	/**
	 * Finds the prefix and its start in one of three ways. Inside a text node, it uses the node
	 * value, with the caret's offset from the region start. Otherwise, if the preceding region is
	 * content, its whole text is the prefix with the caret at its end. Failing that, completion
	 * starts empty right after the preceding region.
	 */
	private void addClassNames( String nodeName, ContentAssistRequest contentAssistRequest ) {
        contentAssistRequest.getProposals().clear();
        int start, position;
        String string;
        if( contentAssistRequest.getNode() instanceof Text ) {
            start = contentAssistRequest.getDocumentRegion().getStart();
            position = contentAssistRequest.getReplacementBeginPosition() - start;
            string = contentAssistRequest.getNode().getNodeValue();
        } else {
            // getPrevious is dereferenced directly, so this branch expects a region before the
            // current one.
            IStructuredDocumentRegion previous = contentAssistRequest.getDocumentRegion().getPrevious();
            if (previous.getFirstRegion().getType().equals("XML_CONTENT")) { //$NON-NLS-1$
                start = previous.getStart();
                string = previous.getText();
                position = string.length();
            } else {
                start = previous.getEnd();
    	        string = ""; //$NON-NLS-1$
    	        position = 0;
            }
        }
        if( !Util.isNullOrEmpty( string ) ) {
	        // Proposals are added unwrapped, since element text needs no quotes.
	        Collection collection = AssistUtils.getProposals( string, position, start, project.newEvaluationContext(), 1);
	        for( Iterator iter = collection.iterator(); iter.hasNext(); ) {
	            ICompletionProposal proposal = (ICompletionProposal) iter.next();
	            contentAssistRequest.addProposal( proposal );
	        }
        } else {
        	setErrorMessage( Messages. XFireContentAssistProcessor_tooltip_class_assist );
        }
	}

	private boolean isClassElement( String nodeName ) {
		for (int i = 0; i < CLASS_ELEMENTS.length; i++) {
			if (CLASS_ELEMENTS[i].equals(nodeName)) {
				return true;
			}
		}
		return false;
	}

}
