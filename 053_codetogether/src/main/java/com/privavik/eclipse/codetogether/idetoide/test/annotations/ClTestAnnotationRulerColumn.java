/*
 * Shows run-test annotations in a 15-pixel editor ruler column and starts a test when the user
 * clicks one. On a click it checks every ClTestAnnotation in the model and triggers each one whose
 * start offset falls on the clicked line. Clicks are kept in the column and not passed on to the
 * text viewer.
 */
package com.privavik.eclipse.codetogether.idetoide.test.annotations;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.IAnnotationAccess;

public class ClTestAnnotationRulerColumn extends AnnotationRulerColumn {

	private static final int COLUMN_DEFAULT_WIDTH = 15;

    public ClTestAnnotationRulerColumn(IAnnotationAccess annotationAccess) {
        super(COLUMN_DEFAULT_WIDTH, annotationAccess);
        // Only annotations of this type are drawn in the column.
        addAnnotationType("com.privavik.eclipse.codetogether.client.annotation.runTest");
    }
    
    /**
     * Walks the whole annotation model rather than just the clicked line, so if two test
     * annotations start on the same line, one click runs both.
     */
    protected void mouseClicked(int rulerLine) {
        Iterator<Annotation> annotations = getModel().getAnnotationIterator();
        IDocument doc = getCachedTextViewer().getDocument();
        while (annotations.hasNext()) {
            Annotation annotation = annotations.next();
            if (annotation instanceof ClTestAnnotation) {
                ClTestAnnotation codeLaunchAnnotation = (ClTestAnnotation)annotation;
                Position position = getModel().getPosition(codeLaunchAnnotation);
                try {
                    // Only the start offset is compared, so an annotation that spans several lines
                    // responds only to a click on its first line.
                    int line = doc.getLineOfOffset(position.getOffset());
                    if (line == rulerLine) {
                    	codeLaunchAnnotation.triggerTest();
                    }
                } catch (BadLocationException e) {
                	// A stale offset is logged, and the loop carries on with the remaining
                	// annotations.
                	CodeTogetherCore.log(e);
                }
            }
        }
    };
    
    /**
     * Default implementation always propagates mouse listener to the text
     * viewer.
     * @return false
     */
    protected boolean isPropagatingMouseListener() {
        // Returning false keeps ruler clicks from also acting on the editor text.
        return false;
    };

}
