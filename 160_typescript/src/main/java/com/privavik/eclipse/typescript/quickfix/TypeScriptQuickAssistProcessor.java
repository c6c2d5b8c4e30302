/*
 * Supplies quick-assist proposals in the TypeScript editor from fix info attached to editor
 * annotations. If the invocation context names an annotation that carries fix info, only that
 * annotation is used. Otherwise the selection is widened to whole lines, fixable annotations in
 * that range are ranked by their distance from the selection, and only those at distance zero
 * contribute; if none overlaps, the caret first moves to the nearest one. Each annotation's JSON
 * entries become proposals through registered providers, through dynamic fixes fetched from the
 * file's language service, or through generic completions merged by type. Proposals are keyed by
 * type, so duplicates collapse, and the result is sorted.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.quickfix.tslint.TSLintIDEQuickFixProvider;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;
import com.privavik.eclipse.typescript.text.TypeScriptSourceViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension2;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.sse.ui.StructuredTextInvocationContext;
import org.eclipse.wst.sse.ui.internal.contentassist.IRelevanceCompletionProposal;

public class TypeScriptQuickAssistProcessor implements IQuickAssistProcessor {

    /**
     * Pairs a fixable annotation with its gap in characters from a range. The gap is 0 when the
     * two touch or overlap.
     */
    private class AnnotationCandidate implements Comparable<AnnotationCandidate> {

        public final TypeScriptEditorAnnotation annotation;
        private final Position pos;
        public int distance;

        public AnnotationCandidate(TypeScriptEditorAnnotation annotation, Position pos, int offset, int length) {
            this.annotation = annotation;
            this.pos = pos;
            updateDistance(offset, length);
        }

        public void updateDistance(int offset, int length) {
            // For an annotation at offset 10 with length 5, which ends at 15, a selection at 20
            // gives distance 5. A selection at 3 with length 2, ending at 5, also gives 5. A
            // selection at 12 gives 0.
            if (pos.offset + pos.length < offset) {
                this.distance = offset - (pos.offset + pos.length);
            } else if (offset + length < pos.offset) {
                this.distance = pos.offset - (offset + length);
            } else {
                this.distance = 0;
            }
        }

        public int compareTo(AnnotationCandidate o) {
            // An ascending sort puts the nearest annotations first.
            return distance - o.distance;
        }

    }

    /**
     * Proposals without a relevance sort before those with one. Among proposals with a relevance,
     * lower values come first. Remaining ties are ordered by display string.
     */
    private Comparator<ICompletionProposal> PROPOSALS_COMPARATOR = new Comparator<ICompletionProposal>() {
        public int compare(ICompletionProposal o1, ICompletionProposal o2) {
            if (o1 instanceof IRelevanceCompletionProposal) {
                if (!(o2 instanceof IRelevanceCompletionProposal)) {
                    return 1;
                } else {
                    IRelevanceCompletionProposal r1 = (IRelevanceCompletionProposal) o1;
                    IRelevanceCompletionProposal r2 = (IRelevanceCompletionProposal) o2;
                    int res = r1.getRelevance() - r2.getRelevance();
                    if (res != 0)
                        return res;
                }
            } else {
                if (o2 instanceof IRelevanceCompletionProposal) {
                    return -1;
                }
            }
            return o1.getDisplayString().compareTo(o2.getDisplayString());
        }
    };

    private Map<String, IIDEQuickAssistCompletionsProvider> ideQuickAssistCompletionsProviders = new HashMap<String, IIDEQuickAssistCompletionsProvider>();

    public TypeScriptQuickAssistProcessor() {
        registerQuickAssistCompletionsProvider(new TSLintIDEQuickFixProvider());
    }

    private void registerQuickAssistCompletionsProvider(IIDEQuickAssistCompletionsProvider ideQuickAssistCompletionsProvider) {
        for (String type : ideQuickAssistCompletionsProvider.getSupportedTypePrefixes()) {
            ideQuickAssistCompletionsProviders.put(type, ideQuickAssistCompletionsProvider);
        }
    }

    public String getErrorMessage() {
        return null;
    }

    public boolean canFix(Annotation annotation) {
        if (QuickFixUtils.getQuickFixInfo(annotation) != null) {
            return true;
        }
        return false;
    }

    public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
        return true;
    }

    public ICompletionProposal[] computeQuickAssistProposals(
        IQuickAssistInvocationContext invocationContext)
    {
        // Keyed by fix type, so a type that appears on several annotations yields one proposal,
        // either the first or a merged one.
        Map<String, ICompletionProposal> proposals = new HashMap<String, ICompletionProposal>();

        if (invocationContext instanceof StructuredTextInvocationContext) {
          Annotation annot = (Annotation) ((StructuredTextInvocationContext) invocationContext).getAttribute("annotation");
          if (canFix(annot))
          {
              processAnnotation((TypeScriptEditorAnnotation) annot, invocationContext.getSourceViewer(), proposals);
              // Returns the sorted proposals, possibly an empty array, without scanning the
              // selection.
              return sortProposals(proposals);
          }
        }

        ISourceViewer viewer = invocationContext.getSourceViewer();
        // get the source code
        IDocument doc = viewer.getDocument();
        int documentOffset = invocationContext.getOffset();
        int length = viewer != null ? viewer.getSelectedRange().y : 0;
        int selStart;
        int selLength;

        // the provided offset and length do not include the full lines,
        // let's try to change them so that we can include errors which extend the selection
        try {
            // Widens the range to whole lines. For example, offset 25 on a line starting at 20
            // with length 0 and line length 15 gives selStart 20 and selLength 15.
            int startLine = doc.getLineOfOffset(documentOffset);
            int endLine = doc.getLineOfOffset(documentOffset + length);

            selStart = doc.getLineOffset(startLine);
            selLength = doc.getLineOffset(endLine) + doc.getLineLength(endLine) - selStart;
        } catch (Exception e) {
            TypeScriptPlugin.getDefault().log(e);
            selStart = documentOffset;
            selLength = length;
        }

        IAnnotationModel model= viewer.getAnnotationModel();
        if (model == null) {
          return null;
        }

        if (model instanceof IAnnotationModelExtension2)
        {
            List<AnnotationCandidate> list = new ArrayList<>();

            // Both flags set to true include annotations that start before or end after the
            // widened range.
            for (Iterator<?> iter = ((IAnnotationModelExtension2)model).getAnnotationIterator(
                    selStart, selLength, true, true); iter.hasNext(); )
            {
                Annotation annot = (Annotation) iter.next();
                if (canFix(annot)) {
                  list.add(new AnnotationCandidate(
                      (TypeScriptEditorAnnotation) annot,
                      model.getPosition(annot),
                      documentOffset, length));
                }
            }

            if (list.size() > 0) {
                Collections.sort(list);

                // If even the nearest annotation does not overlap, the caret moves to that
                // annotation's start and every distance is recomputed from there. That annotation,
                // and any others covering the same point, then qualify.
                if (list.get(0).distance > 0) {
                    TypeScriptEditorAnnotation annot = list.get(0).annotation;
                    Position pos = model.getPosition(annot);
                    documentOffset = pos.offset;
                    viewer.setSelectedRange(documentOffset, 0);
                    for (AnnotationCandidate c : list) {
                        c.updateDistance(documentOffset, 0);
                    }
                    Collections.sort(list);
                }

                // The list is sorted, so the loop stops at the first candidate with a non-zero
                // distance.
                for (AnnotationCandidate c : list) {
                    if (c.distance == 0) {
                        processAnnotation(c.annotation, viewer, proposals);
                    } else {
                        break;
                    }
                }
            }
        }

        if (proposals.isEmpty()) {
          return null;
        }

        return sortProposals(proposals);
    }

    private ICompletionProposal[] sortProposals(Map<String, ICompletionProposal> proposals) {
      List<ICompletionProposal> result = new ArrayList<>(proposals.values());
      Collections.sort(result, PROPOSALS_COMPARATOR);

      return result.toArray(new ICompletionProposal[result.size()]);
    }

    private void processAnnotation(TypeScriptEditorAnnotation annot,
            ISourceViewer viewer, Map<String, ICompletionProposal> proposals) {
        // The fix info is a JSON array whose entries each carry a "tp" type.
        JsonArray arr = (JsonArray) annot.getAdditionalFixInfo();
        for (JsonValue item : arr) {
            String type = item.asObject().getString("tp", null);

            String subType = type;

            // subType is the prefix before the first colon. The exact type is looked up first, and
            // the prefix is tried only if that finds nothing.
            if (type.indexOf(":") > 0) {
                subType = type.substring(0, type.indexOf(":"));
            }

            IIDEQuickAssistCompletionsProvider completionsProvider;
            ICompletionProposal prev;

            if ((completionsProvider = ideQuickAssistCompletionsProviders.get(type)) != null ||
                    (completionsProvider = ideQuickAssistCompletionsProviders.get(subType)) != null) {
                // Only the first provider proposal for each type is kept, and a null proposal
                // leaves the slot open for later entries.
                if (proposals.get(type) == null) {
                    ICompletionProposal proposal = completionsProvider.createQuickAssistCompletion(annot, viewer, item.asObject());
                    if (proposal != null) {
                        proposals.put(type, proposal);
                    }
                }
                continue;
            }

            if (type.startsWith("dynamic:")) {
                IDocument document = viewer.getDocument();
                FileLanguageService service = ((TypeScriptSourceViewer)viewer).getLanguageService();
                Position pos = viewer.getAnnotationModel().getPosition(annot);
                if (pos == null) {
                    pos = annot.getPosition();
                }
                // No fixes are offered for annotations or positions that are already marked
                // deleted.
                if (annot.isMarkedDeleted() || pos.isDeleted) {
                    // annotation is deleted, cannot create any quick fixes for it
                    continue;
                }
                int count = 0;
                // The stamp is -1 when the document does not implement IDocumentExtension4. The
                // same stamp is given to every dynamic completion built from this call.
                long stamp = document instanceof IDocumentExtension4 ?
                        ((IDocumentExtension4) document).getModificationStamp() : -1;
                List<JsonObject> dynQuickFixes = service.prepareDynamicQuickFixes(type, pos);
                if (dynQuickFixes == null) {
                    TypeScriptPlugin.getDefault().log("Dynamic quick fix of type {0} has not been provided by TypeScript bridge.", new String[] { type });
                    continue;
                }
                for (JsonObject object: dynQuickFixes) {
                    // A counter is appended to the key, so each dynamic fix keeps its own entry,
                    // for example "dynamic:x0" and "dynamic:x1".
                    proposals.put(type + count++,
                            new GenericDynamicTSQuickAssistCompletion(annot, viewer, object, stamp));
                }
            } else {
                // Generic entries are keyed by QuickFixUtils.getStrictType. A later entry with the
                // same key merges into the existing generic completion unless the key starts with
                // "no-grouping:", in which case the later entry is dropped.
                type = QuickFixUtils.getStrictType(type);
                prev = proposals.get(type);
                if (prev == null) {
                    proposals.put(type, new GenericTypeScriptQuickAssistCompletion(annot, viewer, item.asObject()));
                } else if (prev instanceof GenericTypeScriptQuickAssistCompletion && !type.startsWith("no-grouping:")) {
                    ((GenericTypeScriptQuickAssistCompletion)prev).merge(annot, item.asObject());
                }
            }
        }
    }

}
