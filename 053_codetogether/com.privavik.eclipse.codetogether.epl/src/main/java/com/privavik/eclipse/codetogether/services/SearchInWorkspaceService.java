package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.ISearchInWorkspaceClient;
import com.privavik.eclipse.codetogether.apis.ISearchInWorkspaceServer;
import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceOptions;
import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceResult;
import com.privavik.eclipse.codetogether.apis.structs.SearchMatch;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.utils.IgnoreController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;

/**
 * Text search over the workspace for a session's participants (Services.search_in_workspace,
 * loaded by class name from this bundle). Each search runs as a job under the caller's id and
 * reports its matches to ISearchInWorkspaceClient in batches, then onDone; cancel stops the job.
 */
public class SearchInWorkspaceService implements ISearchInWorkspaceServer {

	private static final int BATCH = 100;

	protected IBackendConnection connection;

	private final Map<Integer, Job> running = new ConcurrentHashMap<>();

	@Override
	public void init(IBackendConnection connection) {
		this.connection = connection;
	}

	@Override
	public void dispose() {
		running.values().forEach(Job::cancel);
	}

	/**
	 * fileNames are the root URIs to search (the workspace when none); lines and characters are
	 * 1-based. In end-to-end sessions the query comes encrypted and each batch goes out encrypted
	 * in the last argument, as the joining side reads it.
	 */
	@Override
	public void search(String query, String[] fileNames, int searchId, SearchInWorkspaceOptions searchOptions) {
		SearchInWorkspaceOptions options = searchOptions != null ? searchOptions : new SearchInWorkspaceOptions();
		String what = connection.isEndToEnd() ? connection.decrypt(query, false) : query;
		String regex = options.useRegExp ? what : Pattern.quote(what);
		if (options.matchWholeWord) {
			regex = "(?<!\\w)(?:" + regex + ")(?!\\w)";
		}
		Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE | (options.matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));

