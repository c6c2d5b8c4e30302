/*
 * Mirrors an IDocument into a file kept by a subclass by queuing change events under the
 * document's lock and replaying them on demand. syncFileContent drains the queue into a private
 * copy, then sends either one minimal edit through editFile or the full text through
 * updateFileContent; resetContents discards pending events and recopies the document.
 */
package com.privavik.eclipse.typescript.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ISynchronizable;

/**
 * Synchronizes a file with document contents by tracking document changes.
 */
public abstract class FileDocumentSynchronizer {
    private final IDocument document;
    /**
     * The document's own lock object when it is ISynchronizable, otherwise the document itself;
     * the listener and both sync methods use it so the event queue and the copy change together.
     */
    private final Object lock;
    /**
     * The text the file was last brought to, used as the base for replaying events.
     */
    private final StringBuilder contents;
    private final List<DocumentEvent> events = new ArrayList<>();
    
    private final IDocumentListener listener = new IDocumentListener() {
        @Override
        public void documentChanged(DocumentEvent event) {
            synchronized (lock) {
                events.add(event);
            }
        }
        
        @Override
        public void documentAboutToBeChanged(DocumentEvent event) {
        }
    };
    
    protected FileDocumentSynchronizer(IDocument document) {
        this.document = document;
        if (document instanceof ISynchronizable) {
            this.lock = ((ISynchronizable) document).getLockObject();
        } else {
            this.lock = document;
        }
        // Registering the listener and taking the snapshot under one lock keeps any change from
        // landing between them.
        synchronized (lock) {
            document.addDocumentListener(listener);
            contents = new StringBuilder(document.get());
        }
    }
    
    protected abstract void updateFileContent(String newContents);
    
    protected abstract void editFile(int offset, int length, String replacement);
    
    public void dispose() {
        document.removeDocumentListener(listener);
    }
    
    public String resetContents() {
        synchronized (lock) {
            events.clear();
            contents.setLength(0);
            contents.append(document.get());
            return contents.toString();
        }
    }
    
    /**
     * Synchronizes file content by tracking document changes. 
     */
    public final void syncFileContent() {
        int offset = 0, length = 0; 
        String replacement = "";
        String docContents;
        
        synchronized (lock) {
            DocumentEvent[] tmp = events.toArray(new DocumentEvent[events.size()]);
            events.clear();
            if (tmp.length == 0) {
                return;
            }
            
            docContents = document.get();
            String oldContents = contents.toString();
            
            for (DocumentEvent event : tmp) {
                int off = event.getOffset();
                int len = event.getLength();
                String replacementText = event.getText();
                
                // Events are applied in arrival order because each offset refers to the text as
                // left by the previous event.
                contents.replace(off, off + len, replacementText);
            }
            
            // If the replayed copy disagrees with the document, the whole document is sent instead
            // of a computed edit.
            if (!contents.toString().equals(docContents)) {
                offset = -1; // full replace
                contents.setLength(0);
                contents.append(docContents);
                
            } else {
                // compute affected interval by comparing old with new contents
                int oldLen = oldContents.length();
                int newLen = contents.length();
                int maxLen = Math.min(oldLen, newLen);
                
                int commonPrefix;
                for (commonPrefix = 0; commonPrefix < maxLen; commonPrefix++) {
                    if (oldContents.charAt(commonPrefix) != contents.charAt(commonPrefix)) {
                        break;
                    }
                }
                
                int commonSuffix;
                // The suffix is capped at maxLen minus the prefix so the two never overlap: old
                // "abc" and new "abXc" give prefix 2 and suffix 1, hence offset 2, length 0 and
                // replacement "X".
                for (commonSuffix = 0; commonSuffix < maxLen - commonPrefix; commonSuffix++) {
                    if (oldContents.charAt(oldLen - commonSuffix - 1) != contents.charAt(newLen - commonSuffix - 1)) {
                        break;
                    }
                }
                
                offset = commonPrefix;
                length = oldLen - commonPrefix - commonSuffix;
                replacement = contents.substring(commonPrefix, newLen - commonSuffix);
            }
        }
        
        // The subclass callbacks run after the lock is released, and nothing is sent when the
        // computed edit is empty.
        if (offset < 0) {
            updateFileContent(docContents);
        } else if (length > 0 || replacement.length() > 0) {
            editFile(offset, length, replacement);
        }
    }

    public Object getDocumentLock() {
        return lock;
    }
}
