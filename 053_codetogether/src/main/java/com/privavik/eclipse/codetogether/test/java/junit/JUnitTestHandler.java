/*
 * Connects Eclipse JDT JUnit runs to a backend connection. On init it registers a JUnit run
 * listener and scans existing sessions, and the listener forwards session and test-case events to
 * a detector that tracks the known tests and their latest results. Backend requests to run or
 * cancel tests go to the launcher, and queries for tests or results are answered from the
 * detector; all four act only while connected, otherwise they do nothing or answer with an empty
 * array or null. The package-private tests* methods push progress to the event service when one is
 * present. When a JUnit launch finishes, the matching TestsManager handle is disposed once all of
 * its other launches have terminated.
 */
package com.privavik.eclipse.codetogether.test.java.junit;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestRunRequest;
import com.privavik.eclipse.codetogether.test.AbstractTestHandler;
import com.privavik.eclipse.codetogether.test.FileTestDetector;
import com.privavik.eclipse.codetogether.test.TestsManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.junit.JUnitCore;
import org.eclipse.jdt.junit.TestRunListener;
import org.eclipse.jdt.junit.model.ITestCaseElement;
import org.eclipse.jdt.junit.model.ITestRunSession;

/**
 * Main entry point for JUnit tests handling.
 * 
 */
public class JUnitTestHandler extends AbstractTestHandler
{
	private final RunListener runListener;
	private final JUnitTestDetector testDetector;
	private final JUnitTestLauncher testLauncher;

	/**
	 * Forwards each JUnit event to the detector; the flag passed to detectFromSession is true at
	 * session start and false at session end.
	 */
	private final class RunListener extends TestRunListener
	{
		@Override
		public void sessionStarted( ITestRunSession session )
		{
			testDetector.detectFromSession( session, true );
		}

		@Override
		public void testCaseStarted( ITestCaseElement testCaseElement )
		{
			testDetector.detectStartedTest( testCaseElement );
		}

		@Override
		public void testCaseFinished( ITestCaseElement testCaseElement )
		{
			testDetector.detectFinishedTest( testCaseElement );
		}

		@Override
		public void sessionFinished( ITestRunSession session )
		{
			testDetector.detectFromSession( session, false );
		}
	}

	public JUnitTestHandler()
	{

		// The detector and the launcher share this one factory, and both receive this handler so
		// they can call back into it.
		JUnitTestFactory testFactory = new JUnitTestFactory();

		testDetector = new JUnitTestDetector( this, testFactory );
		testLauncher = new JUnitTestLauncher( testFactory, this );
		runListener = new RunListener();
	}

	@Override
	public void init( IBackendConnection connection )
	{
		super.init( connection );

		// dispose removes this same listener instance, which is why it is held in a final field.
		JUnitCore.addTestRunListener( runListener );
		testDetector.detectFromSessions();
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// Launcher cleanup runs after the base class dispose and before the listener is removed.
		testLauncher.cleanup();
		JUnitCore.removeTestRunListener( runListener );
	}

	@Override
	public void runTests( TestRunRequest testsToRun )
	{
		if( isConnected() )
		{
			testLauncher.launch( this, testsToRun );
		}
	}

	@Override
	public void cancelTestsRun( String invocationId )
	{
		if( isConnected() )
		{
			testLauncher.cancel( invocationId );
		}
	}

	@Override
	public CompletableFuture<Test[]> getExposedTests()
	{
		if( isConnected() )
		{
			// The future is already complete; the detector's tests are read synchronously on the
			// caller's thread.
			return CompletableFuture.completedFuture( testDetector.getAllTests() );
		}
		return CompletableFuture.completedFuture( new Test[ 0 ] );
	}

	@Override
	public CompletableFuture<TestResults> getLatestResults()
	{
		if( isConnected() )
		{
			return CompletableFuture.completedFuture( testDetector.getLatestResults() );
		}
		// When disconnected, results are null, unlike getExposedTests, which returns an empty
		// array.
		return CompletableFuture.completedFuture( null );
	}

