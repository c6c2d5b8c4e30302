/*
 * Shows TypeScript quick info as hover text for Angular markup. It uses the helper's synchronous
 * path, so the request blocks the caller until the endpoint answers. getHoverInfo2 records in
 * infoProvided whether a result came back and getHoverControlCreator reads that flag, so it
 * reflects the current hover only when called after the hover info.
 */
package com.privavik.eclipse.modernweb.angular2.ui.editor;

import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.typescript.services.language.QuickInfo;
import com.privavik.eclipse.typescript.text.AbstractTextHover;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class Angular2TextHover extends AbstractTextHover {
    
	private boolean infoProvided;
	
    private Angular2RequestsHelper<QuickInfo> helper = new Angular2RequestsHelper<QuickInfo>() {	    
	    protected QuickInfo computeResultsSync(RequestContext context) {
	        return Angular2CorePlugin.getAngular2LanguageEditorEndpoint()
	                .getQuickInfoAtPosition( context.getProject(), context.getFile(), 
	                context.getContents(), context.getInvocationOffset());
	    }	    
	};	
	
	@SuppressWarnings("restriction")
	protected boolean isIncluded( Annotation annotation ) {
	    String type = annotation.getType();
		// Only marker annotations whose type carries this prefix are included.
		if (annotation instanceof MarkerAnnotation && type.startsWith("com.privavik.eclipse.angular2.")) {
			return true;
		}
		return false;
	}

	
    @Override
    protected QuickInfo getQuickInfoAtPosition(SourceViewer sourceViewer,
            int offset) {    	
    	// A one-character region at the offset is enough for buildContext; null when no context or
    	// project is found.
    	QuickInfo quickInfo = helper.computeResultsSync(sourceViewer, new Region(offset,1));
        return quickInfo;
    }
    
    @Override
    public Object getHoverInfo2( ITextViewer textViewer, IRegion hoverRegion ) {
    	Object result = super.getHoverInfo2(textViewer, hoverRegion);
    	infoProvided = result != null;
    	return result;
    }
    
    @Override
    public IInformationControlCreator getHoverControlCreator() {
    	if (infoProvided) {
    		return super.getHoverControlCreator();
    	}
    	// If the last hover produced no info, no control creator is returned.
    	return null;
    } 

}
