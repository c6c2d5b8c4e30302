/*
 * Streams Eclipse console output into the session. init registers this object as console listener
 * and attaches listeners to existing text consoles. New consoles get an id, are bound to a run
 * execution through RunManager and are announced with an encrypted title. Process stdout and
 * stderr, or document changes for other consoles, go into that console's SendMessageJob. The job
 * coalesces the text and sends encrypted JSON batches after a 500 ms delay. A "<terminated>" name
 * change asks the job to terminate the console once pending output is out. getConsolesContext
 * returns the recent tail of each console that has produced output.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.structs.MessageEvent;
import com.privavik.eclipse.codetogether.comms.IConsoleOutputService;
import com.privavik.eclipse.codetogether.comms.IConsoleService;
import com.privavik.eclipse.codetogether.run.RunManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.TextConsole;

public class ConsoleService implements IConsoleListener, IConsoleService {

    /**
     * Batches output for one console id. Consecutive text of the same category is appended to
     * activeBuffer. A category switch flushes that buffer into bufferedArray as one {category,
     * string} object. Example: STDOUT "a", STDOUT "b", STDERR "c", then a run, send
     * [{"category":"STDOUT","string":"ab"},{"category":"STDERR","string":"c"}].
     */
    private class SendMessageJob extends Job {
        private JsonArray bufferedArray = new JsonArray();
        /**
         * Guards bufferedArray, activeCategory, activeBuffer and shouldTerminate across the
         * listener threads and the job thread.
         */
        private final Object lock = new Object();
        private MessageEvent.Category activeCategory;
        private StringBuffer activeBuffer;
        private String id;
        private boolean shouldTerminate;

        public SendMessageJob(String id) {
            super("Send console output");
            this.id = id;
        }

        protected IStatus run(IProgressMonitor monitor) {
            sendNow();
            return Status.OK_STATUS;
        }

        /**
         * Flushes the open buffer, sends the whole batch encrypted, asks for termination if it was
         * requested, and starts a fresh array. All of this holds the lock, so text arriving
         * meanwhile waits for the next batch.
         */
        private void sendNow() {
            synchronized (lock) {
                flushBuffer();
                String encryptedJsonText = connection.encrypt(bufferedArray.toString(), false);
                connection.getService(IConsoleOutputService.class)
                        .thenAccept(consoleOutputService -> consoleOutputService.consoleOutput(id, encryptedJsonText));
                if (shouldTerminate) {
                    terminate();
                }
                bufferedArray = new JsonArray();
            }
        }

        /**
         * Delivery is left to the job, scheduled 500 ms out, rather than done on the listener's
         * thread.
         */
        public void sendMessage(MessageEvent.Category category, String text) {
            synchronized (lock) {
                if (activeCategory != null && activeCategory.equals(category)) {
                    activeBuffer.append(text);
                } else {
                    flushBuffer();
                    activeCategory = category;
                    activeBuffer = new StringBuffer(text);
                }
            }
            // Marks the console as having produced output, which is what getConsolesContext
            // checks.
            activeConsoles.add(id);
            schedule(500);
        }

        /**
         * Only called with lock held, from sendMessage and sendNow. It does nothing when no
         * category is open.
         */
        private void flushBuffer() {
            if (activeCategory != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("category", activeCategory.name());
                obj.addProperty("string", activeBuffer.toString());
                bufferedArray.add(obj);
                activeCategory = null;
                activeBuffer = null;
            }
        }

        public void sendTerminate() {
            synchronized (lock) {
                // With nothing batched or pending the console is terminated right away; otherwise
                // sendNow does it after delivering the batch.
                if (bufferedArray.size() == 0 && activeCategory == null) {
                    terminate();
                } else {
                    this.shouldTerminate = true;
                }
            }
        }

        private void terminate() {
            connection.getService(IConsoleOutputService.class)
                    .thenAccept(consoleOutputService -> consoleOutputService.terminateConsole(id));
        }
    }

    /**
     * For consoles without a process: each document change sends its inserted text tagged STDOUT,
     * whatever its source.
     */
    private final class DocumentListener implements IDocumentListener {
        private SendMessageJob sendMessageJob;

        public DocumentListener(SendMessageJob sendMessageJob) {
            this.sendMessageJob = sendMessageJob;
        }

        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        public void documentChanged(DocumentEvent event) {
            this.sendMessageJob.sendMessage(MessageEvent.Category.STDOUT, event.getText());
        }
    }

    /**
     * Tags each appended chunk with the fixed category it was built with, STDOUT or STDERR.
     */
    private final class ConsoleStreamListener implements IStreamListener {
        private MessageEvent.Category category;
        private SendMessageJob sendMessageJob;

        public ConsoleStreamListener(MessageEvent.Category category, SendMessageJob sendMessageJob) {
            this.category = category;
            this.sendMessageJob = sendMessageJob;
        }

        public void streamAppended(String text, IStreamMonitor monitor) {
            this.sendMessageJob.sendMessage(this.category, text);
        }
    }

    /**
     * Produces ids "0", "1" and so on; they are independent of RunManager's execution ids.
     */
    private int consoleIdCounter = 0;
    /**
     * Entries are added on output and removed only when getConsolesContext finds the console's
     * process terminated.
     */
    Set<String> activeConsoles = ConcurrentHashMap.newKeySet();
    /**
     * Tracks every handled text console; containsKey here stops a console from being set up twice.
     */
    Map<TextConsole, String> consolesMap = new ConcurrentHashMap<>();
    private Map<String, IPropertyChangeListener> propertyListeners = new HashMap<>();
    Map<String, ConsoleStreamListener> standardStreamListeners = new HashMap<>();
    Map<String, ConsoleStreamListener> errorStreamListeners = new HashMap<>();
    Map<String, DocumentListener> documentListeners = new HashMap<>();
    private IBackendConnection connection;

    public ConsoleService() {
    }

    @Override
    public void init(IBackendConnection connection) {
        this.connection = connection;
        initListeners();
    }

    /**
     * Existing consoles are tracked and listened to, but unlike in consolesAdded no createConsole
     * is sent and no execution is bound.
     */
    private void initListeners() {
        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
        consoleManager.addConsoleListener(this);
        for (IConsole console : consoleManager.getConsoles()) {
            if (console instanceof TextConsole) {
                // Non-process text consoles are always taken; process consoles only while their
                // process still runs.
                if (!(console instanceof ProcessConsole) || !((ProcessConsole) console).getProcess().isTerminated()) {
                    String consoleId = newConsoleId();
                    consolesMap.put((TextConsole) console, consoleId);
                    addListenersToConsole(consoleId, (TextConsole) console);
                }
            }
        }
    }

    private String newConsoleId() {
        return String.valueOf(consoleIdCounter++);
    }

    /**
     * One SendMessageJob is shared by the stdout and stderr listeners, so both streams land in one
     * batch in arrival order. Each listener is stored under the console id so
     * removeListenersFromConsole can detach it.
     */
    private void addListenersToConsole(String id, TextConsole console) {
        SendMessageJob sendMessageJob = new SendMessageJob(id);
        if (console instanceof ProcessConsole) {
            IProcess process = ((ProcessConsole) console).getProcess();
            if (process != null) {
                IStreamsProxy streamsProxy = process.getStreamsProxy();
                if (streamsProxy != null) {
                    ConsoleStreamListener standardStreamListener = new ConsoleStreamListener(MessageEvent.Category.STDOUT, sendMessageJob);
                    ConsoleStreamListener errorStreamListener = new ConsoleStreamListener(MessageEvent.Category.STDERR, sendMessageJob);
                    streamsProxy.getOutputStreamMonitor().addListener(standardStreamListener);
                    streamsProxy.getErrorStreamMonitor().addListener(errorStreamListener);
                    standardStreamListeners.put(id, standardStreamListener);
                    errorStreamListeners.put(id, errorStreamListener);
                }
            }
        } else {
            IDocument document = console.getDocument();
            if (document != null) {
                DocumentListener documentListener = new DocumentListener(sendMessageJob);
                document.addDocumentListener(documentListener);
                documentListeners.put(id, documentListener);
            }
        }
        IPropertyChangeListener propertyListener = e -> {
            // Termination is signalled when the named property's new value starts with
            // "<terminated>".
            if ("org.eclipse.jface.text" == e.getProperty() && e.getNewValue().toString().startsWith("<terminated>")) { //$NON-NLS-1$ //$NON-NLS-2$
                sendMessageJob.sendTerminate();
            }
        };
        console.addPropertyChangeListener(propertyListener);
        propertyListeners.put(id, propertyListener);
    }

    /**
     * Mirrors addListenersToConsole: it looks up the listeners stored under the id and detaches
     * only those that are present.
     */
    private void removeListenersFromConsole(String id, TextConsole console) {
        if (console instanceof ProcessConsole) {
            IProcess process = ((ProcessConsole) console).getProcess();
            if (process != null) {
                IStreamsProxy streamsProxy = process.getStreamsProxy();
                if (streamsProxy != null) {
                    ConsoleStreamListener stdListener = standardStreamListeners.remove(id);
                    if (stdListener != null) {
                        streamsProxy.getOutputStreamMonitor().removeListener(stdListener);
                    }
                    ConsoleStreamListener errListener = errorStreamListeners.remove(id);
                    if (errListener != null) {
                        streamsProxy.getErrorStreamMonitor().removeListener(errListener);
                    }
                }
            }
        } else {
            DocumentListener documentListener = documentListeners.remove(id);
            if (documentListener != null) {
                console.getDocument().removeDocumentListener(documentListener);
            }
        }
        IPropertyChangeListener propertyListener = propertyListeners.remove(id);
        if (propertyListener != null) {
            console.removePropertyChangeListener(propertyListener);
        }
    }

    /**
     * Console ids are assigned in arrival order. The execution binding is requested before
     * createConsole is sent and before listeners attach.
     */
    public void consolesAdded(IConsole[] consoles) {
        for (IConsole console : consoles) {
            if (console instanceof TextConsole) {
                TextConsole textConsole = (TextConsole) console;
                if (!consolesMap.containsKey(textConsole)) {
                    String id = newConsoleId();
                    if (console instanceof ProcessConsole) {
                        RunManager.getInstance().optionallyBindExecutionIdFor(((ProcessConsole) console).getProcess(), id);
                    }
                    String encriptedConsoleTitle = this.connection.encrypt(getConsoleTitle(console), false);
                    consolesMap.put(textConsole, id);
                    connection.getService(IConsoleOutputService.class)
                            .thenAccept(consoleService -> {
                                consoleService.createConsole(id, encriptedConsoleTitle);
                            });
                    addListenersToConsole(id, textConsole);
                }
            }
        }
    }

    /**
     * Detaches from every tracked console, then stops listening for console additions and
     * removals.
     */
    @Override
    public void dispose() {
        for (Map.Entry<TextConsole, String> next : consolesMap.entrySet()) {
            removeListenersFromConsole(next.getValue(), next.getKey());
        }
        ConsolePlugin.getDefault().getConsoleManager().removeConsoleListener(this);
    }

    private String getConsoleTitle(IConsole console) {
        return console.getName();
    }

    /**
     * Only consoles this service tracks produce a closeConsole event.
     */
    public void consolesRemoved(IConsole[] consoles) {
        for (IConsole console : consoles) {
            if (console instanceof TextConsole) {
                TextConsole tConsole = (TextConsole) console;
                String removedConsoleId = consolesMap.remove(tConsole);
                if (removedConsoleId != null) {
                    connection.getService(IConsoleOutputService.class)
                            .thenAccept(consoleService -> {
                                consoleService.closeConsole(removedConsoleId);
                            });
                    removeListenersFromConsole(removedConsoleId, tConsole);
                }
            }
        }
    }

    /**
     * The document reads run in a system Job, and the returned future is completed from that job.
     * Each console taken must be in activeConsoles and, if it has a process, still running.
     */
    @Override
    public CompletableFuture<String> getConsolesContext() {
        CompletableFuture<String> future = new CompletableFuture<>();
        Job job = new Job("Getting consoles context") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                JsonArray contextArray = new JsonArray();
                for (Map.Entry<TextConsole, String> entry : consolesMap.entrySet()) {
                    String id = entry.getValue();
                    if (activeConsoles.contains(id)) {
                        TextConsole console = entry.getKey();
                        if (console instanceof ProcessConsole) {
                            if (((ProcessConsole) console).getProcess().isTerminated()) {
                                // A terminated process console leaves the active set for good and
                                // is skipped.
                                activeConsoles.remove(id);
                                continue;
                            }
                        }
                        JsonObject contextObj = new JsonObject();
                        contextObj.addProperty("id", id);
                        contextObj.addProperty("title", getConsoleTitle(console));
                        int lines = console.getDocument().getNumberOfLines();
                        try {
                            int startOffset = console.getDocument().getLineOffset(Math.max(1, lines - 50));
                            String content = console.getDocument().get(startOffset, console.getDocument().getLength() - startOffset);
                            contextObj.addProperty("content", content);
                        } catch (Exception e) {
                            // On failure the object still goes out, without "content".
                            CodeTogetherCore.log(e);
                        }
                        contextArray.add(contextObj);
                    }
                }
                // An empty result completes with an unencrypted "" instead of an encrypted "[]".
                if (contextArray.size() > 0) {
                    future.complete(connection.encrypt(contextArray.toString(), false));
                } else {
                    future.complete("");
                }
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
        return future;
    }

}
