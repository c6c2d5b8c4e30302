/*
 * Collects completion proposals from a JFace ContentAssistant's processors at one offset and hands
 * them, sorted, to a future the caller supplies, reaching the assistant's non-public members
 * through reflection. collect first fires session-start events synchronously on the UI thread. It
 * then queues each processor's computation on the UI thread, each with its own future, and as each
 * finishes its proposals are appended to a shared list. Once all have finished, the list is
 * copied, sorted with the assistant's sorter and used to complete the caller's future, and
 * session-end events are posted. A failing processor is logged and counts as an empty result, so
 * it does not hold back the others.
 */
package com.privavik.eclipse.codetogether.completion;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalSorter;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Display;

final class CompletionProposalCollector {

    /**
     * Reflective handles to non-public members of ContentAssistant and ContentAssistEvent, kept in
     * static fields so each lookup and setAccessible call happens on first use and is then reused
     * by every collector.
     */
    private static final class ReflectionCalls {
        
        private static Method contentAssistProcessorsMethod;
        private static Method contentAssistProcessorMethod;
        private static Field contentAssistCompletionListenersField;
        private static Field contentAssistSorterField;
        private static Constructor<ContentAssistEvent> contentAssistEventConstructor;

        /**
         * Throws NoSuchMethodException when ContentAssistant declares no multi-processor lookup;
         * getContentAssistProcessors relies on that exception to switch to the single-processor
         * method.
         */
        static Method getContentAssistProcessorsMethod() throws Exception {
            if (contentAssistProcessorsMethod == null) {
                contentAssistProcessorsMethod = ContentAssistant.class
                        .getDeclaredMethod("getContentAssistProcessors", String.class); //$NON-NLS-1$
                contentAssistProcessorsMethod.setAccessible(true);
            }
            return contentAssistProcessorsMethod;
        }

        static Method getContentAssistProcessorMethod() throws Exception {
            if (contentAssistProcessorMethod == null) {
                contentAssistProcessorMethod = ContentAssistant.class
                        .getDeclaredMethod("getContentAssistProcessor", String.class); //$NON-NLS-1$
                contentAssistProcessorMethod.setAccessible(true);
            }
            return contentAssistProcessorMethod;
        }

        static Field getContentAssistCompletionListenersField() throws Exception {
            if (contentAssistCompletionListenersField == null) {
                contentAssistCompletionListenersField = ContentAssistant.class
                        .getDeclaredField("fCompletionListeners"); //$NON-NLS-1$
                contentAssistCompletionListenersField.setAccessible(true);
            }
            return contentAssistCompletionListenersField;
        }

        static Field getContentAssistSorterField() throws Exception {
            if (contentAssistSorterField == null) {
                contentAssistSorterField = ContentAssistant.class.getDeclaredField("fSorter"); //$NON-NLS-1$
                contentAssistSorterField.setAccessible(true);
            }
            return contentAssistSorterField;
        }

        /**
         * The event constructor is not public, so it is opened here; createAssistEvent passes it
         * the assistant, one processor and false.
         */
        static Constructor<ContentAssistEvent> getContentAssistEventConstructor() throws Exception {
            if (contentAssistEventConstructor == null) {
                contentAssistEventConstructor = ContentAssistEvent.class.getDeclaredConstructor(
                        IContentAssistant.class, IContentAssistProcessor.class, boolean.class);
                contentAssistEventConstructor.setAccessible(true);
            }
            return contentAssistEventConstructor;
        }
    }

    /**
     * Queues the runnable on the SWT UI thread and returns at once.
     */
    private final static void runInUIAsync(Runnable run) {
        Display.getDefault().asyncExec(run);
    }

    /**
     * Runs the runnable on the SWT UI thread and blocks the caller until it has finished.
     */
    private final static void runInUISync(Runnable run) {
        Display.getDefault().syncExec(run);
    }

    private final ContentAssistant contentAssistant;
    private final SourceViewer sourceViewer;

    /**
     * Offset at which completion was invoked; used both for the processor lookup and for each
     * processor's computation.
     */
    private final int offset;

    CompletionProposalCollector(ContentAssistant contentAssistant, SourceViewer sourceViewer, int offset) {
        this.contentAssistant = contentAssistant;
        this.sourceViewer = sourceViewer;
        this.offset = offset;
    }

    public void collect(CompletableFuture<List<ICompletionProposal>> completionProposalsFuture) {
        // Without an assistant there is nothing to ask, so the caller gets an empty list straight
        // away and no session events are fired.
        if (contentAssistant == null) {
            completionProposalsFuture.complete(new ArrayList<ICompletionProposal>());
            return;
        }
        // Fired synchronously so listeners see the session start before any processor computation
        // is queued.
        fireSessionBeginEvent();
        List<CompletableFuture<List<ICompletionProposal>>> computationFutures = buildCompletionFutures(offset);
        List<ICompletionProposal> computedProposals = Collections
                .<ICompletionProposal>synchronizedList(new ArrayList<ICompletionProposal>());
        List<CompletableFuture<Void>> populateFutures = computationFutures.stream().map(computationFuture -> {
            return computationFuture.thenAccept(computedProposals::addAll);
        }).collect(Collectors.toList());

        // allOf over an empty array completes at once, so with no processors the caller still
        // receives an empty list and the end event is still fired.
        CompletableFuture<?> aggregatedPopulateFuture = CompletableFuture
                .allOf(populateFutures.toArray(new CompletableFuture[populateFutures.size()]));
        aggregatedPopulateFuture.thenAccept(completed -> {
            // Snapshot into a plain list so the sorted result handed out is separate from the
            // shared collecting list.
            List<ICompletionProposal> collectedProposals = new ArrayList<ICompletionProposal>(computedProposals);
            sortProposals(collectedProposals);
            completionProposalsFuture.complete(collectedProposals);
            fireSessionEndEvent();
        });
    }

