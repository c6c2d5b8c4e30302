/*
 * Runs a text search on the remote workspace through the first active session's backend
 * connection, and feeds the returned matches into an Eclipse file search result. run cancels any
 * earlier remote search of this query and looks up the connection. When no roots were given, it
 * uses the folders directly under the connection project. It then sends the encrypted search text,
 * and the id in the server's reply is what the query registers under with RemoteSearchBinding.
 * Results arrive later through onResult, which turns each file's matches into RemoteSearchMatch
 * entries. The connection and queryID fields are shared between run and these asynchronous
 * callbacks.
 */
package com.privavik.eclipse.codetogether.idetoide.search;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceOptions;
import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceResult;
import com.privavik.eclipse.codetogether.apis.structs.SearchMatch;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClSearchInWorkspaceServer;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.internal.ui.text.FileSearchQuery;
import org.eclipse.search.internal.ui.text.LineElement;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;

public class RemoteSearchQuery extends FileSearchQuery implements RemoteSearchBinding.RemoteSearchListener {

	/**
	 * Source of local ids for run, shared by all instances; each id is replaced by the server's id
	 * once the search call completes.
	 */
	private static int nextQueryID = 1;
	
	private RemoteSearchResult result;
	private String what;
	private String[] rootUris;
	private SearchInWorkspaceOptions options;
	private int queryID;
	private IClBackendConnection connection;

	public RemoteSearchQuery(String what, String[] rootUris, SearchInWorkspaceOptions options) {
		// The base query gets an empty search text and a null scope; the regex and case flags come
		// from options and are false when options is null.
		super("", options != null ? options.useRegExp : false, options != null ? options.matchCase : false, null);
		this.what = what;
		this.rootUris = rootUris;
		this.options = options;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
		
		// A rerun first asks the server to cancel the previous search and detaches its listener,
		// so results from the old id are not added to the cleared result.
		if (connection != null && queryID > 0) {
			final int previousQueryID = queryID;
			connection.getService(IClSearchInWorkspaceServer.class).thenAccept(service -> {
				service.cancel(previousQueryID);
			});
			RemoteSearchBinding.getInstance().removeListener(queryID);
			connection = null;
			queryID = -1;
		}
		
		Optional<IClBackendConnection> connectionLookup = connection();
		if (!connectionLookup.isPresent()) {
			// With no active session, the run is reported as cancelled rather than as an error
			// status.
			throw new OperationCanceledException("Connection not available");
		}

		// The fresh positive id lets the rerun check above fire even before the server's id has
		// arrived.
		queryID = nextQueryID++;
		
		AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
		// Clearing happens only after a connection is found, so a failed lookup leaves the
		// previous matches shown.
		textResult.removeAll();

		connection = connectionLookup.get();
		
		if (rootUris == null || rootUris.length == 0) {
			List<String> uris = new ArrayList<>(1);
			try {
				// Depth-one visit: returning true for the project lets its children be visited,
				// and false stops descent. A project holding folders a and b and a file c yields
				// the URIs of a and b only.
				connection.getConnectionProject().accept(visit -> {
					if (visit instanceof IProject) {
						return true;
					}
					if (visit instanceof IContainer && visit.getParent() instanceof IProject) {
						uris.add(connection.toURI(visit));
					}							
					return false;
				}, IResource.DEPTH_ONE, false);
				
			} catch (CoreException e) {
				CodeTogetherCore.log(e);
			}
			rootUris = uris.toArray(new String[uris.size()]);
		}
		
		connection.getService(IClSearchInWorkspaceServer.class).thenAccept(service -> {
			// The lambda's queryID is the server-assigned id and overwrites the field. Results
			// that came before registration are queued by the binding and replayed by addListener.
			service.search(connection.encrypt(what, false), rootUris, options).thenAccept(queryID -> {
				this.queryID = queryID;
				RemoteSearchBinding.getInstance().addListener(queryID, this);
			});
		});

		return Status.OK_STATUS;
	}

	@Override
	public void onResult(int searchId, SearchInWorkspaceResult[] result) {
		// ignore results while no connection is set
		if (connection == null) {
			return;
		}

		AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
		// Capacity is only a guess of two matches per file; the list grows as needed.
		List<Match> matches = new ArrayList<>(result.length * 2);
		for (SearchInWorkspaceResult next : result) {
			toMatches(next, matches);
		}
		textResult.addMatches(matches.toArray(new Match[matches.size()]));
	}

	@Override
	public void onDone(int searchId, String error) {
	}

	private void toMatches(SearchInWorkspaceResult location, List<Match> matches) {
		// The file URI is mapped into the local workspace and cast to IFile below. Matches whose
		// lineText is not a String are skipped.
		IResource resource = connection.toFile(location.fileUri);

		for (SearchMatch next : location.matches) {
			if (next.lineText instanceof String) {
				LineElement lineEntry = new LineElement(resource, next.line, next.character, (String) next.lineText);
				matches.add(new RemoteSearchMatch((IFile) resource, lineEntry, next.line, next.character, next.length));
			}							
		}
	}

	public ISearchResult getSearchResult() {
		// Created lazily once and reused, so run and onResult fill the same result object.
		if (result == null)
			result = new RemoteSearchResult(this);
		return result;
	}

	public String getLabel() {
		return "Remote File Search";
	}

	/**
	 * For the text foo and 3 matches this gives 'foo' - 3 matches in remote system; 0 and 1 get
	 * their own wording.
	 */
	public String getResultLabel(int nMatches) {
		if (nMatches == 0) {
			return new StringBuilder("'").append(what).append("' - no matches in remote system").toString();
		} else if (nMatches == 1) {
			return new StringBuilder("'").append(what).append("' - 1 match in remote system").toString();
		} else {
			return new StringBuilder("'").append(what).append("' - ").append(nMatches).append(" matches in remote system").toString();
		}
	}

	public boolean isFileNameSearch() {
		return false;
	}
	
	private Optional<IClBackendConnection> connection() {
		Collection<ClIDEClientService> sessions = ClIDEClientService.getAllActiveSessions();
		if (sessions.isEmpty()) {
			return Optional.empty();
		}

		// When several sessions are active, the first one from the collection's iterator is used.
		return Optional.of(sessions.iterator().next().getConnection());
	}
}