	@Override
	public void detectTests( IFile file, FileTestDetector.EventKind eventKind )
	{
		testDetector.detectFromFile( file, eventKind );
	}

	void testsQueued( String executionId, String[] testIds )
	{
		// Does nothing when no event service is present.
		getEventService().ifPresent( service -> service.testsQueued( executionId, testIds ) );
	}

	void testsStarted( String executionId, String[] testIds )
	{
		getEventService().ifPresent( service -> service.testsStarted( executionId, testIds ) );
	}

	void testsFinished( TestResults testResults )
	{
		getEventService().ifPresent( service -> service.testsResults( testResults ) );
	}

	void testsSessionDone( TestResults testResults )
	{
		// Sends the same testsResults event as testsFinished.
		getEventService().ifPresent( service -> service.testsResults( testResults ) );
	}

	@Override
	public void testsDone( String executionId )
	{
		// Unlike the request methods, this is not guarded by isConnected.
		testDetector.detectSessionEnd( executionId );
	}

	@Override
	public boolean isTest( ILaunchConfiguration config )
	{
		try
		{
			// Any exception while reading the configuration type counts as "not a test"; it is
			// logged only when network tracing is on.
			String id = config.getType().getIdentifier();
			return "org.eclipse.jdt.junit.launchconfig".equals( id );
		}
		catch( Exception e )
		{
			if( CodeTogetherCore.isNetworkTracing() )
			{
				CodeTogetherCore.log( e );
			}
		}
		return false;
	}

	@Override
	public Test findTestFor( ILaunch launch, ILaunchConfiguration config )
	{
		IJavaElement javaElement = testLauncher.findJavaElement( config );
		if( javaElement != null )
		{
			// Test ids are "junit:" followed by the JDT handle identifier, the same prefix the
			// launcher's canHandle accepts.
			String targetTestId = "junit:" + javaElement.getHandleIdentifier();

			for( Test next : testDetector.getAllTests() )
			{
				if( next.id.equals( targetTestId ) )
				{
					return next;
				}
			}

			// If the test is not yet known, its file is re-detected synchronously as CHANGED and
			// the search repeated; a resource that is not a file gives null.
			IResource resource = javaElement.getResource();
			if( resource instanceof IFile )
			{
				testDetector.detectFromFileSync( (IFile) resource, FileTestDetector.EventKind.CHANGED );

				for( Test next : testDetector.getAllTests() )
				{
					if( next.id.equals( targetTestId ) )
					{
						return next;
					}
				}

				return null;
			}
		}
		return null;
	}

	@Override
	public void launched( ILaunch launch )
	{
	}

	@Override
	public void finished( ILaunch launch )
	{
		try
		{
			ILaunchConfiguration config = launch.getLaunchConfiguration();
			Test test = findTestFor( launch, config );
			if( test != null )
			{
				// Handles are looked up by launch configuration type id; a missing or empty list
				// ends the method quietly.
				List<TestsManager.TestsHandle> handles = TestsManager.getInstance().getHandlesFor( config.getType().getIdentifier() );
				if( handles == null || handles.isEmpty() ) return;
				TestsManager.TestsHandle targetHandle = null;
				for( TestsManager.TestsHandle next : handles )
				{
					// If several handles hold this launch, the last one in the list is used.
					if( next.launches.contains( launch ) )
					{
						targetHandle = next;
					}
				}

				if( targetHandle != null )
				{
					// The finishing launch is skipped by identity, so only the others decide: for
					// launches {A, B} where A finishes and B is terminated, the handle is
					// disposed.
					boolean allOtherTerminated = true;
					for( ILaunch next : targetHandle.launches )
					{
						if( next == launch ) continue;

						allOtherTerminated &= next.isTerminated();
					}

					if( allOtherTerminated )
					{
						targetHandle.dispose();
					}
				}
			}
		}
		catch( Exception e )
		{
			// Here every exception is logged, unlike isTest and findJavaElement, which log only
			// when tracing.
			CodeTogetherCore.log( e );
		}
	}
}
