/*
 * Runs a JavaScript pattern search over the workspace files enclosed by a JSDT search scope and
 * feeds the matches into a JavaSearchResult. run first checks plugin availability, then clears the
 * result and collects candidate files through resolveScope and resolveResources. It then calls
 * ParserHost.search once per file, reporting progress and checking for cancellation.
 * getSearchResult creates the result lazily, and run calls it before searching, so the results
 * field passed to ParserHost.search is set by then. Only a PatternQuerySpecification is searched;
 * any other specification returns OK with a cleared result.
 */
package com.privavik.eclipse.javascript.tern.bridge.search;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.metrics.JSjetMetricsProvider;
import com.privavik.eclipse.javascript.tern.parser.ParserHost;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.wst.jsdt.core.search.IJavaScriptSearchScope;
import org.eclipse.wst.jsdt.internal.core.search.JavaSearchScope;
import org.eclipse.wst.jsdt.internal.ui.search.JavaSearchQuery;
import org.eclipse.wst.jsdt.internal.ui.search.JavaSearchResult;
import org.eclipse.wst.jsdt.ui.search.PatternQuerySpecification;
import org.eclipse.wst.jsdt.ui.search.QuerySpecification;

import tern.ITernProject;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.ScopeContext;

public class JavaScriptSearchQuery extends JavaSearchQuery {

	private JavaSearchResult results;

	private QuerySpecification data;

	public JavaScriptSearchQuery(QuerySpecification data) {
		super(data);
		this.data = data;
	}

	public IStatus run(IProgressMonitor monitor) {
		// When the plugin is unavailable, openDelayedActionDialog gets a value from 10 to 15. If
		// it returns true, the search ends at once with an OK status, and the result is neither
		// cleared nor filled.
		if (!JSPlugin.isAvailable()
				&& LicenseUtil.openDelayedActionDialog(10 + new Random().nextInt(6))) {
			return Status.OK_STATUS;
		}
		JavaSearchResult textResult = (JavaSearchResult) getSearchResult();
		textResult.removeAll();

		IJavaScriptSearchScope scope = data.getScope();

		List<IFile> jsFiles = new ArrayList<>();

		// for now handle only the project scope
		if (scope instanceof JavaSearchScope) {
			// Files are gathered only for a JavaSearchScope; any other scope leaves the list
			// empty, so the loop below searches nothing.
			resolveScope((JavaSearchScope) scope, jsFiles);
		}

		if (data instanceof PatternQuerySpecification) {
			PatternQuerySpecification patternSpec = (PatternQuerySpecification) data;
			// A single file is reported as unknown work; otherwise the total work equals the file
			// count, and each searched file adds one unit.
			monitor.beginTask(MessageFormat.format("Searching for ''{0}''...", patternSpec.getPattern()),
					jsFiles.size() == 1 ? IProgressMonitor.UNKNOWN : jsFiles.size());
			for (IResource jsFile : jsFiles) {
				monitor.subTask(MessageFormat
						.format("Searching in {0}", jsFile.getFullPath().toString()));
				ITernFileContext context = new TernFileContext((IFile) jsFile);
				ParserHost.search(context, patternSpec.getPattern(), patternSpec.getSearchFor(),
						patternSpec.isCaseSensitive(), data.getLimitTo(), results);
				// Cancellation is checked after each file's search, so a file that has started is
				// finished before CANCEL_STATUS is returned.
				if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.worked(1);
			}
			// Metrics are recorded only when the loop completes without cancellation.
			JSjetMetricsProvider
					.record(JSjetMetricsProvider.JSjetAction.SEARCH$INVOKE);
		}

		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchQuery#getSearchResult()
	 */
	public ISearchResult getSearchResult() {
		if (results == null) {
			results = new JavaSearchResult(this);
		}
		return results;
	}

	private void resolveScope(JavaSearchScope scope, final List<IFile> jsFiles) {
		// findMember returns null for paths outside the workspace, and those paths are skipped, as
		// are members whose project has no Tern project.
		IPath[] paths = scope.enclosingProjectsAndJars();
		if (paths.length > 0) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			for (IPath path : paths) {
				IResource res = root.findMember(path);
				if (res != null) {
					ITernProject project = TernResourcesManager.getTernProject(
							res.getProject());
					if (project != null) {
						try {
							// The Tern project is cast to IIDETernProject for its isInScope check.
							// A CoreException from one path is logged, and the remaining paths are
							// still processed.
							resolveResources(res, (IIDETernProject) project, scope, jsFiles);
						} catch (CoreException ce) {
							JSPlugin.getDefault().log(ce);
						}
					}
				}
			}
		}
	}

	private void resolveResources(IResource res, final IIDETernProject project, final JavaSearchScope scope,
			final List<IFile> jsFiles) throws CoreException {
		// One ScopeContext is shared by every isInScope call during this traversal.
		final ScopeContext context = new ScopeContext();
		res.accept(new IResourceProxyVisitor() {

			public boolean visit(IResourceProxy resProxy) throws CoreException {

				// Folders and the project return true so the visitor descends into them; any other
				// resource returns false because it has no members to visit.
				if (resProxy.getType() != IResource.FOLDER
						&& resProxy.getType() != IResource.PROJECT) {
					IResource res;

					// The order of the tests matters: the resource is requested and assigned to
					// res only after the type and scope path tests pass. The file is then added
					// only if the Tern project also places it in scope.
					if (resProxy.getType() == IResource.FILE
							&& scope.encloses(resProxy.requestFullPath().toString())
									&& project.isInScope(res = resProxy.requestResource(), context)) {
						jsFiles.add((IFile) res);
					}
					return false;

				} else {
					return true;
				}

			}
		}, IResource.NONE);
	}
}
