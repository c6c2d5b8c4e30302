/*
 * Keeps an open JFace completion popup's invocation offset, and its proposals' offsets, in step
 * with the document while edits arrive, including edits applied on behalf of other session
 * participants. getDocumentListener builds a DocumentListener for the popup and stores it as the
 * single current listener. The static proposalsAboutToBeFiltered and proposalAboutToBeInserted
 * forward to that listener, so getDocumentListener must be called first. Remote edits at or before
 * the invocation offset are only summed into a pending shift, while local edits are appended to
 * the popup's own event list and trigger its filtering. The pending shift is applied to the
 * popup's offset and proposals just before filtering or insertion, and popup internals are reached
 * by reflection through handles cached per popup class.
 */
package com.privavik.eclipse.codetogether.completion;

import com.privavik.eclipse.codetogether.apis.IEditingService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingEvents;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

@SuppressWarnings("rawtypes")
public final class CompletionProposalPopupHelper {
    
    /**
     * True only when JDT UI is installed; updateCompletionProposalOffset calls the Java updater
     * only then.
     */
    private static final boolean updateJavaProposals = Platform.getBundle("org.eclipse.jdt.ui") != null;
    
    /**
     * The same kind of guard, for the updater that handles LSCompletionProposal.
     */
    private static final boolean updateIDEClientProposals = Platform.getBundle("com.privavik.eclipse.lsp4e") != null;
    
    /**
     * Reflective handles for one popup class, resolved lazily on first use and shared by every
     * listener built for that class.
     */
    private static class PopupContainer{
        
        private String className;

        private Class completionProposalPopupClass;

        private Method filterProposalsMethod;

        private Field computedProposalsField;

        private Field insertingField;

        private Field documentEventsField;

        private Field invocationOffsetField;
        
        private PopupContainer (String className) {
            this.className = className;
        }
        
    }

    /**
     * Used for popups whose simple class name marks them as one of the CT variants; the native
     * container covers every other popup.
     */
    private static PopupContainer CT_CONTAINER = new PopupContainer("org.eclipse.jface.text.contentassist.CTCompletionProposalPopup");
    
    private static PopupContainer NATIVE_CONTAINER = new PopupContainer("org.eclipse.jface.text.contentassist.CompletionProposalPopup");
    
    /**
     * The most recently created listener. Each getDocumentListener call replaces it, and the
     * static forwarding methods act on it alone.
     */
    private static DocumentListener currentDocumentListener = null;

    private static final class DocumentListener implements IDocumentListener {
        
        private final Object completionProposalPopup;
        
        /**
         * Net characters added before the invocation offset by remote edits that have not yet been
         * applied; reset to 0 once applied.
         */
        private int offsetShift = 0;

        /**
         * Invocation offset read when the listener was created, which proposalAboutToBeInserted
         * compares against; 0 if it could not be read.
         */
        private int initialInvocationOffset = 0;
        
        private PopupContainer container;

        /**
         * Loads the popup class by name once per container. Any failure is swallowed, and the
         * reflective accessors then fall back to their defaults.
         */
        public DocumentListener(Object completionProposalPopup, PopupContainer container) {
            this.completionProposalPopup = completionProposalPopup;
            this.container = container;
            try {
                if (container.completionProposalPopupClass == null) {
                    container.completionProposalPopupClass = Class.forName(container.className);
                }
                initialInvocationOffset = getInvocationOffset();
            } catch (Exception e) {}
        }

        @Override
        public void documentAboutToBeChanged(DocumentEvent event) {
            // Remote edits are not recorded as popup events; documentChanged turns them into a
            // shift instead.
            if (isHandlingExternalEdits()) // this is a change due to the other user editing
                return;
            // While the popup is inserting a proposal, its own edit is not recorded either.
            if (!isInserting())
                addDocumentEvent (event);
        }

