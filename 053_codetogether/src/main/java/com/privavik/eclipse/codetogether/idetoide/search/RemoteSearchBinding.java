/*
 * Routes search results and completion notices, keyed by search id, to registered listeners, and
 * buffers whatever arrives before a listener exists. A search id is only known once the server
 * replies, so results and the done signal can reach fireOnResult or fireOnDone before addListener
 * runs. addListener then replays the buffered data on the worker pool. The maps are synchronized,
 * and addListener, fireOnResult and the locked part of fireOnDone all lock the singleton, so a
 * listener cannot appear between checking for it and queueing.
 */
package com.privavik.eclipse.codetogether.idetoide.search;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceResult;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteSearchBinding {

	private static final RemoteSearchBinding INSTANCE = new RemoteSearchBinding();
	
	public static RemoteSearchBinding getInstance() {
		return INSTANCE;
	}
	
	private RemoteSearchBinding() {
	}
	
	private Map<Integer, RemoteSearchListener> listenerByID = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Results that arrived with no listener, appended in arrival order per id and drained once by
	 * addListener.
	 */
	private Map<Integer, List<SearchInWorkspaceResult>> queuedToNotify = Collections.synchronizedMap(new HashMap<>()); 
	/**
	 * Completion seen before any listener existed; the stored error may be null for a search that
	 * ended without error.
	 */
	private Map<Integer, String> doneBeforeListener = Collections.synchronizedMap(new HashMap<>());

	public synchronized void addListener(int searchId, RemoteSearchListener listener) {
		listenerByID.put(searchId, listener);
		
		final List<SearchInWorkspaceResult> toNotify = queuedToNotify.remove(searchId);
		// containsKey is read before remove because null is a valid stored error, so remove's
		// return value alone cannot tell "done with no error" from "not done".
		final boolean done = doneBeforeListener.containsKey(searchId);
		final String doneError = doneBeforeListener.remove(searchId);
		// A finished search gets no more callbacks, so its listener is dropped at once.
		if (done) {
			listenerByID.remove(searchId);
		}
		
		if (toNotify != null || done) {
			// Replay runs on the worker pool, outside this lock, with results delivered before
			// done; each call logs its own failure, so a failing onResult does not stop onDone.
			RpcWorkerPool.getInstance().add(() -> {
				if (toNotify != null) {
					try {
						listener.onResult(searchId, 
							toNotify.toArray(new SearchInWorkspaceResult[toNotify.size()]));
					} catch (Exception e) {
						CodeTogetherCore.log(e);
					}
				}
				if (done) {
					try {
						listener.onDone(searchId, doneError);
					} catch (Exception e) {
						CodeTogetherCore.log(e);
					}
				}
			});
		}
	}

	public void removeListener(int searchId) {
		listenerByID.remove(searchId);
	}

	public synchronized void fireOnResult(int searchId, SearchInWorkspaceResult[] result, String encrypted,
			IClBackendConnection connection) {
		if (encrypted != null) {
			// An encrypted payload replaces the plain array with the decrypted JSON array.
			String results = connection.decrypt(encrypted, false);
			result = JsonUtil.fromJson(results, SearchInWorkspaceResult[].class);
		}

		RemoteSearchListener listener = listenerByID.get(searchId);
		if (listener != null) {
			try {
				listener.onResult(searchId, result);
			} catch (Exception e) {
				CodeTogetherCore.log(e);				
			}
		} else {
			// With no listener yet, results for the same id accumulate in one list, e.g. two
			// batches of 3 and 2 give a queued list of 5.
			List<SearchInWorkspaceResult> toNotify = queuedToNotify.get(searchId);
			if (toNotify == null) {
				toNotify = new ArrayList<>();
				queuedToNotify.put(searchId, toNotify);
			}
			toNotify.addAll(Arrays.asList(result));
		}
	}

	public void fireOnDone(int searchId, String error) {	
		RemoteSearchListener listener;
		synchronized (this) {
			// Removing under the lock means the listener gets onDone once, or the error is stored
			// for addListener; onDone itself runs outside the lock.
			listener = listenerByID.remove(searchId);
			if (listener == null) {
				doneBeforeListener.put(searchId, error);
			}
		}
		if (listener != null) {
			listener.onDone(searchId, error);
		}
	}

	public static interface RemoteSearchListener {
		void onResult(int searchId, SearchInWorkspaceResult[] result);
		
		void onDone(int searchId, String error);
	}
}
