/*
 * Turns definition lookups in HTML editors into hyperlinks. detectHyperlinks asks the helper's
 * asynchronous path for definition info at the region, then spans one hyperlink per result over
 * the identifier-like word that getWordRegion finds around the offset. A null or empty lookup, or
 * an empty word, yields no hyperlinks.
 */
package com.privavik.eclipse.modernweb.angular2.ui.editor;

import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.typescript.services.language.DefinitionInfo;
import com.privavik.eclipse.typescript.text.TypeScriptDefinitionHyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class Angular2HTMLHyperlinkDetector  extends AbstractHyperlinkDetector {

   /**
    * The helper keeps one async assistant per viewer, so repeated detection in a viewer reuses it
    * with a fresh context.
    */
   Angular2RequestsHelper<List<DefinitionInfo>> helper = new Angular2RequestsHelper<List<DefinitionInfo>>() {
		@Override
		protected List<DefinitionInfo> computeResultsSync( RequestContext context ) {
			return Angular2CorePlugin.getAngular2LanguageEditorEndpoint( ).getDefinitionAtPosition( context.getProject(), context.getFile(), context.getContents(), context.getInvocationOffset() );
		}
	};
   
	@Override
	public IHyperlink[] detectHyperlinks( ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks ) {		
        // Null when the request did not finish within the assistant's one-second wait; the
        // assistant then keeps polling and this call reports no links.
        List<DefinitionInfo> definition = helper.computeResultsAsync(textViewer, region);
        if (definition != null && definition.size() > 0) {
        	List<IHyperlink> result = new ArrayList<IHyperlink>();
            IDocument document = textViewer.getDocument();
            try {
            	IRegion wordRegion = getWordRegion(document, region.getOffset());
            	if (wordRegion.getLength() <= 0) {
            		return null;
            	}
				for (DefinitionInfo info : definition) {  
					result.add(new TypeScriptDefinitionHyperlink(info,wordRegion));
			    }
			} catch (BadLocationException e) {
				Angular2UIPlugin.getDefault().log( e );
			}
			return result.toArray(new IHyperlink[result.size()]);
        }		
		return null;
	}
	
    /**
     * Expands from offset over Java identifier characters and hyphens; in "<my-comp>" at offset 4
     * the start stops at 1 before '<' and the end at 8 on '>', giving Region(1,7), "my-comp".
     */
    private static IRegion getWordRegion(IDocument doc, int offset) throws BadLocationException {
 		int start = offset;
 		int end = offset;
 		for (start=offset; start > 0; start--) {
 			char ch = doc.getChar(start - 1);
 			if (!Character.isJavaIdentifierPart(ch) && ch != '-') {
 				break;
 			}
 		}
 		for (end=offset; end < doc.getLength(); end++) {
 			char ch = doc.getChar(end);
 			if (!Character.isJavaIdentifierPart(ch) && ch != '-') {
 				break;
 			}
 		}
 		return new Region(start,end-start);
     }

}
