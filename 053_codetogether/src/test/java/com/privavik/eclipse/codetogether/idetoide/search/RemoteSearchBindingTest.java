package com.privavik.eclipse.codetogether.idetoide.search;

import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RemoteSearchBindingTest {

	/**
	 * The remote side may report a search as done before the search call's reply registers the
	 * query as listener.
	 */
	@Test
	public void aSearchDoneBeforeItsListenerRegistersStillReachesTheListener() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		RemoteSearchBinding binding = RemoteSearchBinding.getInstance();

		binding.fireOnDone(7001, null);
		binding.addListener(7001, new RemoteSearchBinding.RemoteSearchListener() {
			@Override
			public void onResult(int searchId, SearchInWorkspaceResult[] result) {
			}

			@Override
			public void onDone(int searchId, String error) {
				done.countDown();
			}
		});

		assertTrue(done.await(5, TimeUnit.SECONDS));
	}
}
