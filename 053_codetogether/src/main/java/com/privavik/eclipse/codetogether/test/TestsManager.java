/*
 * Ties test launches in the IDE to execution ids reported over the backend connection. It loads
 * one handler per installed test framework bundle, forwards lifecycle calls to all of them, and
 * merges their asynchronous answers for exposed tests and latest results. Each matched launch gets
 * a TestsHandle, indexed by launch and by execution id; the id comes from a pending remote request
 * or is generated. When the last launch of a handle ends or is stopped, a delayed job tells the
 * owning handler and drops the id entry.
 */
package com.privavik.eclipse.codetogether.test;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.ITestEventService;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestRunRequest;
import com.privavik.eclipse.codetogether.test.java.junit.JUnitTestHandler;
import com.privavik.eclipse.codetogether.test.java.testng.TestNGTestHandler;
import com.privavik.eclipse.codetogether.utils.RandomString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

public class TestsManager {

	/**
	 * Created lazily by getInstance; the constructor loads handlers, so they exist before any
	 * connect.
	 */
	private static TestsManager instance;
	private IBackendConnection connection;

	/**
	 * Groups the launches of one test execution under its id; an inner class, so cleanup can reach
	 * the manager's maps and handlers.
	 */
	public class TestsHandle {

		public final List<ILaunch> launches = new ArrayList<ILaunch>();
		public final String executionId;
		/**
		 * Set by stop, after which allOthersTerminated answers true at once.
		 */
		boolean terminated = false;
		/**
		 * Set when the cleanup job runs; together with disposeJob it makes dispose take effect at
		 * most once.
		 */
		private boolean finished;
		private Job disposeJob;

		public TestsHandle( String executionId ) {
			this.executionId = executionId;
		}

		public synchronized void dispose() {
			// Already cleaned or a job is pending, so repeated calls from stop and finished
			// schedule nothing more.
			if( finished || disposeJob != null ) return;
			
			disposeJob = new Job( "Cleanup Test execution" ) {
				@Override
				protected IStatus run( IProgressMonitor monitor ) {
					if( finished ) return Status.OK_STATUS;
					finished = true;
					
					// A handle is created holding its first launch, so index 0 exists; the first
					// handler accepting that launch's configuration is told the execution is done.
					ITestHandler testHandler = getHandlerFor( launches.get( 0 ) );
					if(testHandler != null ) testHandler.testsDone( executionId );									
					internalCleanup();
					
					return Status.OK_STATUS;
				}
			};
			disposeJob.setSystem( true );
			// Runs as a hidden system job 500 ms after the request, not immediately.
			disposeJob.schedule( 500 );
		}

		/**
		 * True when every launch except the given one has terminated; with launches A and B,
		 * asking for A while B runs gives false, and with one launch it is always true.
		 */
		public boolean allOthersTerminated( ILaunch launch ) {
			if( terminated )
				return true;
			boolean done = true;
			for( ILaunch next : launches ) {
				done = done && ( launch == next || next.isTerminated() );
			}
			return done;
		}

		private void internalCleanup() {
			// Only the id map is cleaned here. The launches are dropped from this handle, so the
			// handlesByLaunch entries, whose keys are weak, go away with their launch.
			handlesByExecutionID.remove( executionId );
			launches.clear();
		}
	}

	/**
	 * An entry lives until the cleanup job removes it, so presence here means the execution is
	 * still running.
	 */
	private Map<String,TestsHandle> handlesByExecutionID = Collections.synchronizedMap( new HashMap<>() );
	/**
	 * Weak keys let an entry disappear once nothing else holds its launch.
	 */
	private Map<ILaunch,TestsHandle> handlesByLaunch = Collections.synchronizedMap( new WeakHashMap<ILaunch,TestsHandle>() );
	/**
	 * Test id to execution id for runs requested remotely; the first matching launch consumes the
	 * entry.
	 */
	private Map<String,String> remoteTestRequests = Collections.synchronizedMap( new HashMap<>() );
	/**
	 * Copy-on-write, so forEach loops see a stable snapshot while handlers are reloaded; compound
	 * updates also lock the list itself.
	 */
	private final List<ITestHandler> handlers = new CopyOnWriteArrayList<>();
	private FileTestDetector fileTestDetector;
	private Set<Test> allTests = new HashSet<>();
	/**
	 * Empty until the connection's asynchronous lookup completes, and again after disconnect.
	 */
	private ITestEventService eventService;
	
