/*
 * Offers workbench commands as quick-open results by driving the workbench's internal command
 * provider through reflection. Each search runs in FindOperationsJob, which points the provider at
 * the window's context and fetches its sorted elements on the UI thread. It keeps those whose
 * label contains the text or matches by word initials, and completes a future with the wrapped
 * results. Running a command records it in a 50-entry history, saved as JSON in
 * configuration-scope preferences; the constructor reloads that history, and an empty query
 * returns it. Several reflective calls try one method shape and fall back to another, so either
 * provider API that is found gets used.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.Highlight;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.ui.CodeUI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.commands.ExpressionContext;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.osgi.framework.Bundle;

public class EclipseCommandQuickOpenProvider extends AbstractQuickOpenProvider {

    /**
     * Background search for one query. It pushes the given window's context into the command
     * provider before reading elements, then completes the shared future with the matching
     * actions.
     */
    public class FindOperationsJob extends Job {

        private CompletableFuture<List<QuickOpenAction>> future;
        private String text;
        private WorkbenchWindow workbenchWindow;

        public FindOperationsJob(CompletableFuture<List<QuickOpenAction>> future, String text,
                WorkbenchWindow workbenchWindow) {
            super("Scanning commands");
            setSystem(true);
            this.future = future;
            this.text = text;
            this.workbenchWindow = workbenchWindow;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                // A fresh provider instance is created for each search; when the workbench
                // provider class can't be loaded, there is nothing to search.
                Object commandProvider = getCommandProvider();
                if (commandProvider == null) {
                    return Status.OK_STATUS;
                }
                // Runs on the job thread and points the provider at this window's active leaf
                // context, so element lookup reflects that window.
                setupContext(commandProvider, workbenchWindow);
                String textLower = text.toLowerCase();

                // Return commands history if calling without remainder
                if ("".equals(textLower)) {
                    // History entries are offered in the cache's iteration order, each index
                    // passed to wrapResult as its position.
                    Collection<QuickOpenResult> values = commandsHistory.values();
                    QuickOpenResult[] array = values.toArray(new QuickOpenResult[values.size()]);
                    List<QuickOpenAction> result = IntStream.range(0, array.length)
                            .mapToObj(i -> wrapResult(array[i], text, i)).collect(Collectors.toList());
                    future.complete(result);
                    return Status.OK_STATUS;
                }

                CompletableFuture<QuickAccessElementWrapper[]> elementsFuture = new CompletableFuture<>();
                // Elements are fetched on the UI thread and elementsFuture carries them back. Any
                // failure completes it with an empty array, so the later stage still runs.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reflective method is resolved once and cached in static fields
                            // shared by every instance. The no-argument getElementsSorted is tried
                            // first, then the (String, IProgressMonitor) form, which is called
                            // with two nulls.
                            if (getElementsSortedMethod == null) {
                                try {
                                    getElementsSortedMethod = commandProvider.getClass().getMethod("getElementsSorted");
                                    hasArguments = false;
                                } catch (NoSuchMethodException e) {
                                    getElementsSortedMethod = commandProvider.getClass().getMethod("getElementsSorted",
                                            new Class[] { String.class, IProgressMonitor.class });
                                    hasArguments = true;
                                }
                            }
                            Object[] elements;
                            if (!hasArguments) {
                                elements = (Object[]) getElementsSortedMethod.invoke(commandProvider);
                            } else {
                                elements = (Object[]) getElementsSortedMethod.invoke(commandProvider, null, null);
                            }

                            QuickAccessElementWrapper[] elementsSorted = Arrays.stream(elements)
                                    .map(element -> new QuickAccessElementWrapper(element)).collect(Collectors.toList())
                                    .toArray(new QuickAccessElementWrapper[0]);

                            elementsFuture.complete(elementsSorted);
                        } catch (Exception e) {
                            elementsFuture.complete(new QuickAccessElementWrapper[0]);
                        }
                    }
                });
                // Runs on whichever thread completes elementsFuture, normally the UI thread, or on
                // the job thread if that future is already done.
                elementsFuture.thenAccept(elements -> {
                    Stream<QuickOpenAction> actions = IntStream.range(0, elements.length).filter(i -> {
                        String label = elements[i].getLabel();
                        // Keeps a label if, ignoring case, it contains the text or matchesCamel
                        // accepts it. For text "ot", the label "Open Type - Java" passes only
                        // through matchesCamel.
                        if (label.toLowerCase().indexOf(textLower) < 0 && !matchesCamel(label, textLower)) {
                            return false;
                        }
                        return true;
                    }).mapToObj(i -> {
                        QuickOpenResult quickOpenResult = new QuickOpenResult();
                        quickOpenResult.setLabel(elements[i].getLabel());
                        quickOpenResult.setId(elements[i].getId());
                        quickOpenResult.setData(elements[i]);
                        quickOpenResult.setIcon("images/eclipse.png");

                        // The highlight starts where the text occurs in the lowercased label and
                        // spans the text's length.
                        int startPos = quickOpenResult.getLabel().toLowerCase().indexOf(textLower);
                        quickOpenResult.setLabelHighlights(
                                Collections.singletonList(new Highlight(startPos, startPos + text.length())));
                        // The index is the element's position in the provider's sorted array, so
                        // filtering keeps the provider's order.
                        return wrapResult(quickOpenResult, text, i);
                    });
                    future.complete(actions.collect(Collectors.toList()));
                });
            } catch (Exception e) {
                CodeUI.getDefault().log(e);
            }

            return Status.OK_STATUS;
        }
    }

    /**
     * Recently executed commands keyed by id, at most 50; doCommand writes it while holding its
     * monitor.
     */
    private LRUCache<String, QuickOpenResult> commandsHistory = new LRUCache<>(50);
    /**
     * Static, so the lookup made in one search is reused by all instances; hasArguments records
     * which form was found.
     */
    private static Method getElementsSortedMethod;
    private static boolean hasArguments;
    private Class<?> quickAccessClazz;
    private Method executeMethod;

    /**
     * Restores command history from the configuration-scope preference that doCommand writes.
     * Stored results come back from JSON without their live element, so each is rebound by id to a
     * provider element. getElementForId is used if the provider declares it; otherwise
     * findElement(id, "") is used after the provider's context is set. Any failure is logged and
     * leaves the history empty or partly filled.
     */
    public EclipseCommandQuickOpenProvider() {
        try {
            Object commandProvider = getCommandProvider();
            if (commandProvider == null) {
                return;
            }
            IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
            String commandHistory = node.get("eclipse.commands.history", null);
            if (commandHistory != null) {
                QuickOpenResult[] commands = JsonUtil.fromJson(commandHistory,
                        QuickOpenResult[].class);
                try {
                    Method getElementForId = commandProvider.getClass().getDeclaredMethod("getElementForId",
                            new Class[] { String.class });
                    getElementForId.setAccessible(true);
                    for (QuickOpenResult next : commands) {
                        next.setData(new QuickAccessElementWrapper(getElementForId.invoke(commandProvider, next.getId())));
                        commandsHistory.put(next.getId(), next);
                    }
                } catch (NoSuchMethodException e) {
                    setupContext(commandProvider);
                    Method findElement = commandProvider.getClass().getDeclaredMethod("findElement",
                            new Class[] { String.class, String.class });
                    findElement.setAccessible(true);
                    for (QuickOpenResult next : commands) {
                        next.setData(new QuickAccessElementWrapper(findElement.invoke(commandProvider, next.getId(), "")));
                        commandsHistory.put(next.getId(), next);
                    }
                }
            }
        } catch (Throwable t) {
            CodeUI.getDefault().log(t);
        }
    }

    /**
     * syncExec blocks the caller until the UI thread has set the context. Windows that are not
     * WorkbenchWindow instances are left alone.
     */
    private void setupContext(Object commandProvider) {
        Display.getDefault().syncExec(() -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window instanceof WorkbenchWindow) {
                try {
                    setupContext(commandProvider, (WorkbenchWindow) window);
                } catch (Exception e) {
                    CodeUI.getDefault().log(e);
                }
            }
        });
    }

    /**
     * Hands the provider the active leaf context of the window's model. It is wrapped in an
     * ExpressionContext for setSnapshot where that method exists, and passed directly to
     * setContext otherwise.
     */
    private void setupContext(Object commandProvider, WorkbenchWindow window) throws Exception {
        Platform.getBundle("org.eclipse.ui.workbench");
        MWindow model = window.getModel();

        try {
            Method m = commandProvider.getClass().getDeclaredMethod("setSnapshot",
                    new Class[] { IEvaluationContext.class });
            m.setAccessible(true);
            m.invoke(commandProvider, new ExpressionContext(model.getContext().getActiveLeaf()));
        } catch (NoSuchMethodException e) {
            Method m = commandProvider.getClass().getDeclaredMethod("setContext",
                    new Class[] { IEclipseContext.class });
            m.setAccessible(true);
            m.invoke(commandProvider, model.getContext().getActiveLeaf());
        }
    }

    /**
     * Reports whether each character of text, in order, starts a separate capitalised word of the
     * label. For "ot" on "Open Type - Java", the part from the dash on is dropped, leaving "Open"
     * and "Type". 'o' consumes "Open" and 't' consumes "Type", giving two matches for two
     * characters, so the result is true.
     */
    private boolean matchesCamel(String label, String text) {
        int indexOf = label.indexOf('-');
        if (indexOf >= 0) {
            // Cuts the label before the first dash: "Open Type - Java" becomes "Open Type ".
            label = label.substring(0, indexOf);
        }
        String[] words = label.split("\\s+");
        // More characters than words can never all match.
        if (text.trim().length() > words.length) {
            return false;
        }

        List<String> result = new ArrayList<>();
        LinkedList<String> list = new LinkedList<String>(Arrays.asList(words));

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            String w;
            // Words are consumed as they are tried, so a word skipped for one character is gone
            // for later ones. Non-letters are stripped first, and only a capital followed by
            // lowercase letters counts, so "SVN" never matches. The character is compared with a
            // lowercased initial, so the text must already be lowercase.
            while ((w = list.poll()) != null) {
                w = w.replaceAll("[^a-zA-Z]", "");
                if (w.matches("([A-Z][a-z]*)") && ch == w.toLowerCase().charAt(0)) {
                    result.add(w);
                    break;
                }
            }
        }

        if (text.length() == result.size()) {
            return true;
        }
        return false;
    }

    @Override
    public String getLabel() {
        return "Commands :: Eclipse";
    }

    @Override
    public char getPrefix() {
        return '>';
    }

    /**
     * The incoming text still carries the prefix character, which substring(1) drops before
     * trimming. One fixed query also sets a development system property.
     */
    @Override
    protected CompletableFuture<List<QuickOpenAction>> doSearch(String text, IWorkbenchWindow windowContext) {
        if (">HEARMEROAR".equals(text)) {
            System.setProperty("com.privavik.eclipse.code.dev.commands", "true");
        }
        CompletableFuture<List<QuickOpenAction>> future = new CompletableFuture<>();
        new FindOperationsJob(future, text.substring(1).trim(), (WorkbenchWindow) windowContext).schedule();
        return future;
    }

    /**
     * Records the command and runs it. The history update and preference flush run in a background
     * job, synchronized on commandsHistory so concurrent saves don't interleave. The command
     * itself runs later on the UI thread.
     */
    @Override
    protected void doCommand(QuickOpenResult result) {
        Job job = new Job("Persist LRU") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                synchronized (commandsHistory) {
                    commandsHistory.put(result.getId(), result);
                    String json = JsonUtil.toJson(commandsHistory.values());
                    IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
                    node.put("eclipse.commands.history", json);
                    try {
                        node.flush();
                    } catch (Exception e) {
                        CodeUI.getDefault().log(e);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                Object data = result.getData();
                if (quickAccessClazz != null && quickAccessClazz.isInstance(data)) {
                    try {
                        executeMethod.invoke(data);
                    } catch (Exception e) {
                        CodeUI.getDefault().log(e);
                    }
                } else if (data instanceof QuickAccessElementWrapper) {
                    ((QuickAccessElementWrapper) data).execute();
                }
            }
        });
    }

    /**
     * Instantiates the workbench's internal command provider by reflection, trying the class's
     * newer package first and then the older one. Any failure gives null, which turns the command
     * search off.
     */
    private Object getCommandProvider() {
        Bundle bundle = Platform.getBundle("org.eclipse.ui.workbench");
        if (bundle == null) {
            return null;
        }
        Class<?> clazz = null;
        try {
            try {
                clazz = bundle.loadClass("org.eclipse.ui.internal.quickaccess.providers.CommandProvider");
            } catch (ClassNotFoundException e) {
                clazz = bundle.loadClass("org.eclipse.ui.internal.quickaccess.CommandProvider");
            }
            return clazz.getConstructor().newInstance();
        } catch (Exception e) {
            // failed for some reason, won't be supported
            return null;
        }
    }

    /**
     * Reflective view of a provider element: the getters return null when the method is missing or
     * fails, and execute swallows every failure.
     */
    private class QuickAccessElementWrapper {
        private Object element;

        public QuickAccessElementWrapper(Object element) {
            this.element = element;
        }

        public String getId() {
            try {
                Method getId = element.getClass().getMethod("getId");
                return (String) getId.invoke(element);
            } catch (Exception e) {
                return null;
            }
        }

        public String getLabel() {
            try {
                Method getLabel = element.getClass().getMethod("getLabel");
                return (String) getLabel.invoke(element);
            } catch (Exception e) {
                return null;
            }
        }

        public void execute() {
            try {
                Method execute = element.getClass().getMethod("execute");
                execute.invoke(element);
            } catch (Exception e) {
                // execution failures are ignored
            }
        }
    }
}
