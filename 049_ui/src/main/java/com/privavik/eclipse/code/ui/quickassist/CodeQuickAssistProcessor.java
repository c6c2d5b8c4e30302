/*
 * Builds quick-assist proposals for the editor from quick-fix strings returned by CodeService. The
 * caret or selection is widened to whole lines, and the marker annotations overlapping those lines
 * are ranked by their gap to the caret. If none touches the caret, the caret jumps to the nearest
 * one. The range of a touching marker annotation, or else the raw caret range, is sent to
 * CodeService. Each returned string becomes a proposal sharing the editor's events queue. Timeouts
 * and other failures end in an empty array.
 */
package com.privavik.eclipse.code.ui.quickassist;

import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeDocumentUtil;
import com.privavik.eclipse.code.ui.editor.IncomingEventsQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension2;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class CodeQuickAssistProcessor implements IQuickAssistProcessor {
    /**
     * Pairs an annotation with its character gap to a range, so candidates can be sorted nearest
     * first.
     */
    private class AnnotationCandidate implements Comparable<AnnotationCandidate> {
        public int             distance;
        public final Annotation annotation;
        private final Position pos;
        
        public AnnotationCandidate(Annotation annotation, Position pos, int offset, int length) {
            this.annotation = annotation;
            this.pos = pos;
            updateDistance(offset, length);
        }
        
        /**
         * The gap is zero when the ranges overlap or merely touch. For example, with the
         * annotation at offset 10 and length 5 (end 15), caret 20 gives distance 5, and caret 12
         * or 15 gives 0.
         */
        public void updateDistance(int offset, int length) {
            if (pos.offset + pos.length < offset) {
                distance = offset - (pos.offset + pos.length);
            } else if (offset + length < pos.offset) {
                distance = pos.offset - (offset + length);
            } else {
                distance = 0;
            }
        }
        
        @Override
        public int compareTo(AnnotationCandidate o) {
            // Sorts in ascending distance; distances are never negative by construction.
            return distance - o.distance;
        }
    }

    private IncomingEventsQueue eventsQueue;

    public CodeQuickAssistProcessor(IncomingEventsQueue eventsQueue) {
        this.eventsQueue = eventsQueue;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public boolean canFix(Annotation annotation) {
        return annotation instanceof MarkerAnnotation;
    }

    @Override
    public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
        return true;
    }

    @Override
    public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext) {
        List<ICompletionProposal> proposals = new ArrayList<>();

        ISourceViewer viewer = invocationContext.getSourceViewer();
        IDocument document = viewer.getDocument();

        int documentOffset = invocationContext.getOffset();
        // The selection length lets a selected block, not just the caret, pick annotations.
        int length = viewer != null ? viewer.getSelectedRange().y : 0;
        
        // look up the annotations to find out which match the current line
        int selStart;
        int selLength;
        try {
            // For example, if the caret sits on a line spanning offsets 40 to 59, then selStart is
            // 40 and selLength is 20, which includes the line delimiter.
            int startLine = document.getLineOfOffset(documentOffset);
            int endLine = document.getLineOfOffset(documentOffset+length);
            selStart = document.getLineOffset(startLine);
            selLength = (document.getLineOffset(endLine) + document.getLineLength(endLine)) - selStart;

        } catch (Exception e) {
            CodeUI.getDefault().log(e);
            // If the line lookup fails, the exact caret range is used instead of whole lines.
            selStart = documentOffset;
            selLength = length;
        }
        
        IAnnotationModel model = viewer.getAnnotationModel();
        
        if (model == null) {
            return new ICompletionProposal[0];
        }

        // These defaults are kept when no marker annotation touches the caret.
        int candidateOffset = documentOffset;
        int candidateLength = length;
        
        if (model instanceof IAnnotationModelExtension2) {
            List<AnnotationCandidate> list = new ArrayList<>();            
            // Both flags are true, so annotations that start before or end after the line span are
            // still returned.
            Iterator<Annotation> iter = ((IAnnotationModelExtension2) model).getAnnotationIterator(selStart, selLength, true, true);
            while (iter.hasNext()) {
                Annotation annot = iter.next();
                if (canFix(annot)) {
                    list.add(new AnnotationCandidate(annot, model.getPosition(annot), documentOffset, length));
                }
            }
            
            if (list.size() > 0) {
                Collections.sort(list);
                // If the nearest annotation does not touch the caret, the caret moves to that
                // annotation's start. Distances are then recomputed against that zero-length
                // point, so at least this annotation reaches distance 0.
                if (list.get(0).distance > 0) {
                    Annotation annot = list.get(0).annotation;
                    Position pos = model.getPosition(annot);
                    documentOffset = pos.offset;
                    viewer.setSelectedRange(documentOffset, 0);
                    
                    for (AnnotationCandidate c : list) {
                        c.updateDistance(documentOffset, 0);
                    }
                    Collections.sort(list);
                }
                
                // Every candidate at distance 0 overwrites the range, so the last one in sorted
                // order decides what is queried.
                for (AnnotationCandidate c : list) {
                    if (c.annotation instanceof MarkerAnnotation && c.distance == 0) {
                        Position pos = viewer.getAnnotationModel().getPosition(c.annotation);
                        if (pos != null) {
                            candidateOffset = pos.getOffset();
                            candidateLength = pos.getLength();
                        }
                    }
                }
                
            }
        }
        
        try {
            int endOffset = candidateOffset + candidateLength;
            
            // No fixes are requested when the range ends at 0 or past the end of the document.
            if (endOffset > 0 && endOffset <= document.getLength()) {
                List<String> quickFixes = CodeService.getService().getQuickFixes(document, CodeDocumentUtil.getRange(candidateOffset, candidateLength, document));
                for (int i = 0; i < quickFixes.size(); i++) {
                    // The index is passed along with the fix text so each proposal knows its place
                    // in the returned list.
                    proposals.add(new CodeQuickAssistProposal(quickFixes.get(i), i, eventsQueue));
                }
            }
            
        } catch (TimeoutException e) {
            // A timeout only writes a debug message, so quick assist shows nothing rather than an
            // error.
            CodeUI.debug("QuickFix request has timed out: " + e.getMessage());
        } catch (Exception e) {
            CodeUI.getDefault().log(e);
        }

        if (proposals.isEmpty()) {
            return new ICompletionProposal[0];
        } else {
            return proposals.stream().toArray(i -> new ICompletionProposal[i]);
        }
    }

}
