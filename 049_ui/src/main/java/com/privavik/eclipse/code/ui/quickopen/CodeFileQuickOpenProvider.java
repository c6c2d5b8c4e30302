/*
 * Lists workspace files whose names match the typed text and opens the chosen one in an editor.
 * doSearch hands non-empty text to a background system job. The job walks the workspace with
 * ResourceProxyVisitor and turns each accepted file into a QuickOpenResult. Each result carries
 * the IFile as data and highlighted label ranges from getMatchPositions. doCommand later reads
 * that IFile back from the result, so it depends on the data that createResult sets.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.model.Highlight;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.preferences.FilterHelper;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class CodeFileQuickOpenProvider extends AbstractCodeQuickOpenProvider {

    /**
     * Collects accepted files into the shared result list while pruning the walk: returning false
     * from visit stops descent below that resource.
     */
    private static class ResourceProxyVisitor implements IResourceProxyVisitor {

        private ResourceFilter resourceFilter;
        private List<IResource> result;

        public ResourceProxyVisitor(List<IResource> result, ResourceFilter resourceFilter) throws CoreException {
            this.result = result;
            this.resourceFilter = resourceFilter;
        }

        /**
         * Derived resources, file or folder, are dropped before any other check. A file is added
         * only when the filter accepts its proxy. Folders named node_modules are skipped along
         * with everything under them. Files return false because they have no children, and every
         * other container returns true so the walk continues.
         */
        @Override
        public boolean visit(IResourceProxy proxy) {
            if (proxy.isDerived())
                return false;
            String name = proxy.getName();
            if (proxy.getType() == IResource.FILE && resourceFilter.matchItem(proxy)) {
                result.add(proxy.requestResource());
            }
            if (proxy.getType() == IResource.FOLDER) {
                if (proxy.isDerived() || "node_modules".equals(name))
                    return false;
            }
            if (proxy.getType() == IResource.FILE) {
                return false;
            } else {
                return true;
            }
        }
    }

    public CodeFileQuickOpenProvider(FilterHelper filterHelper) {
        super("File :: CodeMix", (char) 0, filterHelper);
    }

    /**
     * Expects the result's data to be an IFile, as createResult sets it. Resolves an editor
     * descriptor first, then either reuses an open editor for the file or opens a new one on the
     * active page; without an active page nothing happens.
     */
    @Override
    protected void doCommand(QuickOpenResult result) {
        IFile file = (IFile) result.getData();
        IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
        // No default editor is registered for the file name, so the IDE lookup on the file itself
        // is used. If that fails or is cancelled, the error is logged and nothing is opened.
        if (desc == null) {
            try {
                desc = IDE.getEditorDescriptor(file, true, false);
            } catch (PartInitException | OperationCanceledException e) {
                CodeUI.getDefault().log(e);
                return;
            }
        }

        // An editor already showing this file is activated on its own page instead of opening a
        // second copy.
        IEditorPart existingEditor = CodeUIUtil.getEditorForFile(file);
        if (existingEditor != null) {
            // Ensure we use proper workbench page
            existingEditor.getSite().getPage().activate(existingEditor);
        } else {
            IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
            if (page != null) {
                try {
                    FileEditorInput editorInput = new FileEditorInput(file);
                    page.openEditor(editorInput, desc.getId());
                } catch (PartInitException e) {
                    CodeUI.getDefault().log(e);
                }
            }
        }
    }

    /**
     * Empty or null text completes at once with an empty list. Otherwise a system job, hidden from
     * the progress UI, does the scan and completes the returned future from its own thread.
     */
    @Override
    protected CompletableFuture<List<QuickOpenAction>> doSearch(String text, IWorkbenchWindow windowContext) {
        CompletableFuture<List<QuickOpenAction>> result = new CompletableFuture<>();
        if (text == null || text.isEmpty()) {
            result.complete(Collections.emptyList());
        } else {
            Job job = new Job("Filtering resources") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    filterResources(text, result);
                    return Status.OK_STATUS;
                }

            };
            job.setSystem(true);
            job.schedule();
        }
        return result;
    }

    /**
     * Always completes the future. A failure during the walk is logged and the files found so far
     * are still returned, while any other failure is logged and completes with an empty list.
     */
    private void filterResources(String text, CompletableFuture<List<QuickOpenAction>> result) {
        try {
            List<IResource> resources = new ArrayList<>();
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            String pattern = (text != null && !text.equals("")) ? text : "*";
            ResourceFilter filter = new ResourceFilter(workspace.getRoot(), workspace.getRoot(), false,
                    IResource.FILE, pattern);

            try {
                IResourceProxyVisitor visitor = new ResourceProxyVisitor(resources, filter);
                IResource[] members = filter.getFilterContainer().members();
                // The root proxy is visited first; the root is neither a file nor derived, so
                // visit returns true. Each top-level member that is accessible and has a
                // file-system location is then walked with the same visitor.
                if (visitor.visit(filter.getFilterContainer().createProxy()))
                    for (IResource nextMember : members) {
                        if (nextMember.isAccessible() && nextMember.getLocation() != null) {
                            nextMember.accept(visitor, IResource.NONE);
                        }
                    }
            } catch (Throwable t) {
                CodeUI.getDefault().log(t);
            }

            // A one-element array acts as a counter the lambda can change, giving each result its
            // position in visit order as the index passed to wrapResult.
            int[] i = new int[1];
            List<QuickOpenAction> actions = resources.stream()
                    .map(resource -> wrapResult(createResult(resource, text), text, i[0]++))
                    .collect(Collectors.toList());
            result.complete(actions);
        } catch (Throwable t) {
            CodeUI.getDefault().log(t);
            result.complete(Collections.emptyList());
        }
    }

    /**
     * The file name becomes the label and its absolute file-system path the resource. The
     * description joins the project name, a bullet and the project-relative path, e.g. "app •
     * src/Main.java".
     */
    private QuickOpenResult createResult(IResource resource, String pattern) {
        QuickOpenResult result = new QuickOpenResult();
        result.setData(resource);
        result.setId(String.valueOf(System.currentTimeMillis()));
        result.setResource(resource.getLocation().toFile().getAbsolutePath());
        result.setLabel(resource.getName());

        // Only the last segment of the typed text is matched against the name, so "src/FoB"
        // highlights using "FoB".
        List<Position> positions = getMatchPositions(resource.getName(), new Path(pattern).lastSegment());
        if (!positions.isEmpty()) {
            result.setLabelHighlights(positions.stream()
                    .map(p -> new Highlight(p.getOffset(), p.getOffset() + p.getLength())).collect(Collectors.toList()));
        }

        String decscription = resource.getProject().getName() + ' '
                + "\u2022" + ' ' + resource.getProjectRelativePath().toString();
        result.setDescription(decscription);
        return result;
    }

    /**
     * Returns the ranges of string matched by the typed pattern, as offset and length. Without
     * wildcards the text is split before each capital or digit and joined with '*', so "FoB"
     * becomes "Fo*B*" and the match is case-sensitive. With '?' or '*' present, both sides are
     * lowercased instead. The literal regions between wildcards are then found in order, each
     * after the previous one ends. For "FoB" against "FooBar.java": "Fo" matches at 0 giving
     * (0,2), then "B" at 3 giving (3,1).
     */
    private List<Position> getMatchPositions(String string, String matching) {
        String originalMatching = matching;
        List<Position> positions = new ArrayList<Position>();
        if (matching.length() == 0 || string.length() == 0)
            return positions;
        // A trailing space is dropped; a trailing '<' is removed together with the character
        // before it.
        char lastChar = matching.charAt(matching.length() - 1);
        if (lastChar == ' ')
            matching = matching.substring(0, matching.length() - 1);
        else if (lastChar == '<')
            matching = matching.substring(0, matching.length() - 2);
        if (matching.indexOf('?') == -1 && matching.indexOf('*') == -1) {
            String[] words = matching.split("(?=[A-Z0-9])");
            matching = String.join("*", words) + "*";
        } else {
            // Lowercases, and collapses each doubled backslash into a single one.
            matching = matching.toLowerCase().replaceAll("\\\\\\\\", "\\\\");
            string = string.toLowerCase();
        }
        int startingIndex = 0;
        int currentIndex = 0;
        // Dots are escaped so each region compiles as a regex matching a literal dot. A region
        // that still fails to compile gives no highlights at all.
        String[] regions = matching.replaceAll("\\.", "\\\\.").split("(\\?)|\\*");
        int usedRegions = 0;
        boolean restart = false;
        restart: while (true) {
            for (String region : regions) {
                if (region != null && !region.isEmpty()) {
                    if (region.equals("?")) {
                        ++currentIndex;
                        ++usedRegions;
                        continue;
                    }
                    int startlocation;
                    try {
                        startlocation = indexOf(Pattern.compile(region), string.substring(currentIndex));
                    } catch (PatternSyntaxException e) {
                        return new ArrayList<Position>();
                    }
                    // When a region is not found, matching restarts one character further into the
                    // name with the collected positions discarded. The outer loop repeats only
                    // while that start still lies inside the name.
                    if (startlocation == -1) {
                        ++startingIndex;
                        currentIndex = startingIndex;
                        positions = new ArrayList<>();
                        restart = true;
                        break;
                    } else {
                        // The highlight length counts characters, not escapes: each escaping
                        // backslash is removed and a doubled one counts once, so the region
                        // "\.java" covers 5 characters.
                        int regionIndex = region.replace("\\\\", "1").replace("\\", "").length();
                        currentIndex += startlocation;
                        positions.add(new Position(currentIndex, regionIndex));
                        currentIndex += regionIndex;
                        ++usedRegions;
                        continue;
                    }
                }
                ++usedRegions;
            }
            if (restart && currentIndex < string.length())
                continue restart;
            break;
        }
        // If the counted regions differ from the region total and the name starts with the typed
        // text, ignoring case, the result becomes one highlight over that prefix.
        if (usedRegions != regions.length && string.toLowerCase().startsWith(originalMatching.toLowerCase())) {
            positions = new ArrayList<Position>();
            positions.add(new Position(0, originalMatching.length()));
        }
        return positions;
    }

    /**
     * Offset of the first regex match anywhere in s, or -1 when there is none.
     */
    private int indexOf(Pattern pattern, String s) {
        Matcher matcher = pattern.matcher(s);
        return matcher.find() ? matcher.start() : -1;
    }
}
