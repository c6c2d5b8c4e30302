/*
 * Finds the occurrences of the name at a document position. It sends a Tern refs query for the
 * document's file and turns each reference in that same file into a Position. A TernFileContext
 * built from the document supplies the project and the file, and an invalid context yields an
 * empty list. The nested collector gathers the callbacks, ignores those after a timeout and
 * rethrows a reported error from getPositions. Four known Tern messages about the position not
 * naming anything usable are swallowed and other failures are logged; every failure returns the
 * empty list.
 */
package com.privavik.eclipse.javascript.tern.bridge;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import tern.TernException;
import tern.server.protocol.ITernResultsAsyncCollector;
import tern.server.protocol.ITernResultsAsyncCollectorEx;
import tern.server.protocol.refs.ITernRefCollector;
import tern.server.protocol.refs.TernRefsQuery;

public class OccurencesFinder {
    
    private TernFileContext context;

    public OccurencesFinder(IDocument document) {
        context = new TernFileContext(document);
    }

    public List<Position> getPositions(int start, int length) {
        // This immutable empty list is returned when the context is invalid or any step fails, so
        // callers must not add to it.
        List<Position> positions = Collections.emptyList();
        if (context.isValid()) {
            try {
                String fileName = context.getFile().getFullName(context.getProject());
                OccurencesCollector collector = new OccurencesCollector(fileName);
                context.getProject().request(new TernRefsQuery(fileName, start, true), context.getFile(), collector);
                // getPositions rethrows any error the server reported, which sends control to the
                // catch below.
                positions = collector.getPositions();                
            } catch (Exception e) {
                // Only TernExceptions with a message are compared. The four listed messages mean
                // the caret is not on a resolvable name, so they are ignored, and all other
                // exceptions are logged.
                if (e.getMessage() != null && e instanceof TernException) {
                    if ("TernError: No expression at the given position.".equals(e.getMessage())) {
                    } else if ("TernError: Not at a variable or property name.".equals(e.getMessage())) {
                    } else if (e.getMessage().startsWith("TernError: Could not find a definition for")) {
                    } else if ("TernError: Couldn't determine type of base object.".equals(e.getMessage())) {
                    } else {
                        JSPlugin.getDefault().log(e);
                    }
                } else {
                    JSPlugin.getDefault().log(e);
                }
            }
        }
        return positions;
    }

    private static class OccurencesCollector
      implements ITernRefCollector, ITernResultsAsyncCollectorEx {
        private Throwable error;
        private String fileName;
        private List<Position> positions = new ArrayList<Position>();
        private volatile boolean timedOut = false;

        public OccurencesCollector(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Runs the same error check as AbstractAsyncCollector.checkForError before handing back
         * the collected positions.
         */
        public List<Position> getPositions() throws TernException {
            if (error != null) {
                if (error instanceof TernException)
                    throw (TernException) error;
                throw new TernException(error);
            }
            return positions;
        }

        public void setDefinition(String file, Long start, Long end) {
            // Once a timeout has been signalled, later results are discarded.
            if (timedOut)
                return;
            // References in other files are dropped. A reference with start 10 and end 15 becomes
            // Position(10, 5).
            if (fileName.equals(file)) {
                positions.add(new Position(start.intValue(), (int) (end - start)));
            }
        }

        public void timeout(ITernResultsAsyncCollector.TimeoutReason reason) {
            timedOut = true;
        }

        public void done() {
        }

        public void error(Throwable err) {
            error = err;
        }

        public String getRequestDisplayName() {
            return "Calculating element occurences...";
        }

        public long getTimeout() {
            // Gives the refs request a 250 ms budget.
            return 250L;
        }

    }
}
