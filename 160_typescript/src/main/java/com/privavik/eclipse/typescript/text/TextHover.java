package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.javascript.debug.ui.hover.JavaScriptDebugHoverDelegate;
import com.privavik.eclipse.typescript.services.language.QuickInfo;
import com.google.common.base.Preconditions;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * This is actually a handler class for all necessary text hovers.
 */
public final class TextHover extends AbstractTextHover {
    private final TypeScriptEditor editor;
    
    /**
     * Our debug part
     */
    private JavaScriptDebugHoverDelegate debugHover = new JavaScriptDebugHoverDelegate();
    
	/**
	 * Indicates we should use only debugHover's best match value. 
	 */
	boolean debugHoverBest = false;

    /**
     * Our super part is an AbstractTextHover (see its documentation for
     * details), so constructor requirements will be the same either way.
     * 
     * @param editor
     */
    public TextHover(TypeScriptEditor editor) {
        // Throws NullPointerException on a null editor. The debug delegate and the quick info
        // lookup both use it.
        this.editor = Preconditions.checkNotNull(editor);
        debugHover.setEditor(editor);
		
		// annotationAccessExt is only assigned when the editor's annotation access implements the
		// extension interface.
		Object adapter = editor.getAdapter(IAnnotationAccess.class);
		if (adapter instanceof IAnnotationAccessExtension) {
			annotationAccessExt = (IAnnotationAccessExtension) adapter;
		}
    }

    @Override
    protected boolean isIncluded(Annotation annotation) {
        String type = annotation.getType();
        // Include markers that are not TypeScript markers
        if (annotation instanceof MarkerAnnotation && !type.startsWith("com.privavik.eclipse.typescript"))
            return true;
        // and TypeScript editor annotations
        if (annotation instanceof TypeScriptEditorAnnotation)
            return true;
        return false;
    }


    
    /**
     * Wrapper method which uses two different methods depending on type of information
     * returned.
     */
	@Override
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		
		// ask the debug hover first
		Object out = debugHover.getHoverInfo2(textViewer, hoverRegion);
		// Records which source answered this hover. A debug answer always wins over quick info,
		// and getHoverControlCreator must follow this call for the same hover to pick the matching
		// control.
		debugHoverBest = out!=null;
		if (debugHoverBest) return out;
		
		return super.getHoverInfo2(textViewer, hoverRegion);
	}
	
    

	@Override
    public IInformationControlCreator getHoverControlCreator() {
		// Reads the flag set by the most recent getHoverInfo2 call.
		if (debugHoverBest) 
			return debugHover.getHoverControlCreator();		
        return super.getHoverControlCreator();

    }


    /**
     * Asks TS language service for a quick information at position.
     */
    @Override
    protected QuickInfo getQuickInfoAtPosition(SourceViewer sourceViewer, int offset) {
        // The offset is a document offset and is passed unchanged to the language service.
        return editor.getLanguageService().getQuickInfoAtPosition(offset);
    }

}