		List<IResource> roots = new ArrayList<>();
		for (String next : fileNames != null ? fileNames : new String[0]) {
			roots.add(EclipseFileSystem.toResource(next));
		}
		if (roots.isEmpty()) {
			roots.add(ResourcesPlugin.getWorkspace().getRoot());
		}
		Scope scope = new Scope(roots, fileNames, options);
		Job job = Job.create("Search in workspace", monitor -> {
			Requestor requestor = new Requestor(searchId, scope, options.maxResults, monitor);
			IStatus status = TextSearchEngine.createDefault().search(scope, requestor, pattern, monitor);
			// A search that cancel removed sends no more results.
			if (running.remove(searchId) != null) {
				requestor.send();
			}
			connection.getService(ISearchInWorkspaceClient.class).thenAccept(client -> {
				client.onDone(searchId, status.getSeverity() == IStatus.ERROR ? status.getMessage() : null);
			});
		});
		job.setSystem(true);
		running.put(searchId, job);
		job.schedule();
	}

	@Override
	public void cancel(int searchId) {
		Job job = running.remove(searchId);
		if (job != null) {
			job.cancel();
		}
	}

	/**
	 * The files below the roots that pass the include and exclude globs (matched below their root),
	 * the size limit, and are not ignored; derived resources only with includeIgnored.
	 */
	private static class Scope extends TextSearchScope {
		private final IResource[] roots;
		private final String[] rootUris;
		private final SearchInWorkspaceOptions options;
		private final long maxFileSize;

		Scope(List<IResource> roots, String[] rootUris, SearchInWorkspaceOptions options) {
			this.roots = roots.toArray(new IResource[roots.size()]);
			this.rootUris = rootUris;
			this.options = options;
			this.maxFileSize = size(options.maxFileSize);
		}

		@Override
		public IResource[] getRoots() {
			return roots;
		}

		@Override
		public boolean contains(IResourceProxy proxy) {
			if (proxy.isDerived() && !options.includeIgnored) {
				return false;
			}
			IResource resource = proxy.requestResource();
			if (!(resource instanceof IFile)) {
				return resource instanceof IContainer;
			}
			if (IgnoreController.getInstance().isIgnored(resource)) {
				return false;
			}
			IPath location = resource.getLocation();
			if (maxFileSize > 0 && location != null && location.toFile().length() > maxFileSize) {
				return false;
			}
			for (IResource root : roots) {
				if (root.getFullPath().isPrefixOf(proxy.requestFullPath())) {
					String path = proxy.requestFullPath().makeRelativeTo(root.getFullPath()).toPortableString();
					return EclipseFileSearchService.matches(options.include, path, true) && !EclipseFileSearchService.matches(options.exclude, path, false);
				}
			}
			return false;
		}

		String rootOf(IFile file) {
			for (int i = 0; rootUris != null && i < rootUris.length; i++) {
				if (roots[i].getFullPath().isPrefixOf(file.getFullPath())) {
					return rootUris[i];
				}
			}
			return null;
		}

		/** "20M" and the like: a number with an optional K, M or G. */
		private static long size(String text) {
			if (text == null || !text.trim().matches("(?i)\\d+\\s*[KMG]?B?")) {
				return 0;
			}
			String t = text.trim().toUpperCase().replace("B", "");
			char unit = t.charAt(t.length() - 1);
			int shift = unit == 'K' ? 10 : unit == 'M' ? 20 : unit == 'G' ? 30 : 0;
			return Long.parseLong((shift > 0 ? t.substring(0, t.length() - 1) : t).trim()) << shift;
		}
	}

	/**
	 * Gathers the matches of each file into one result and sends the results in batches. At
	 * maxResults matches it stops the search.
	 */
	private class Requestor extends TextSearchRequestor {
		private final int searchId;
		private final Scope scope;
		private final int maxResults;
		private final IProgressMonitor monitor;
		private final List<SearchInWorkspaceResult> pending = new ArrayList<>();
		private List<SearchMatch> matches = new ArrayList<>();
		private IFile file;
		private int count;
		/** The line (1-based) that starts at lineStart; lines are counted up to scanned. */
		private int line;
		private int lineStart;
		private int scanned;

		Requestor(int searchId, Scope scope, int maxResults, IProgressMonitor monitor) {
			this.searchId = searchId;
			this.scope = scope;
			this.maxResults = maxResults;
			this.monitor = monitor;
		}

		@Override
		public boolean acceptPatternMatch(TextSearchMatchAccess access) {
			if (!access.getFile().equals(file)) {
				flushMatches(file);
				file = access.getFile();
				line = 1;
				lineStart = 0;
				scanned = 0;
			}
			int offset = access.getMatchOffset();
			for (; scanned < offset; scanned++) {
				if (access.getFileContentChar(scanned) == '\n') {
					line++;
					lineStart = scanned + 1;
				}
			}
			int end = offset;
			while (end < access.getFileContentLength() && access.getFileContentChar(end) != '\n' && access.getFileContentChar(end) != '\r') {
				end++;
			}
			SearchMatch match = new SearchMatch();
			match.line = line;
			match.character = offset - lineStart + 1;
			match.length = access.getMatchLength();
			match.lineText = access.getFileContent(lineStart, end - lineStart);
			matches.add(match);
			if (maxResults > 0 && ++count >= maxResults) {
				monitor.setCanceled(true);
				return false;
			}
			return true;
		}

		@Override
		public void flushMatches(IFile done) {
			if (done == null || !done.equals(file) || matches.isEmpty()) {
				return;
			}
			SearchInWorkspaceResult result = new SearchInWorkspaceResult();
			result.root = scope.rootOf(file);
			result.fileUri = EclipseFileSystem.toURI(file);
			result.matches = matches.toArray(new SearchMatch[matches.size()]);
			matches = new ArrayList<>();
			pending.add(result);
			if (pending.size() >= BATCH) {
				send();
			}
		}

		void send() {
			flushMatches(file);
			if (pending.isEmpty()) {
				return;
			}
			SearchInWorkspaceResult[] batch = pending.toArray(new SearchInWorkspaceResult[pending.size()]);
			pending.clear();
			connection.getService(ISearchInWorkspaceClient.class).thenAccept(client -> {
				if (connection.isEndToEnd()) {
					client.onResult(searchId, new SearchInWorkspaceResult[0], connection.encrypt(JsonUtil.toJson(batch), false));
				} else {
					client.onResult(searchId, batch, null);
				}
			});
		}
	}
}
