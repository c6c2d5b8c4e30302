/*
 * Offers marker resolutions for markers whose file is open in a CodeEditor on the active workbench
 * page. The marker is matched to the editor's MarkerAnnotation. That annotation's position in the
 * annotation model gives the range sent to CodeService for quick-fix strings, and each string is
 * wrapped with its index, the document and the events queue. hasResolutions and getResolutions
 * each repeat the editor and annotation lookup. Any miss, timeout or exception ends in an empty
 * array.
 */
package com.privavik.eclipse.code.ui.quickfix;

import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.CodeDocumentUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.editor.IncomingEventsQueue;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.IMarkerResolutionGenerator2;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class CodeMarkerResolutionGenerator implements IMarkerResolutionGenerator, IMarkerResolutionGenerator2 {

    @Override
    public boolean hasResolutions(IMarker marker) {
        // This is true only when the file is open in a CodeEditor whose annotation model holds an
        // annotation for this marker.
        if (getCodeAnnotation(marker) != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public IMarkerResolution[] getResolutions(IMarker marker) {
        IResource resource = marker.getResource();
        if (resource instanceof IFile) {
            IEditorPart editor = CodeService.findEditor(CodeUIUtil.getActiveWorkbenchPage(), (IFile)resource);
            Annotation annotation = getCodeAnnotation(marker);
            if (annotation != null) {
                IDocument document = ((CodeEditor)editor).getOpenedDocument();
                CodeEditor codeEditor = ((CodeEditor)editor);
                IncomingEventsQueue eventsQueue = codeEditor.getEventsQueue();
                // The range comes from the editor's annotation model rather than from marker
                // attributes. A null position skips the request.
                Position pos = codeEditor.getAnnotationModel().getPosition(annotation);
                if (pos != null) {
                    try {
                        List<String> quickFixes = CodeService.getService().getQuickFixes(document, CodeDocumentUtil.getRange(pos.offset, pos.length, document));
                        // The array is sized to the list, so indices line up with the quick-fix
                        // order the service returned.
                        IMarkerResolution[] result = new IMarkerResolution[quickFixes.size()];
                        for (int i=0; i < quickFixes.size(); i++) {
                            result[i] = new CodeMarkerResolution(i, quickFixes.get(i), (CodeDocument)document, eventsQueue);
                        }
                        return result;
                    } catch(TimeoutException e) {
                        // no suggestions right now
                    } catch(Exception e) {
                        CodeUI.getDefault().log(e);
                    }
                }   
            }
        }
        // Reached for non-file resources, missing annotations, null positions, timeouts and
        // exceptions.
        return new IMarkerResolution[0];
    }

    /**
     * Finds the editor for the marker's file and delegates the search; non-file resources give
     * null.
     */
    private Annotation getCodeAnnotation(IMarker marker) {
        IResource resource = marker.getResource();
        if (resource instanceof IFile) {
            IEditorPart editor = CodeService.findEditor(CodeUIUtil.getActiveWorkbenchPage(), (IFile)resource);
            return getCodeAnnotation(marker, editor);
        }
        return null;
    }
    
    @SuppressWarnings("unchecked")
    protected Annotation getCodeAnnotation(IMarker marker, IEditorPart editor) {
        if (editor instanceof CodeEditor) {
            IAnnotationModel annotationModel = ((CodeEditor)editor).getAnnotationModel();
            // A linear scan over every annotation returns the first MarkerAnnotation whose marker
            // equals the given one. Editors that are not CodeEditor instances give null.
            Iterator<Annotation> annotationIterator = annotationModel.getAnnotationIterator();
            while(annotationIterator.hasNext()) {
                Annotation annotation = annotationIterator.next();
                if (annotation instanceof MarkerAnnotation) {
                    if (((MarkerAnnotation) annotation).getMarker().equals(marker)) {
                        return annotation;
                    }   
                }
            }
        }
        return null;
    }
}
