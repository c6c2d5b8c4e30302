/*
 * Builds request contexts for structured documents backed by a workspace file and runs a
 * subclass-supplied request either on the caller's thread or through a per-viewer
 * AbstractAsyncRequestAssistant. Both paths return null when no context or TypeScript project is
 * found. The async path creates the assistant on first use for a viewer and later only swaps its
 * context, so its next request job uses the latest contents and offset.
 */
package com.privavik.eclipse.modernweb.angular2.ui.editor;

import com.privavik.eclipse.modernweb.common.core.util.DOMUtils;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;

public abstract class Angular2RequestsHelper<T> {

	private static final String REGION_TYPES[] = { "XML_CONTENT", "XML_TAG_NAME" };

	/**
	 * Weak keys let an entry go once its viewer is no longer strongly referenced elsewhere.
	 */
	private Map<ITextViewer, AbstractAsyncRequestAssistant<T>> asyncAssistants = new WeakHashMap<ITextViewer, AbstractAsyncRequestAssistant<T>>();
	
	protected abstract T computeResultsSync( RequestContext context );

	/** Builds the request context from the viewer and region and runs the request synchronously */
	public T computeResultsSync( ITextViewer textViewer, IRegion region ) {
		// create the context for the request
		RequestContext context = this.buildContext(textViewer, region);
		
		// RequestContext leaves the project null when the file is missing, outside an Angular
		// project or without a TypeScript project, so this one check covers those cases.
		if ( context == null || context.getProject( ) == null )
			return null;
		
		// call the implementation-dependent request
		return this.computeResultsSync( context );
	}

	public T computeResultsAsync( ITextViewer textViewer, IRegion region ) {
		// create the context for the request
		RequestContext context = this.buildContext(textViewer, region);

		// find (or create) the assistant object managing async requests on this viewer
		AbstractAsyncRequestAssistant<T> assistant = this.findAsyncAssistant(context, textViewer);
		
		if (assistant != null) {
			// Resetting the state to NONE first makes getResults start a new request job, wait up
			// to one second, and return null if that job has not finished.
			assistant.assistSessionEnded();
			return assistant.getResults();
		}
		
		return null;
	}
	
	private RequestContext buildContext( ITextViewer textViewer, IRegion region ) {
		if ( region == null || textViewer == null ) {
			return null;
		}
		
		IDocument document = textViewer.getDocument();

		// only structured documents are handled
		boolean proceed = true;
		// Documents that are not structured yield no context.
		if ( document instanceof IStructuredDocument ) {
			IStructuredDocumentRegion[] regions = ((IStructuredDocument)document).getStructuredDocumentRegions( region.getOffset(), region.getLength() );
			for ( IStructuredDocumentRegion sRegion : regions ) {
				for ( String regType : REGION_TYPES ) {
					if ( regType.equals( sRegion.getType() ) ) {
						proceed = true;
						break;
					}
				}
			}
			if ( !proceed ) {
				return null;
			}
		} else {
			return null;
		}
		
		// Without a backing workspace file there is nothing to send to the language endpoint.
		IFile file = DOMUtils.getFile( textViewer.getDocument() );
		if ( file == null ) {
			// Not a file, so no code completion.
			return null;
		}

		return new RequestContext( file, document, region.getOffset() );
	}
	
    private AbstractAsyncRequestAssistant<T> findAsyncAssistant(
			RequestContext context, ITextViewer viewer) {
		if (context == null || context.getProject() == null) {
			return null;
		}

		AbstractAsyncRequestAssistant<T> job = asyncAssistants.get(viewer);
		if (job == null) {
			// The assistant runs this helper's abstract request inside its background job.
			job = new AbstractAsyncRequestAssistant<T>(viewer, context) {
				@Override
				protected T computeResultsSync( RequestContext context ) {
					return Angular2RequestsHelper.this.computeResultsSync(context);
				}
			};
			asyncAssistants.put(viewer, job);
		}
		else {
			job.updateContext(context);
		}

		return job;
	}

}
