/*
 * Keeps one static record of the latest discovery result per handler, so each handler subclass
 * reports the union of tests found by all live handlers instead of only its own. A new report
 * replaces that handler's entry and rebuilds the combined list. The combined list goes to the
 * tests manager and, once the manager has an event service, to remote clients.
 */
package com.privavik.eclipse.codetogether.test;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.ITestEventService;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Base class for test handlers. Shares discovered data among instances.
 *
 */
public abstract class AbstractTestHandler implements ITestHandler {

	/**
	 * Insertion-ordered, so the merged list keeps each handler's tests in the order the handlers
	 * first reported.
	 */
	private static final Map<ITestHandler,TestsDiscovered> discoveredTests = Collections.synchronizedMap( new LinkedHashMap<>() );
	private IBackendConnection connection;
	
	@Override
	public void init( IBackendConnection connection ) {
		this.connection = connection;
	}
	
	@Override
	public void dispose() {
		this.connection = null;
		// No new broadcast follows, so the combined list shrinks only at the next testsDiscovered
		// call.
		discoveredTests.remove( this );
	}
	
	@Override
	public void testsDiscovered( TestsDiscovered discovered ) {
		TestsDiscovered allDiscoveredTests = new TestsDiscovered();
		List<Test> allTests = new ArrayList<>();
		// The put and the merge share one lock so a concurrent report cannot change the map
		// mid-merge; one handler with 3 tests and another with 2 give 5.
		synchronized( discoveredTests ) {
			discoveredTests.put( this, discovered );
			for( TestsDiscovered discoveredTests : discoveredTests.values() ) {
				for( Test test : discoveredTests.allExposedTests ) {
					allTests.add( test );
				}
			}
		}
		allDiscoveredTests.allExposedTests = allTests.stream().toArray( Test[]::new );
		TestsManager.getInstance().testsChanged( allTests );
		getEventService().ifPresent( service -> {
			service.testsDiscovered( allDiscoveredTests );	
		});	
	}

	protected boolean isConnected() {
		if( connection != null ) return true;
		return false;
	}	
	
	protected Optional<ITestEventService> getEventService() {
		return TestsManager.getInstance().getTestEventService();
	}
}