	private TestsManager() {
		loadHandlers();
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public final static synchronized TestsManager getInstance() {
		if( instance == null ) {
			instance = new TestsManager();
		}
		return instance;
	}

	public boolean isTest( ILaunchConfiguration config ) {
		for( ITestHandler next : handlers ) {
			if( next.isTest( config ) )
				return true;
		}
		return false;
	}

	public boolean isTest( ILaunch launch ) {
		return isTest( launch.getLaunchConfiguration() );
	}

	/**
	 * Empty for launches never matched to a test or whose handle was collected.
	 */
	public Optional<String> getExecutionIdFor( ILaunch launch ) {
		TestsHandle testHandle;
		synchronized( handlesByLaunch ) {
			testHandle = handlesByLaunch.get( launch );	
		}
		if( testHandle != null ) {
			return Optional.of( testHandle.executionId );
		}
		return Optional.empty();
	}
	
	public void launchedForRemote( String testID, String executionId ) {
		remoteTestRequests.put( testID, executionId );
	}
	
	public void launched( ILaunch launch ) {
		// A known launch is only relayed to handlers; no new handle or queued event is created.
		if( handlesByLaunch.containsKey( launch ) ) {
			handlers.forEach( next -> next.launched( launch ) );
			return;
		}

		// no handles yet, search for a tests handle based
		// on known tests in this provider
		Test test = null;
		// The first handler that returns a test wins; a launch no handler recognises is ignored
		// entirely.
		for( ITestHandler next : handlers ) {
			test = next.findTestFor( launch, launch.getLaunchConfiguration() );
			if( test != null )
				break;
		}

		if( test != null ) {
			// gets an execution id from a remote launch request
			// otherwise, generate one
			String executionID = remoteTestRequests.remove( test.id );
			if( executionID == null ) {
				// Generated ids are the current time in milliseconds, a hyphen and a RandomString
				// suffix.
				executionID = new StringBuilder( String.valueOf( System.currentTimeMillis() ) )
						.append( "-" ).append( new RandomString( 4 ).nextString() ).toString();
			}
			
			TestsHandle testsHandle = new TestsHandle( executionID );
			testsHandle.launches.add( launch );
			synchronized( handlesByLaunch ) {
				handlesByLaunch.put( launch, testsHandle );
			}
			synchronized( handlesByExecutionID ) {
				handlesByExecutionID.put( testsHandle.executionId, testsHandle );
			}
			String testId = test.id;
			// Remote clients get the queued event, with this single test id, before the handlers
			// hear of the launch.
			getTestEventService().ifPresent( service -> {
				service.testsQueued( testsHandle.executionId, new String[] {
					testId
				} );	
			} );
			
			handlers.forEach( next -> next.launched( launch ) );
		}
	}

	public boolean isExecutionRunning( String executionId ) {
		synchronized( handlesByExecutionID ) {
			return handlesByExecutionID.containsKey( executionId );	
		}
	}
	
	/**
	 * Terminates every process of every launch under the id, logging and skipping failures, then
	 * marks the handle terminated and schedules cleanup; unknown ids are ignored.
	 */
	public void stop( String executionId ) {
		TestsHandle testHandle;
		synchronized( handlesByExecutionID ) {
			testHandle = handlesByExecutionID.get( executionId );
		}
		if( testHandle != null ) {
			for( ILaunch next : testHandle.launches ) {
				for( IProcess nextProcess : next.getProcesses() ) {
					try {
						nextProcess.terminate();
					} catch( Exception e ) {
						CodeTogetherCore.log( e );
					}
				}
			}
			testHandle.terminated = true;
			testHandle.dispose();
		}
	}

	public void finished( ILaunch launch ) {
		TestsHandle testHandle;
		synchronized( handlesByLaunch ) {
			testHandle = handlesByLaunch.get( launch );	
		}
		// Handlers hear of the finish only for launches that still have a handle.
		if( handlesByLaunch.containsKey( launch ) ) {
			handlers.forEach( next -> next.finished( launch ) );
		}

		if( testHandle != null ) {
			// Cleanup is scheduled only when no other launch of the handle is still running.
			if( testHandle.allOthersTerminated( launch ) ) {
				testHandle.dispose();
			}
		}
	}

	/**
	 * Links a console id to the launch's execution remotely; nothing is sent for unknown launches
	 * or without an event service.
	 */
	public void bindExecutionFor( ILaunch launch, String consoleId ) {
		Optional<String> execution = getExecutionIdFor( launch );		
		if( execution.isPresent() ) {
			getTestEventService().ifPresent( service -> {
				service.testsConsole( execution.get(), consoleId );	
			} );	
		}
	}

	public Optional<ITestEventService> getTestEventService() {
		if( eventService != null ) {
			return Optional.of( eventService );
		}
		return Optional.empty();
	}
	
	/**
	 * Handlers are initialised before the detector that feeds them; the event service arrives
	 * later, and until then events are skipped through the empty Optional.
	 */
	public void connect( IBackendConnection connection ) {
		this.connection = connection;
		registerHandlers( connection );
		fileTestDetector = new FileTestDetector( handlers );
		fileTestDetector.init( connection );
		this.connection.getService( ITestEventService.class ).thenAccept( service -> {
			eventService = service;
		});
	}

	/**
	 * Handlers are replaced by fresh, uninitialised instances that a later connect can init;
	 * fileTestDetector is used without a null check, so connect must have run first.
	 */
	public void disconnect() {
		this.connection = null;
		unregisterHandlers();
		fileTestDetector.dispose();
		eventService = null;
	}
	
	public void cancelTestsRun( String invocationId ) {
		handlers.forEach( handler -> handler.cancelTestsRun( invocationId ) );
	}
	
	/**
	 * For each saved launch configuration a handler accepts, collects the id of the test it maps
	 * to with no launch; per-configuration errors are logged and skipped, and failing to read the
	 * configurations yields an empty array.
	 */
	public CompletableFuture<String[]> getLaunchTestIDs() {
		List<String> testIDs = new ArrayList<>();
		try {
			ILaunchConfiguration[] launchCfgs = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurations();
			for( ILaunchConfiguration config : launchCfgs ) {
				try {
					for( ITestHandler handler : handlers ) {
						if( handler.isTest( config ) ) {
							Test test = handler.findTestFor( null, config );
							if(test != null) testIDs.add( test.id );
						}
					}
				} catch( Exception e ) {
					CodeTogetherCore.log( e );
				}
			}
		} catch( Exception e ) {}
		return CompletableFuture.completedFuture( testIDs.toArray( new String[testIDs.size()] ) );
	}
	
	public CompletableFuture<Test[]> getExposedTests() {
		List<Test> allExposedTests = Collections.synchronizedList( new ArrayList<>() );
		CompletableFuture<Test[]> resultFuture = new CompletableFuture<Test[]>();
		List<CompletableFuture<Test[]>> allHandlers = new ArrayList<CompletableFuture<Test[]>>();
		handlers.forEach( handler -> allHandlers.add( handler.getExposedTests() ) );
		List<CompletableFuture<Void>> collected = new ArrayList<>();
		// exceptionally turns a failed handler future into null, so allOf still completes and only
		// the successful handlers' tests are merged; handlers answering 2 and 3 tests give 5.
		allHandlers.forEach( handlerFuture -> collected.add( handlerFuture.thenAccept( tests -> allExposedTests.addAll( Arrays.asList( tests ) ) ).exceptionally( e -> null ) ) );
		CompletableFuture<Void> allTestsFuture =  CompletableFuture.allOf( collected.toArray( new CompletableFuture[collected.size()] ) );
		// Completes on the common pool after every handler answers; the returned future stays
		// pending while any handler future is incomplete.
		allTestsFuture.thenRunAsync( () -> resultFuture.complete( allExposedTests.stream().toArray( Test[]::new ) ) );
		
		return resultFuture;
	}

	public CompletableFuture<TestResults> getLatestResults() {
		List<TestResults> allTestResults = Collections.synchronizedList( new ArrayList<>() );
		CompletableFuture<TestResults> resultFuture = new CompletableFuture<TestResults>();
		List<CompletableFuture<TestResults>> allHandlers = new ArrayList<CompletableFuture<TestResults>>();
		handlers.forEach( handler -> allHandlers.add( handler.getLatestResults() ) );
		List<CompletableFuture<Void>> collected = new ArrayList<>();
		allHandlers.forEach( handlerFuture -> collected.add( handlerFuture.thenAccept( testResults -> allTestResults.add( testResults ) ).exceptionally( e -> null ) ) );
		CompletableFuture<Void> allTestsFuture =  CompletableFuture.allOf( collected.toArray( new CompletableFuture[collected.size()] ) );
		// Picks the first collected result with an execution id and a non-empty results array; the
		// order follows handler completion, not handler registration.
		allTestsFuture.thenRunAsync( () -> {
			if( !allTestResults.isEmpty() ) {
				for( TestResults testResults : allTestResults ) {
					if( testResults.executionId != null ) {
						if( testResults.results != null && testResults.results.length > 0 ) {
							resultFuture.complete( testResults );
							return;
						}
					}
				}
			}
			// no usable results, complete so callers do not wait forever
			resultFuture.complete( null );
		} );
		return resultFuture;
	}
	
	public void runTests( TestRunRequest request ) {
		handlers.forEach( handler -> handler.runTests( request ) );
	}

	private void registerHandlers( IBackendConnection connection ) {
		synchronized( handlers ) {
			handlers.forEach( handler -> handler.init( connection ) );
		}
	}
	
	private void unregisterHandlers() {
		synchronized( handlers ) {
			List<ITestHandler> oldHandlers = new ArrayList<>( handlers );
			// Reloaded before the old ones are removed, so no one sees an empty handler list in between.
			loadHandlers();
			handlers.removeAll( oldHandlers );
			oldHandlers.forEach( handler -> handler.dispose() );
		}
	}
	
	private void loadHandlers() {
		synchronized( handlers ) {
			// A handler is added only if its framework bundle is installed; with neither,
			// forwarding does nothing and the merging methods complete with an empty array or
			// null.
			if( Platform.getBundle( "org.eclipse.jdt.junit.core" ) != null ) {
				handlers.add( new JUnitTestHandler() );
			}
			if( Platform.getBundle( "org.testng.eclipse" ) != null ) {
				handlers.add( new TestNGTestHandler() );
			}
		}
	}
	
	/**
	 * First handler accepting the launch's configuration, or null when none does.
	 */
	private ITestHandler getHandlerFor( ILaunch launch ) {
		for( ITestHandler next : handlers ) {
			if( next.isTest( launch.getLaunchConfiguration() ) ) {
				return next;
			}
		}
		return null;
	}
	
	public void testsChanged( List<Test> allTests ) {
		synchronized( this.allTests ) {
			this.allTests.clear();
			this.allTests.addAll( allTests );	
		}
	}
	
	/**
	 * Returns handles whose first launch has a configuration type identifier equal to launchId;
	 * emptied handles are skipped and lookup errors are logged per handle.
	 */
	public List<TestsHandle> getHandlesFor( String launchId ) {
		List<TestsHandle> result = new ArrayList<>();
		Collection<TestsHandle> availableHandles;
		synchronized( handlesByExecutionID ) {
			availableHandles = new ArrayList<>( handlesByExecutionID.values() );	
		}
		for( TestsHandle next : availableHandles ) {
			if( next.launches.isEmpty() ) continue;
			try {
				String id = next.launches.iterator().next().getLaunchConfiguration().getType().getIdentifier();
				if( launchId.equals( id ) ) result.add( next );
			} catch( Exception e ) {
				CodeTogetherCore.log( e );
			}
		}
		return result;
	}
	
}
