/*
 * Turns the editor's content-assist proposals into Language Server Protocol completion items for a
 * remote participant, and later turns one chosen proposal into text edits without changing the
 * real document. getCompletionItems converts an LSP position to a document offset, collects
 * proposals, and numbers each item with a zero-padded sort text that also serves as its id in
 * proposalsMapping. A handler registered under a participant id in the static cache is looked up,
 * removed and resolved by completionAboutToBeInserted. Resolution applies the proposal to a
 * CompletionDocument copy whose replace calls feed ChangeCollector, and CompletionConverter turns
 * the recorded changes into a snippet and extra edits. A daemon timer drops cached handlers older
 * than two minutes.
 */
package com.privavik.eclipse.codetogether.completion;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
import com.privavik.eclipse.codetogether.services.custommap.CustomCompletionResult;
import com.privavik.eclipse.codetogether.services.custommap.CustomProjectTypeMapper;
import com.privavik.eclipse.lsp4j.CompletionData;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IEditingSupport;
import org.eclipse.jface.text.IEditingSupportRegistry;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractCompletionHandler {

    /**
     * Age limit, counted from invocationTimestamp, after which the cleaner drops a cached handler:
     * 2 * 60 * 1000 = 120000 ms.
     */
    private static final long HANDLER_TIMEOUT = 2 * 60 * 1000;     // 2 minutes
    private static final long HANDLER_CLEANER_INTERVAL = 30 * 1000;     // 30 seconds

    static {
        // Timer(true) runs on a daemon thread, so it does not keep the JVM alive; it is started
        // once when the class loads, first fires after 30 s and then every 30 s for all handlers.
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                cleanHandlersCache();
            }
        }, HANDLER_CLEANER_INTERVAL, HANDLER_CLEANER_INTERVAL);
    }

    /**
     * Returned by getLanguage and passed along to the insert-text conversion.
     */
    public enum CompletionLanguage {
        JAVA, JSP, GENERIC
    };

    private final SourceViewer sourceViewer;
    private final ContentAssistant contentAssistant;
    /**
     * Set at construction, so a handler's age counts from its creation, not from when
     * setParticipantId registered it.
     */
    private final long invocationTimestamp;
    /**
     * Keys are the sort texts produced by computeSortText; the map is cleared on each conversion,
     * so only ids from the latest list resolve.
     */
    private final Map<String, ICompletionProposal> proposalsMapping;
    /**
     * invocationOffset is the absolute offset of the latest position; initialInvocationOffset
     * keeps the offset from before the latest update and serves both for change detection and as
     * the fallback apply offset.
     */
    private int invocationOffset;
    private int initialInvocationOffset;

    public AbstractCompletionHandler(SourceViewer sourceViewer, SourceViewerConfiguration sourceViewerConfiguration) {
        this.invocationTimestamp = System.currentTimeMillis();
        this.sourceViewer = sourceViewer;
        // May be null when neither the configuration nor the viewer field yields a
        // ContentAssistant.
        this.contentAssistant = fetchContentAssistant(sourceViewer, sourceViewerConfiguration);
        this.proposalsMapping = new HashMap<String, ICompletionProposal>();
    }

    /**
     * Subclasses may return null, in which case the item's kind is left unset.
     */
    protected abstract CompletionItemKind computeCompletionKind(ICompletionProposal cp);

    protected abstract CompletionLanguage getLanguage();

    /**
     * Collects proposals for the current content assist invocation offset.
     */
    public CompletableFuture<Either<List<CompletionItem>, CompletionList>> getCompletionItems(Position position) {

        // This future is completed exactly once: with the built list on success, or with an empty
        // CompletionList when collection or conversion throws, because exceptionally is attached
        // after thenAccept and so sees failures from both stages.
        final CompletableFuture<Either<List<CompletionItem>, CompletionList>> future = new CompletableFuture<>();
        final CompletableFuture<List<ICompletionProposal>> completionItemsFuture = fetchCompletionProposals(position);

        completionItemsFuture.thenAccept(computedProposals -> {
            //Compute completion items
            List<CompletionItem> completionItems = convertProposalsToCompletions(computedProposals);

            //remove bogus completion items
            completionItems.removeIf(x -> "for - iterate over collection".equals(x
                    .getLabel()));

            // Set complete list
            SharedCompletionList completionList = new SharedCompletionList();
            // Marking the list complete tells the client it holds every item, so the client does
            // not need to request it again for more.
            completionList.setIsIncomplete(false);
            completionList.setItems(completionItems);
            SharedCompletionList.SharedAttributes shared = new SharedCompletionList.SharedAttributes();
            // All items share these commit characters and the "$0" insert text; the real text for
            // an item is computed only when it is about to be inserted.
            shared.commitCharacters = Arrays.asList(new String[]{".", ",", ";"});
            shared.insertText = "$0";
            completionList.setShared(shared);
            future.complete(Either.forRight(completionList));

        }).exceptionally(e -> {
            CodeTogetherCore.log(e);
            future.complete(Either.forRight(new CompletionList()));
            return null;
        });

        return future;
    }

    /**
     * Snapshot of the document text from 0 up to the invocation offset at listing time;
     * shouldUpdateProposal compares the current text against it.
     */
    private String contentBeforeInvocationOffset = null;

    private static final void runInUIAsync(Runnable run) {
        // Queues the runnable on the SWT UI thread and returns without waiting.
        Display.getDefault().asyncExec(run);
    }

    /**
     * Synchronized map holding one handler per participant id; a later registration for the same
     * id replaces the earlier one.
     */
    private static final Map<String, AbstractCompletionHandler> completionHandlersCache = Collections.synchronizedMap(new HashMap<String, AbstractCompletionHandler>());

    public void setParticipantId(String participantId) {
        completionHandlersCache.put(participantId, this);
    }

    /**
     * uniqueId carries both the participant id and the completion id, split by CompletionUtil. The
     * handler is removed on first use, so a second request against the same list resolves to null,
     * as do a null uniqueId and an unknown participant.
     */
    public final static CompletableFuture<CompletionEvaluation> completionAboutToBeInserted(Position position,
                                                                                            String uniqueId) {
        if (uniqueId != null) {
            String handlerId = CompletionUtil.getParticipantId(uniqueId);
            AbstractCompletionHandler completionHandler = completionHandlersCache.get(handlerId);
            if (completionHandler != null) {
                completionHandlersCache.remove(handlerId);
                return completionHandler.proposalAboutToBeInserted(position, CompletionUtil.getCompletionId(uniqueId));
            }

        }
        return CompletableFuture.completedFuture(null);
    }

    private final static void cleanHandlersCache() {

        long currentTime = System.currentTimeMillis();
        Set<String> handlersToBeRemoved = new HashSet<String>();
        // Iterating a synchronized map's key set needs a manual lock on the map; removals are
        // gathered first and done after the loop so the key set is not changed while it is
        // iterated.
        synchronized (completionHandlersCache) {
        for (String handlerId : completionHandlersCache.keySet()) {

            AbstractCompletionHandler handler = completionHandlersCache.get(handlerId);
            if (currentTime - handler.invocationTimestamp > HANDLER_TIMEOUT) {
                handlersToBeRemoved.add(handlerId);
            }

        }
        }
        for (String handlerId : handlersToBeRemoved) {
            completionHandlersCache.remove(handlerId);
        }

    }

    /**
     * Prefers the configuration's assistant, installed on the viewer; otherwise reads
     * SourceViewer's private fContentAssistant field by reflection, returning null if it is not a
     * ContentAssistant or reflection fails.
     */
    private final ContentAssistant fetchContentAssistant(SourceViewer sourceViewer, SourceViewerConfiguration
            sourceViewerConfiguration) {

        if (sourceViewerConfiguration != null) {
            IContentAssistant contentAssistant = sourceViewerConfiguration.getContentAssistant(sourceViewer);
            if (contentAssistant instanceof ContentAssistant) {
                ContentAssistant ca = (ContentAssistant) contentAssistant;
                ca.install(sourceViewer);
                return ca;
            }
        }

        try {
            Field contentAssistantField = SourceViewer.class.getDeclaredField("fContentAssistant");
            contentAssistantField.setAccessible(true);
            Object caObject = contentAssistantField.get(sourceViewer);
            if (!(caObject instanceof ContentAssistant)) {
                return null;
            }
            return (ContentAssistant) caObject;
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            CodeTogetherCore.log(e);
            return null;
        }
    }

    /**
     * Offsets are set before the collector is built so it sees the new invocation offset; if
     * creating or starting the collector throws, the future completes with an empty list instead.
     */
    private final CompletableFuture<List<ICompletionProposal>> fetchCompletionProposals(Position position) {

        final CompletableFuture<List<ICompletionProposal>> completionProposalsFuture = new CompletableFuture<List<ICompletionProposal>>();
        initCompletionOffsets(position);
        try {
            CompletionProposalCollector proposalCollector = new CompletionProposalCollector(contentAssistant, sourceViewer, invocationOffset);
            proposalCollector.collect(completionProposalsFuture);
        } catch (Exception e) {
            CodeTogetherCore.debug("Content assist is not available for editor; " + e.toString());
            completionProposalsFuture.complete(new ArrayList<>());
        }
        return completionProposalsFuture;
    }

    /**
     * Resolves a listed id to its proposal and completes with the edits it would make, or with
     * null for a null id or position, an unknown id, or a recollection with no match.
     */
    private CompletableFuture<CompletionEvaluation> proposalAboutToBeInserted(Position position,
                                                                              String id) {
        if (id == null || position == null) {
            return CompletableFuture.completedFuture(null);
        }

        final CompletableFuture<CompletionEvaluation> textInsertReplacementFuture = new CompletableFuture<>();
        if (proposalsMapping != null) {
            ICompletionProposal p = proposalsMapping.get(id);
            if (p != null) {
                // The previous invocationOffset becomes initialInvocationOffset before the new
                // position is read, so both offsets are available below.
                updateCompletionOfssets(position);
                // When text before the listing offset has changed, proposals are recollected at
                // the new offset and matched by display string; the first match is applied on the
                // UI thread, and no match completes with null.
                if (shouldUpdateProposal()) {
                    final CompletableFuture<List<ICompletionProposal>> completionProposalsFuture = new CompletableFuture<List<ICompletionProposal>>();
                    CompletionProposalCollector proposalCollector = new CompletionProposalCollector(contentAssistant, sourceViewer, invocationOffset);
                    proposalCollector.collect(completionProposalsFuture);
                    completionProposalsFuture.thenAccept(props -> {
                        for (ICompletionProposal prop : props) {
                            if (prop.getDisplayString().equals(p.getDisplayString())) {
                                runInUIAsync(() -> {
                                    applyCompletionProposal(prop, textInsertReplacementFuture);
                                });
                                return;
                            }
                        }
                        textInsertReplacementFuture.complete(null);
                    });

                } else {
                    // The prefix is unchanged, so the stored proposal is applied as is without
                    // recollecting.
                    applyCompletionProposal(p, textInsertReplacementFuture);
                }
            } else {
                textInsertReplacementFuture.complete(null);
            }

        } else {
            textInsertReplacementFuture.complete(null);
        }
        return textInsertReplacementFuture;
    }

    private void initCompletionOffsets(Position position) {
        IDocument doc = sourceViewer.getDocument();
        if (doc != null) {
            try {
                invocationOffset = doc.getLineOffset(position.getLine()) + position.getCharacter();
                initialInvocationOffset = invocationOffset;
                contentBeforeInvocationOffset = doc.get(0, invocationOffset);
            } catch (Exception e) {
                CodeTogetherCore.log(e);
            }
        }
    }

    /**
     * If the position is out of range, invocationOffset keeps its old value, which
     * initialInvocationOffset now also holds.
     */
    private void updateCompletionOfssets(Position position) {
        initialInvocationOffset = invocationOffset;
        IDocument document = sourceViewer.getDocument();
        try {
            invocationOffset = document.getLineOffset(position.getLine()) + position.getCharacter();
        } catch (BadLocationException e) {
            CodeTogetherCore.log(e);
        }
    }

    /**
     * Reports whether any character before initialInvocationOffset differs from the listing-time
     * snapshot; typing after that offset returns false, while an edit earlier in the line returns
     * true. A document now shorter than that offset makes get throw, which is logged and yields
     * false.
     */
    private boolean shouldUpdateProposal() {

        try {
            String currentContentsBeforeInvocationOffset = sourceViewer
                    .getDocument().get(0, initialInvocationOffset);

            for (int i = 0; i < initialInvocationOffset; i++) {
                if (contentBeforeInvocationOffset.charAt(i) != currentContentsBeforeInvocationOffset
                        .charAt(i)) {
                    return true;
                }
            }
        } catch (BadLocationException e) {
            CodeTogetherCore.log(e);
        }
        return false;
    }

    /**
     * Wraps the simulated apply in one compound change with redraw off and restores the selection
     * and scroll position afterwards; the editing-support helper stays registered only for the
     * duration, so listeners consulting the registry treat changes around the invocation offset as
     * coming from it.
     */
    private void applyCompletionProposal(ICompletionProposal p, CompletableFuture<CompletionEvaluation> future) {

        IRewriteTarget target = null;
        IEditingSupport helper = null;

        helper = new IEditingSupport() {
            // Claims document changes that touch the invocation offset
            @Override
            public boolean isOriginator(DocumentEvent event, IRegion subjectRegion) {
                if (subjectRegion.getOffset() <= invocationOffset
                        && subjectRegion.getOffset() + subjectRegion.getLength() >= invocationOffset) {
                    return true;
                }

                return false;
            }

            public boolean ownsFocusShell() {
                return false;
            }

        };

        try {
            IDocument document = sourceViewer.getDocument();

            // Group the changes into one compound change
            if (sourceViewer instanceof ITextViewerExtension) {
                ITextViewerExtension extension = ((ITextViewerExtension)
                        sourceViewer);
                target = extension.getRewriteTarget();
            }
            if (target != null) {
                target.beginCompoundChange();
            }

            // Register helper
            if (sourceViewer instanceof IEditingSupportRegistry) {
                ((IEditingSupportRegistry) sourceViewer).register(helper);
            }

            //Save state for restoring after application
            StyledText widget = sourceViewer.getTextWidget();
            // Redraw is off so the temporary selection moves and document swaps below are not
            // painted.
            sourceViewer.setRedraw(false);

            try {
                // Apply completion
                Point selectionToRestore = sourceViewer.getSelectedRange();
                int topIndex = widget.getTopIndex();

                performMockApply(p, invocationOffset, document, future);

                // Restore state
                sourceViewer.setSelectedRange(selectionToRestore.x,
                        selectionToRestore.y);
                widget.setTopIndex(topIndex);

            } finally {
                sourceViewer.setRedraw(true);
            }

        } catch (Exception e) {
            CodeTogetherCore.log(e);
        } finally {
            // End the compound change
            if (target != null) {
                target.endCompoundChange();
            }

            // Unregister helper
            if (sourceViewer instanceof IEditingSupportRegistry) {
                ((IEditingSupportRegistry) sourceViewer).unregister(helper);
            }
        }

    }

    /**
     * Produces a CompletionEvaluation whose main edit lies on the invocation line plus any edits
     * elsewhere, or completes with null when no insert text results.
     */
    private void performMockApply(ICompletionProposal p, int offset, IDocument originalDocument, CompletableFuture<CompletionEvaluation> insertTextFuture) {

        // An empty selection at the offset is what the replacement-length step below and proposals
        // that read the selection will see.
        sourceViewer.setSelectedRange(offset, 0);
        // The collector starts from the original length and offset so it can track how later
        // replaces shift positions.
        ChangeCollector changeCollector = new ChangeCollector(originalDocument.getLength(), offset);
        CompletionDocument completionDocument = new CompletionDocument(originalDocument.get(), changeCollector);

        String insertText = null;
        int insertTextColumn = -1;
        int insertLength = 0;
        TextEdit[] additionalTextEdits = null;

        Field textViewerDocumentField = null;
        Field annotationModelDocumentField = null;

        try {
            // Proposals exposing a replacement offset/length get their replacement length
            // extended to the end of the current selection.
            Method getOffsetMethod = p.getClass().getMethod("getReplacementOffset");
            Method setLengthMethod = p.getClass().getMethod("setReplacementLength", int.class);

            Point selection = sourceViewer.getSelectedRange();
            int newLength = selection.x + selection.y - (int) getOffsetMethod.invoke(p);
            if (newLength > 0) {
                setLengthMethod.invoke(p, newLength);
            }
        } catch (Exception e) {
            // proposals without these methods are left unchanged
        }

        // A custom mapper result takes precedence; when present, the proposal is not applied at
        // all.
        Optional<CustomCompletionResult> customResult = CustomProjectTypeMapper.handleCompletion(originalDocument, p, offset);

        if (customResult.isPresent()) {
            CustomCompletionResult result = customResult.get();
            insertText = result.insertText;
            insertLength = result.insertLength;
            insertTextColumn = result.insertTextColumn;
            additionalTextEdits = result.additionalTextEdits;
        } else {
            try {
                // Set our fake document to textviewer and annotation model.
                textViewerDocumentField = TextViewer.class.getDeclaredField("fDocument");
                textViewerDocumentField.setAccessible(true);
                textViewerDocumentField.set(sourceViewer, completionDocument);
                annotationModelDocumentField = AnnotationModel.class.getDeclaredField("fDocument");
                annotationModelDocumentField.setAccessible(true);
                annotationModelDocumentField.set(sourceViewer.getAnnotationModel(), completionDocument);

                // Now apply proposal.

                if (p instanceof ICompletionProposalExtension2
                        && sourceViewer != null) {
                    ICompletionProposalExtension2 e = (ICompletionProposalExtension2) p;
                    // If the caret moved forward since the earlier offset and the proposal no
                    // longer validates at the new offset, the typed span is selected and the
                    // proposal applied at the earlier offset, e.g. initial 40 and offset 43 select
                    // (40, 3) and apply at 40.
                    if (offset > initialInvocationOffset
                            && !e.validate(completionDocument, offset, null)) {
                        sourceViewer.setSelectedRange(initialInvocationOffset,
                                offset - initialInvocationOffset);
                        e.apply(sourceViewer, (char) 0, 0, initialInvocationOffset);
                    } else {
                        e.apply(sourceViewer, (char) 0, 0, offset);
                    }
                } else if (p instanceof ICompletionProposalExtension) {
                    ICompletionProposalExtension e = (ICompletionProposalExtension) p;
                    e.apply(completionDocument, (char) 0, offset);
                } else {
                    p.apply(completionDocument);
                }
                // Now, extract linked mode sequence (if exists)
                LinkedModeModel linkedModeModel = LinkedModeModel.getModel(
                        completionDocument, 0);
                List<LinkedPosition> tabStops = null;
                if (linkedModeModel != null) {
                    tabStops = linkedModeModel.getTabStopSequence();
                }
                LinkedModeModel.closeAllModels(completionDocument);
                // Used when there are no tab stops, so the snippet can still place the caret where
                // the proposal left it.
                LinkedPosition cursorStop = computeCursorStop(completionDocument,
                        p);

                // Convert resulting document changes to insert text and additional text edits.

                insertText = CompletionConverter.convertInsertText(completionDocument, tabStops, cursorStop, getLanguage());
                insertLength = CompletionConverter.convertInsertLength(completionDocument);
                insertTextColumn = CompletionConverter.convertInsertTextColumn(completionDocument);
                additionalTextEdits = CompletionConverter.convertAdditionalTextEdits(completionDocument, originalDocument);

            } catch (Exception e) {
                CodeTogetherCore.log(e);
            } finally {
                // Always remember to restore textviewer state
                try {
                    if (textViewerDocumentField != null) {
                        textViewerDocumentField.set(sourceViewer, originalDocument);
                    }
                    if (annotationModelDocumentField != null) {
                        annotationModelDocumentField.set(sourceViewer.getAnnotationModel(), originalDocument);
                    }
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
        // insertText stays null when the custom result gave none or conversion failed, and the
        // caller then receives null.
        if (insertText == null) {
            insertTextFuture.complete(null);
            return;
        }

        // Range on the invocation line from insertTextColumn to insertTextColumn + insertLength,
        // e.g. column 8 and length 3 replace characters 8 to 11 of that line.
        CompletionEvaluation completionEvaluation = new CompletionEvaluation();
        try {
            TextEdit textEdit = new TextEdit();
            textEdit.setNewText(insertText);
            Range range = new Range();
            textEdit.setRange(range);

            Position start = new Position();
            range.setStart(start);
            start.setCharacter(insertTextColumn);
            start.setLine(originalDocument.getLineOfOffset(offset));

            Position end = new Position();
            range.setEnd(end);
            end.setCharacter(insertTextColumn + insertLength);
            end.setLine(originalDocument.getLineOfOffset(offset));

            completionEvaluation.textEdit = textEdit;
            completionEvaluation.additionalTextEdits = additionalTextEdits;

            insertTextFuture.complete(completionEvaluation);
        } catch (BadLocationException e) {
            insertTextFuture.complete(null);
        }
    }

    /**
     * Takes the proposal's own selection first; otherwise returns a zero-length stop at the caret
     * only if it lies strictly inside the completion change, e.g. change at 40 with text "foo()"
     * accepts caret 44 but not 40 or 45.
     */
    private LinkedPosition computeCursorStop(CompletionDocument completionDocument, ICompletionProposal proposal) {

        Point proposalSelection = proposal.getSelection(completionDocument);
        if (proposalSelection != null) {
            return new LinkedPosition(completionDocument, proposalSelection.x, proposalSelection.y);
        }

        Change completionEdit = completionDocument.getChangeCollector().getCompletionChange();
        if (completionEdit == null) {
            return null;
        }

        int cursorOffset = sourceViewer.getSelectedRange().x;
        if (cursorOffset > completionEdit.offset
                && cursorOffset < completionEdit.offset + completionEdit.text.length()) {
            return new LinkedPosition(completionDocument, cursorOffset, 0);
        }

        return null;
    }

    /**
     * Splits each display string into a short label and a suffix in a fixed order: " - ", then " :
     * ", then "(", then a space. "substring(int beginIndex) : String - String" yields label
     * "substring" and suffix "(int beginIndex) : String - String". A separator only counts past
     * index 0, and with several " - " only the second part is kept: "a - b - c" gives "a" and " -
     * b".
     */
    private List<CompletionItem> convertProposalsToCompletions(List<ICompletionProposal> proposals) {

        List<CompletionItem> completionItems = new ArrayList<CompletionItem>();
        proposalsMapping.clear();
        if (proposals.isEmpty()) {
            return completionItems;
        }
        // Digit count of the list size pads every id to the same width, e.g. 150 proposals give
        // "000" to "149", so sorting the text keeps list order.
        int elementsLength = String.valueOf(proposals.size()).length();
        for (int i = 0; i < proposals.size(); i++) {
            ICompletionProposal cp = proposals.get(i);
            String proposalLabel = cp.getDisplayString();
            CompletionItem completionItem = new CompletionItem();
            String labelSuffix = "";
            String completionId = computeSortText(elementsLength, i);
            completionItem.setSortText(completionId);

            CompletionItemKind completionItemKind = computeCompletionKind(cp);
            if (completionItemKind != null) {
                completionItem.setKind(completionItemKind);
            }
            String label = proposalLabel;

            if (label.indexOf(" - ") > 0) {
                String[] parts = label.split(" - ");
                label = parts[0];
                if (parts.length > 1) {
                    labelSuffix = " - " + parts[1] + labelSuffix;
                }
            }
            if (label.indexOf(" : ") > 0) {
                String[] parts = label.split(" : ");
                label = parts[0];
                if (parts.length > 1) {
                    labelSuffix = " : " + parts[1] + labelSuffix;
                }
            }
            if (label.indexOf("(") > 0) {
                labelSuffix = label.substring(label.indexOf("(") , label.length()) + labelSuffix;
                label = label.substring(0, label.indexOf("("));
            }

            if (label.indexOf(" ") > 0) {
                labelSuffix = label.substring(label.indexOf(" ") , label.length()) + labelSuffix;
                label = label.substring(0, label.indexOf(" "));
            }

            completionItem.setLabel(label);

            CompletionData data = new CompletionData();
            data.flag = 10;
            // The suffix is attached only when splitting produced one.
            if (!labelSuffix.isEmpty()) {
                data.labelSuffix = labelSuffix;
            }
            completionItem.setData(data);
            completionItems.add(completionItem);
            // The sort text doubles as the id a later insert request uses to find this proposal.
            proposalsMapping.put(completionId, cp);
        }
        return completionItems;
    }

    private String computeSortText(int digitsNumber, int ordinalNumber) {

        // Builds a format such as "%03d", so digitsNumber 3 and ordinal 7 give "007".
        return String.format("%0" + digitsNumber + "d", ordinalNumber);
    }

    /**
     * One replace on the copy: offset at the time of the call, number of characters replaced and
     * the new text; fields stay mutable because the collector shifts and rebuilds them.
     */
    private static final class Change {
        int offset;
        int length;
        String text;

        public Change(int offset, int length, String text) {
            this.offset = offset;
            this.text = text;
            this.length = length;
        }
    }

    /**
     * Document copy that hands each replace to the collector after it is applied, together with
     * the new length, so the collector can compute how far later text moved.
     */
    private static final class CompletionDocument extends Document {

        private final ChangeCollector changeCollector;

        public CompletionDocument(String content, ChangeCollector changeCollector) {
            super(content);
            this.changeCollector = changeCollector;
        }

        @Override
        public void replace(int pos, int length, String text)
                throws BadLocationException {
            super.replace(pos, length, text);
            changeCollector.assemble(new Change(pos, length, text), getLength());
        }

        public ChangeCollector getChangeCollector() {
            return changeCollector;
        }

    }

    /**
     * Sorts replaces into one completion change and a list of additional changes: the first change
     * covering the invocation offset becomes the completion change, later changes touching its
     * ends are merged into it, and others become additional changes, while offsets before later
     * edits are shifted by the net length change.
     */
    private final static class ChangeCollector {

        private List<Change> additionalChanges = new ArrayList<Change>();
        private Change completionChange;
        private int invocationOffset;
        private int currentDocLength;
        private int offsetShift = 0;
        private boolean shouldAddMoreAdditionalChanges = true;
        /**
         * Invocation offset shifted by earlier changes before it; used for an empty completion
         * change when no replace covered the invocation point.
         */
        private int defaultChangeOffset;

        public ChangeCollector(int docLength, int invocationOffset) {
            this.currentDocLength = docLength;
            this.invocationOffset = invocationOffset;
            this.defaultChangeOffset = invocationOffset;
        }

        /**
         * Never returns null: when no change covered the invocation point, an empty change at
         * defaultChangeOffset is created and kept, so later callers get the same object.
         */
        public Change getCompletionChange() {
            if (completionChange == null) {
                completionChange = new Change(defaultChangeOffset, 0, "");
            }
            return completionChange;
        }

        public Change[] getAdditionalChanges() {
            return additionalChanges.toArray(new Change[additionalChanges.size()]);
        }

        public void assemble(Change change, int docLength) throws BadLocationException {

            // Net growth caused by this replace, e.g. replacing 2 characters with 10 gives +8.
            this.offsetShift = docLength - this.currentDocLength;
            this.currentDocLength = docLength;

            // Covers the invocation offset when it lies between the change start and start +
            // length + text length, e.g. offset 40, length 3, text "abcdef" spans 40 to 49 and
            // catches invocation 45.
            if (completionChange == null && invocationOffset >= change.offset
                    && invocationOffset <= change.offset + change.length + change.text.length()) {
                completionChange = change;
                return;
            }

            if (change.offset < defaultChangeOffset) {
                defaultChangeOffset = defaultChangeOffset + offsetShift;
            }

            if (completionChange != null) {
                // A change before the completion change moves it, e.g. a 20-character import line
                // inserted above moves its offset by 20.
                if (change.offset < completionChange.offset) {
                    completionChange.offset = completionChange.offset + offsetShift;
                }
                // Appending merge: completion text "foo" at 40 ends at 43, so a change at 43
                // inserting "()" becomes "foo()" with the two replaced lengths added.
                if (completionChange.offset + completionChange.text.length() == change.offset) {
                    completionChange = new Change(completionChange.offset, change.length + completionChange.length, completionChange.text + change.text);
                    return;
                }
                // Prepending merge, the mirror case where the new text ends exactly where the
                // completion change starts.
                if (change.offset + change.text.length() == completionChange.offset) {
                    completionChange = new Change(change.offset, change.length + completionChange.length, change.text + completionChange.text);
                    return;
                }
            }

            if (shouldAddMoreAdditionalChanges(change)) {
                additionalChanges.add(change);
            }

            // Only changes strictly before the invocation offset move it; this runs after the
            // checks above, so the next replace is compared against the shifted value.
            if (invocationOffset > change.offset) {
                invocationOffset = invocationOffset + offsetShift;
            }
        }

        private boolean shouldAddMoreAdditionalChanges(Change change) {
            //The first additional change is always added. Once a change repeats the text
            //of a first change that is an import, no more additional changes are added.
            if (additionalChanges.isEmpty()) {
                return true;
            }
            if (!shouldAddMoreAdditionalChanges) {
                return shouldAddMoreAdditionalChanges;
            }
            Change c = additionalChanges.get(0);
            if (c != null && c.text.startsWith("import") && c.text.equals(change.text)) {
                shouldAddMoreAdditionalChanges = false;
            }
            return shouldAddMoreAdditionalChanges;
        }
    }

    private static final class CompletionConverter {

        /**
         * Quoted braces make MessageFormat emit literal braces, giving snippet placeholders like
         * ${1:text}; TAB_STOP_FORMAT gives plain stops like $2.
         */
        private final static String PLACEHOLDER_FORMAT = "$'{'{0}:{1}'}'";
        private final static String TAB_STOP_FORMAT = "${0}";

        /**
         * Builds a snippet from the completion change, e.g. text "foo(a, b)" at 40 with
         * one-character tab stops at 44 and 47 becomes "foo(${1:a}, ${2:b})$0".
         */
        public static String convertInsertText(CompletionDocument completionDocument,
                                               List<LinkedPosition> tabStops, LinkedPosition cursorStop, CompletionLanguage language) throws BadLocationException {

            Change completionEdit = completionDocument.getChangeCollector().getCompletionChange();
            if (completionEdit == null) {
                return null;
            }

            int editStartOffset = completionEdit.offset;
            int editLength = completionEdit.text.length();
            int editEndOffset = editStartOffset + editLength;
            boolean hasCursorStopOnly = false;

            // Without tab stops or a cursor stop the raw text is returned; a lone cursor stop, or
            // a single zero-length tab stop, is numbered from 0 and no trailing $0 is added.
            if (tabStops == null || tabStops.isEmpty()) {
                if (cursorStop == null) {
                    return completionEdit.text;
                } else {
                    hasCursorStopOnly = true;
                    tabStops = new ArrayList<LinkedPosition>();
                    tabStops.add(cursorStop);
                }
            } else if (tabStops.size() == 1 && tabStops.get(0).length == 0) {
                hasCursorStopOnly = true;
            }

            StringBuffer insertText = new StringBuffer();

            int offsetShift = editStartOffset;
            int tabStopCount = hasCursorStopOnly ? 0 : 1;
            for (LinkedPosition tabStop : tabStops) {

                // Tab stops are expected in ascending order at or after the edit start; the chunk
                // runs from the end of the previous stop to this one.
                String preTabStopChunk =
                        completionDocument.get(offsetShift, tabStop.offset - offsetShift);

                String tabStopChunk = tabStop.getContent();
                // Escapes each literal $ as \$ so it is not read as snippet syntax, e.g. "a$b"
                // becomes "a\$b".
                tabStopChunk = tabStopChunk.replaceAll("\\$", "\\\\\\$");
                if (tabStopChunk.length() > 0) {
                    tabStopChunk = MessageFormat.format(PLACEHOLDER_FORMAT, tabStopCount, tabStopChunk);
                } else {
                    tabStopChunk = MessageFormat.format(TAB_STOP_FORMAT, tabStopCount);
                }

                preTabStopChunk = preTabStopChunk.replaceAll("\\$", "\\\\\\$");
                insertText.append(preTabStopChunk);
                insertText.append(tabStopChunk);

                offsetShift = tabStop.offset + tabStop.length;
                tabStopCount++;
            }

            if (offsetShift < editEndOffset) {
                insertText.append(completionDocument.get(offsetShift, editEndOffset - offsetShift));
            }

            if (!hasCursorStopOnly) {
                insertText.append(MessageFormat.format(TAB_STOP_FORMAT, 0));
            }
            return insertText.toString();
        }

        /**
         * Maps each additional change's recorded offset and replaced length to line and column
         * positions in the original document, then returns them in reverse recording order.
         */
        public static TextEdit[] convertAdditionalTextEdits(CompletionDocument completionDocument, IDocument originalDoc)
                throws BadLocationException {

            Change[] additionalChanges = completionDocument.getChangeCollector().getAdditionalChanges();
            if (additionalChanges == null || additionalChanges.length == 0) {
                return null;
            }

            TextEdit[] additionalTextEdits = new TextEdit[additionalChanges.length];

            for (int i = 0; i < additionalChanges.length; i++) {

                Change c = additionalChanges[i];

                int sLineNumber = originalDoc.getLineOfOffset(c.offset);
                int sLineColumn = c.offset - originalDoc.getLineOffset(sLineNumber);

                // The end position is the offset plus the number of replaced characters, so a pure
                // insertion gives a zero-width range.
                int eLineNumber = originalDoc.getLineOfOffset(c.offset + c.length);
                int eLineColumn = (c.offset + c.length) - originalDoc.getLineOffset(eLineNumber);

                final Range range = new Range();
                Position start = new Position();
                start.setLine(sLineNumber);
                start.setCharacter(sLineColumn);
                range.setStart(start);
                Position end = new Position();
                end.setLine(eLineNumber);
                end.setCharacter(eLineColumn);
                range.setEnd(end);

                TextEdit textEdit = new TextEdit();
                textEdit.setNewText(c.text);
                textEdit.setRange(range);
                additionalTextEdits[i] = textEdit;
            }
            // Arrays.asList is backed by the array, so the reverse reorders it before it is copied
            // out.
            List<TextEdit> textEditsList = Arrays.asList(additionalTextEdits);
            Collections.reverse(textEditsList);
            additionalTextEdits = textEditsList.toArray(new TextEdit[additionalTextEdits.length]);
            return additionalTextEdits;
        }

        /**
         * Column of the completion change start within its line in the copy, e.g. offset 45 on a
         * line starting at 40 gives 5.
         */
        public static int convertInsertTextColumn(CompletionDocument completionDocument) throws BadLocationException {
            Change completionChange = completionDocument.getChangeCollector().getCompletionChange();
            if (completionChange != null) {
                final int lineOffset =
                        completionDocument.getLineOffset(completionDocument.getLineOfOffset(completionChange.offset));
                final int columnOffset = completionChange.offset - lineOffset;
                return columnOffset;
            }
            return -1;
        }

        /**
         * Number of original characters the completion change replaces, merged lengths included;
         * it sets the width of the main edit's range.
         */
        public static int convertInsertLength(CompletionDocument completionDocument) {
            Change change = completionDocument.getChangeCollector().getCompletionChange();
            if (change != null) {
                return change.length;
            }
            return 0;
        }

    }
}