    /**
     * Creates one future per processor, in the set's iteration order, and queues each computation
     * on the UI thread. The futures complete later, when the UI thread runs them, and never
     * exceptionally.
     */
    private List<CompletableFuture<List<ICompletionProposal>>> buildCompletionFutures(int invocationOffset) {
        Set<IContentAssistProcessor> processors = getContentAssistProcessors(invocationOffset);

        if (processors == null)
            return Collections.<CompletableFuture<List<ICompletionProposal>>>emptyList();

        List<CompletableFuture<List<ICompletionProposal>>> futures =
                new ArrayList<CompletableFuture<List<ICompletionProposal>>>(processors.size());
        for (IContentAssistProcessor processor : processors) {
            CompletableFuture<List<ICompletionProposal>> future = new CompletableFuture<List<ICompletionProposal>>();
            futures.add(future);
            Runnable r = () -> {
                try {
                    ICompletionProposal[] proposals =
                            processor.computeCompletionProposals(sourceViewer, invocationOffset);
                    // A processor may return null; that counts as no proposals.
                    if (proposals == null) {
                        future.complete(Collections.emptyList());
                    } else {
                        future.complete(Arrays.asList(proposals));
                    }
                } catch (Exception e) {
                    CodeTogetherCore.log(e);
                    future.complete(Collections.emptyList());
                }
            };
            runInUIAsync(r);
        }
        return futures;
    }

    /**
     * Calls the assistant's private processor lookup for the partition type at the offset. Returns
     * null if every lookup fails, which callers treat as no processors.
     */
    private Set<IContentAssistProcessor> getContentAssistProcessors(int invocationOffset) {
        Set<IContentAssistProcessor> processors = null;
        try {
            processors =
                    (Set<IContentAssistProcessor>) ReflectionCalls.getContentAssistProcessorsMethod().invoke(contentAssistant,
                            getTokenContentType(invocationOffset));
        } catch (NoSuchMethodException e1) {
            // Reached only when getDeclaredMethod finds no multi-processor lookup; the single
            // processor found is wrapped in a one-element set.
            try {
                // fall back to the single-processor lookup
                IContentAssistProcessor processor =
                        (IContentAssistProcessor) ReflectionCalls.getContentAssistProcessorMethod().invoke(contentAssistant,
                                getTokenContentType(invocationOffset));
                processors = Collections.<IContentAssistProcessor>singleton(processor);
            } catch (Exception e2) {
                CodeTogetherCore.log(e2);
            }
        } catch (Exception e3) {
            CodeTogetherCore.log(e3);
        }
        return processors;
    }

    /**
     * Finds the partition content type at the offset using the assistant's partitioning,
     * preferring open partitions; with no viewer it falls back to the default content type.
     */
    private String getTokenContentType(int invocationOffset) throws BadLocationException {
        if (sourceViewer != null)
            return TextUtilities.getContentType(sourceViewer.getDocument(), contentAssistant.getDocumentPartitioning(),
                    invocationOffset, true);
        else
            return IDocument.DEFAULT_CONTENT_TYPE;
    }

    /**
     * Sorts in place with the assistant's private sorter. With no sorter, or on any reflection
     * failure, the list keeps the order in which processor results arrived.
     */
    private void sortProposals(List<ICompletionProposal> proposals) {
        try {
            Object sorter = ReflectionCalls.getContentAssistSorterField().get(contentAssistant);
            if (sorter != null)
                proposals.sort(((ICompletionProposalSorter) sorter)::compare);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * For each processor, one event is built and passed to every completion listener registered on
     * the assistant.
     */
    private void fireSessionBeginEvent() {
        Runnable r = () -> {
            // Processors are looked up afresh here, separately from buildCompletionFutures.
            Set<IContentAssistProcessor> processors = getContentAssistProcessors(offset);
            if (processors != null)
                processors.forEach(processor -> {
                    ContentAssistEvent event = createAssistEvent(processor);
                    for (ICompletionListener listener : getCompletionListeners()) {
                        listener.assistSessionStarted(event);
                    }
                });

        };
        runInUISync(r);
    }

    /**
     * Mirrors fireSessionBeginEvent but is posted asynchronously, so the completion callback in
     * collect returns without waiting for the listeners.
     */
    private void fireSessionEndEvent() {
        Runnable r = () -> {
            Set<IContentAssistProcessor> processors = getContentAssistProcessors(offset);
            if (processors != null)
                processors.forEach(processor -> {
                    ContentAssistEvent event = createAssistEvent(processor);
                    for (ICompletionListener listener : getCompletionListeners()) {
                        listener.assistSessionEnded(event);
                    }
                });
        };
        runInUIAsync(r);
    }

    /**
     * Builds the event reflectively; logs and returns null on failure.
     */
    private ContentAssistEvent createAssistEvent(IContentAssistProcessor processor) {
        try {
            Constructor<ContentAssistEvent> ctor = ReflectionCalls.getContentAssistEventConstructor();
            return ctor.newInstance(new Object[] {contentAssistant, processor, false});
        } catch (Throwable t) {
            CodeTogetherCore.log(t);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private ListenerList<ICompletionListener> getCompletionListeners() {
        try {
            return (ListenerList<ICompletionListener>) ReflectionCalls.getContentAssistCompletionListenersField().get(contentAssistant);
        } catch (Throwable t) {
            CodeTogetherCore.log(t);
            return null;
        }
    }
}
