package com.privavik.eclipse.codetogether.test.java.testng;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestRunRequest;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;
import com.privavik.eclipse.codetogether.test.AbstractTestHandler;
import com.privavik.eclipse.codetogether.test.FileTestDetector;
import com.privavik.eclipse.codetogether.test.TestsManager;
import com.privavik.eclipse.codetogether.test.java.AbstractTestLauncher;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

/**
 * Main entry point for TestNG tests handling: tests are found in the files by the factory and the
 * detector, and the runs of the TestNG launch type are followed by TestNGLaunchListener.
 */
public class TestNGTestHandler extends AbstractTestHandler
{
	private static final String TESTNG_LAUNCH_CONFIG_ID = "org.testng.eclipse.launchconfig"; //$NON-NLS-1$

	private final TestNGTestFactory testFactory;
	private final TestNGTestDetector testDetector;
	private final TestLauncher testLauncher;

	/**
	 * Launches the requested TestNG tests, one launch of the TestNG type a test, on its project
	 * and class.
	 */
	private final class TestLauncher extends AbstractTestLauncher
	{
		@Override
		protected IJavaElement findJavaElement( String testId )
		{
			return testFactory.findJavaElement( testId );
		}

		@Override
		protected IJavaElement findJavaElement( ILaunchConfiguration config )
		{
			try
			{
				String projectName = config.getAttribute( IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "" ); //$NON-NLS-1$
				String typeName = config.getAttribute( IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "" ); //$NON-NLS-1$
				if( projectName.isEmpty() || typeName.isEmpty() ) return null;
				IJavaProject javaProject = JavaCore.create( ResourcesPlugin.getWorkspace().getRoot().getProject( projectName ) );
				return javaProject.findType( typeName );
			}
			catch( CoreException e )
			{
				CodeTogetherCore.log( e );
				return null;
			}
		}

		@Override
		protected String getLaunchConfigurationTypeId()
		{
			return TESTNG_LAUNCH_CONFIG_ID;
		}

		@Override
		protected ILaunchConfigurationWorkingCopy createLaunchConfiguration( IJavaElement javaElement ) throws CoreException
		{
			IType type = javaElement instanceof IMethod ? ((IMethod) javaElement).getDeclaringType()
					: javaElement instanceof IType ? (IType) javaElement : null;
			if( type == null )
				throw new IllegalArgumentException( "Invalid element type to create a launch configuration: " + javaElement.getClass().getName() ); //$NON-NLS-1$
			ILaunchConfigurationType launchType = getLaunchManager().getLaunchConfigurationType( getLaunchConfigurationTypeId() );
			ILaunchConfigurationWorkingCopy wc = launchType.newInstance( null,
					getLaunchManager().generateLaunchConfigurationName( javaElement.getElementName() ) );
			wc.setAttribute( IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, javaElement.getJavaProject().getElementName() );
			wc.setAttribute( IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, type.getFullyQualifiedName( '.' ) );
			return wc;
		}

		@Override
		protected boolean canHandle( String testId )
		{
			return testId.startsWith( "testng:" ); //$NON-NLS-1$
		}
	}

	public TestNGTestHandler()
	{
		testFactory = new TestNGTestFactory();
		testDetector = new TestNGTestDetector( this, testFactory );
		testLauncher = new TestLauncher();
	}

	@Override
	public void init( IBackendConnection connection )
	{
		super.init( connection );
		TestNGLaunchListener.getInstance().start( this );
	}

	@Override
	public void dispose()
	{
		super.dispose();
		testLauncher.cleanup();
		TestNGLaunchListener.getInstance().stop();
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
		return CompletableFuture.completedFuture( null );
	}

	@Override
	public void detectTests( IFile file, FileTestDetector.EventKind eventKind )
	{
		testDetector.detectFromFile( file, eventKind );
	}

	void detectTestsSync( IFile file, FileTestDetector.EventKind eventKind )
	{
		testDetector.detectFromFileSync( file, eventKind );
	}

	/**
	 * The launch listener rebuilds its test tree from every discovery before it is sent on.
	 */
	@Override
	public void testsDiscovered( TestsDiscovered discovered )
	{
		TestNGLaunchListener.getInstance().testsDiscovered( discovered.allExposedTests );
		super.testsDiscovered( discovered );
	}

	Test[] getAllTests()
	{
		return testDetector.getAllTests();
	}

	void testStarted( TestNGTestDetector.TestNGTestEvent event )
	{
		testDetector.testStarted( event );
	}

	void testFinished( TestNGTestDetector.TestNGTestEvent event )
	{
		testDetector.testFinished( event );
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
		getEventService().ifPresent( service -> service.testsResults( testResults ) );
	}

	@Override
	public void testsDone( String executionId )
	{
		testDetector.detectSessionEnd( executionId );
		TestNGLaunchListener.getInstance().disposeResults( executionId );
	}

	@Override
	public boolean isTest( ILaunchConfiguration config )
	{
		return TestNGLaunchListener.getInstance().isTestLaunch( config );
	}

	@Override
	public Test findTestFor( ILaunch launch, ILaunchConfiguration config )
	{
		return TestNGLaunchListener.getInstance().findTestFor( launch, config );
	}

	/**
	 * A TestNG launch of this session gets its result entries, one a test it covers, before its
	 * tests report.
	 */
	@Override
	public void launched( ILaunch launch )
	{
		if( !isTest( launch.getLaunchConfiguration() ) ) return;
		try
		{
			TestsManager.getInstance().getExecutionIdFor( launch )
					.ifPresent( executionId -> TestNGLaunchListener.getInstance().buildTestResults( executionId, launch ) );
		}
		catch( Exception e )
		{
			// the test tree is not built yet: the tests report without prepared entries
			CodeTogetherCore.log( e );
		}
	}

	@Override
	public void finished( ILaunch launch )
	{
		TestNGLaunchListener.getInstance().dispose( launch );
	}
}