        @Override
        public void documentChanged(final DocumentEvent event) {
            if (isHandlingExternalEdits()) { // this is a change due to the other user editing
                // Counted only while real proposals are shown. The pending shift is added to the
                // offset so each edit is compared against where the invocation point now sits: at
                // offset 100, inserting "abc" at 10 gives +3, then deleting 2 characters at 102
                // (at or before 103) gives -2, leaving 1.
                if (!hasNoComputedProposals())
                    offsetShift += calculateOffsetShift(getInvocationOffset() + offsetShift, event);
                return;
            }
            if (!isInserting()) {
                // A local edit refilters the popup through its private filterProposals.
                filterProposals ();
            }
        }
        
        /**
         * Moves every computed proposal, and the popup offset, by the pending shift before the
         * popup filters them.
         */
        public void proposalsAboutToBeFiltered() {
            adjustOffsets(getComputedProposals());
        }
        
        /**
         * Applies the pending shift to the inserted proposal only, and uses the shift up. An
         * offset still equal to the initial invocation offset is replaced by the popup's current
         * one: an initial offset of 100 with a shift of +3 returns 103.
         */
        public int proposalAboutToBeInserted(ICompletionProposal proposal, int offset) {
            adjustOffsets(Stream.of(proposal).collect(Collectors.toList()));
            if (offset == initialInvocationOffset) {
                return getInvocationOffset();
            } else {
                return offset;
            }
        }
        
        /**
         * True when the list is null, empty, or holds just one proposal of a class named
         * ComputingProposal.
         */
        public boolean hasNoComputedProposals () {
            final List<ICompletionProposal> computedProposals = getComputedProposals();
            if (computedProposals != null && !computedProposals.isEmpty()) {
                // could be that there are no proposals, only the placeholder indicating that proposals are being computed
                return computedProposals.size() == 1 && "ComputingProposal".equals(computedProposals.get(0).getClass().getSimpleName());
            }
            return true;
        }
        
        /**
         * Does nothing when the shift is 0. Otherwise the shift moves the popup offset and each
         * given proposal once, then is cleared.
         */
        public void adjustOffsets(List<ICompletionProposal> toAdjust) {
            if (offsetShift != 0) {
                updateInvocationOffset(offsetShift);
                toAdjust.forEach(p -> updateCompletionProposalOffset(offsetShift, p));
                offsetShift = 0;
            }
        }
        
        /**
         * Reads the popup's private fInserting flag; false if it cannot be read.
         */
        public boolean isInserting() {
            try {
                if (container.insertingField == null) {
                    container.insertingField = container.completionProposalPopupClass.getDeclaredField("fInserting");
                    container.insertingField.setAccessible(true);
                }
                return (boolean) container.insertingField.get(completionProposalPopup);
            } catch (Exception e) {
                return false;
            }
        }
        
        /**
         * Appends to the popup's own fDocumentEvents list; failures are ignored.
         */
        public void addDocumentEvent(DocumentEvent event) {
            try {
                if (container.documentEventsField == null) {
                    container.documentEventsField = container.completionProposalPopupClass.getDeclaredField("fDocumentEvents");
                    container.documentEventsField.setAccessible(true);
                }
                @SuppressWarnings("unchecked")
                List<DocumentEvent> documentEvents = (List<DocumentEvent>) container.documentEventsField.get(completionProposalPopup);
                documentEvents.add(event);
            } catch(Exception e) {}
        }
        
        /**
         * Returns the popup's live fComputedProposals list, which may be null. On a reflection
         * failure it prints the trace and returns an empty list.
         */
        public List<ICompletionProposal> getComputedProposals() {
            try {
                if (container.computedProposalsField == null) {
                    container.computedProposalsField = container.completionProposalPopupClass.getDeclaredField("fComputedProposals");
                    container.computedProposalsField.setAccessible(true);
                }
                @SuppressWarnings("unchecked")
                List<ICompletionProposal> computedProposals = (List<ICompletionProposal>) container.computedProposalsField.get(completionProposalPopup);
                return computedProposals;
            } catch(Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
        
        /**
         * Reads fInvocationOffset, or 0 if it cannot be read.
         */
        public int getInvocationOffset() {
            try {
                if (container.invocationOffsetField == null) {
                    container.invocationOffsetField = container.completionProposalPopupClass.getDeclaredField("fInvocationOffset");
                    container.invocationOffsetField.setAccessible(true);
                }
                return container.invocationOffsetField.getInt(completionProposalPopup);
            } catch(Exception e) {
            }
            return 0;
        }

        /**
         * Writes the current offset plus the shift back to fInvocationOffset.
         */
        public void updateInvocationOffset(int offsetShift) {
            try {
                if (container.invocationOffsetField == null) {
                    container.invocationOffsetField = container.completionProposalPopupClass.getDeclaredField("fInvocationOffset");
                    container.invocationOffsetField.setAccessible(true);
                }
                container.invocationOffsetField.setInt(completionProposalPopup, getInvocationOffset() + offsetShift);
            } catch (Exception e) {}
        }

        /**
         * Runs the popup's private no-argument filterProposals; failures are ignored.
         */
        public void filterProposals() {
            try {
                if (container.filterProposalsMethod == null) {
                    container.filterProposalsMethod = container.completionProposalPopupClass.getDeclaredMethod("filterProposals");
                    container.filterProposalsMethod.setAccessible(true);
                }
                container.filterProposalsMethod.invoke(completionProposalPopup);
            } catch (Exception e) {}
        }
        
    }

    /**
     * Picks the container by the popup's simple class name; a null popup or any other class uses
     * the native container.
     */
    public final static IDocumentListener getDocumentListener (Object popup) {
        if (popup != null && (popup.getClass().getSimpleName().equals("CTCompletionProposalPopup") ||
                popup.getClass().getSimpleName().equals("CTAsyncCompletionProposalPopup"))) {
            currentDocumentListener = new DocumentListener(popup, CT_CONTAINER);
        } else {
            currentDocumentListener = new DocumentListener(popup, NATIVE_CONTAINER);
        }
        return currentDocumentListener;
    }
    
    public final static void proposalsAboutToBeFiltered() {
        currentDocumentListener.proposalsAboutToBeFiltered();
    }
    
    public final static int proposalAboutToBeInserted(ICompletionProposal proposal, int offset) {
        return currentDocumentListener.proposalAboutToBeInserted(proposal, offset);
    }
    
    /**
     * True when an editing service is applying another participant's events. editingHostService is
     * read right after thenAccept, so the host service is used only if that callback has already
     * run. Otherwise each active client session's IClEditingEvents service is checked, if getNow
     * already returns it.
     */
    private final static boolean isHandlingExternalEdits() {
        AtomicReference<EclipseEditingService> editingHostService = new AtomicReference<>();
        if (IDEClientService.getInstance().isConnected())
            IDEClientService.getInstance().getService(IEditingService.class).thenAccept(service -> {
                editingHostService.set((EclipseEditingService) service);
            });
        EclipseEditingService eheService = editingHostService.get();
        if (eheService != null) {
            return eheService.isHandlingEvents();
        }
        Collection<ClIDEClientService> editingClientServices = ClIDEClientService.getAllActiveSessions();
        for (ClIDEClientService ecService : editingClientServices) {
            ClEditingEventsHandler eceService =
                    (ClEditingEventsHandler) ecService.getService(IClEditingEvents.class).getNow(null);
            if (eceService != null && eceService.isHandlingEvents()) {
                return true;
            }
        }
        return false;
    }
    

    /**
     * An edit at or before the invocation offset shifts it by the inserted length minus the
     * replaced length; later edits give 0. Replacing 5 characters at 40 with "hi" when the offset
     * is 60 gives -3.
     */
    private final static int calculateOffsetShift(int invocationOffset, DocumentEvent event) {
        int offsetShift = 0;
        if (event.fOffset <= invocationOffset) {
            offsetShift = event.getText().length() - event.getLength();
        }
        return offsetShift;
    }
    
    /**
     * Each updater ignores proposals that are not of its own type.
     */
    private final static void updateCompletionProposalOffset(int offsetShift, ICompletionProposal p) {
        if (updateIDEClientProposals)
            IDEClientCompletionProposalOffsetUpdater.updateCompletionProposalsOffset(offsetShift, p);
        if (updateJavaProposals)
            JavaCompletionProposalOffsetUpdater.updateCompletionProposalsOffset(offsetShift, p);
    }

}
