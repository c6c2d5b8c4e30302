/*
 * Tracks TestNG launches in the workbench and turns the runner's callbacks into per-execution test
 * results for a TestNGTestHandler. testsDiscovered copies every known test into a TestTreeGraph
 * under a synthetic root and searches it depth-first from that root. buildTestResults resolves the
 * launched test through findTestFor, which parses the launch's suite XML for class and include
 * elements, and then creates empty result entries for that test's subtree and its ancestors. The
 * onTest* callbacks match each RunInfo to a discovered test, or to a parametrized child created on
 * start, set the matching result's status and forward an event to the handler. Until start is
 * called the callbacks do nothing, and stop clears the shared state.
 */
package com.privavik.eclipse.codetogether.test.java.testng;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResult;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;
import com.privavik.eclipse.codetogether.test.FileTestDetector;
import com.privavik.eclipse.codetogether.test.TestsManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.testng.eclipse.ui.RunInfo;
import org.testng.eclipse.ui.TestRunnerViewPart;
import org.testng.eclipse.ui.util.ConfigurationHelper;
import org.testng.xml.LaunchSuite;

public class TestNGLaunchListener {
	
	/**
	 * Compared with the launch configuration type identifier in isTestLaunch to decide whether a
	 * launch is handled here.
	 */
	private final static String TESTNG_LAUNCH_CONFIG_ID = "org.testng.eclipse.launchconfig"; //$NON-NLS-1$
	
	/**
	 * Directed graph whose vertex numbers follow the order of the array passed in, with an edge
	 * from a parent to each test whose parentId equals the parent's id; index 0 is treated as the
	 * root.
	 */
	public static class TestTreeGraph {

        private final int vertices;     // number of vertices
        private int edges;        // number of edges
        /**
         * adj[v] holds the vertex numbers of v's children; being a set, a repeated edge is stored
         * once.
         */
        private final Set<Integer>[] adj; // adjacency list
        
        /**
         * reverseTable maps id to vertex number and table maps it back; with duplicate ids the
         * later test overwrites the earlier one here and in tests.
         */
        private final Map<String, Integer> reverseTable = new HashMap<String, Integer>();
        private final Map<Integer, String> table = new HashMap<Integer, String>();
        private final Map<String, Test> tests = new HashMap<String, Test>();
        private final Test root;
        
        TestTreeGraph(Test[] tests) {
        	// The first element becomes the root, so the array must not be empty.
        	this.root = tests[0];
        	
            vertices = tests.length;
            edges = 0;
            adj = (Set<Integer>[]) new HashSet[this.vertices];
            
            for (int v = 0; v < tests.length; v++) {
                adj[v] = new HashSet<Integer>();
                this.table.put(v, tests[v].id);
                this.reverseTable.put(tests[v].id, v);
                
                this.tests.put(tests[v].id, tests[v]);
            }
            
            // Compares every pair, n*n checks for n tests. Example: root "testng:root", class A
            // with parentId "testng:root", method m with parentId A's id at indices 0, 1, 2 gives
            // edges 0->1 and 1->2.
            for (Test next : tests) {
            	for (Test iNext : tests) {
            		if (next.id.equals(iNext.parentId))
            			addEdge(getIndexForTest(next), getIndexForTest(iNext));
            	}
            }
        }
        
        /**
         * Looks up by id only and returns null for an id not in the graph; TreeGraphSearch unboxes
         * this for its source, so the source must be present.
         */
        public Integer getIndexForTest(Test test) {
        	return this.reverseTable.get(test.id);
        }
        
        public Test getTestForIndex(int index) {
        	String testId = this.table.get(index);
        	if (testId == null)
        		return null;
        	return this.tests.get(testId);
        }
        
        public int getVertices() {
        	return vertices;
        }
        
        public int getEdges() {
        	return edges;
        }

        public Test getRoot() {
        	return root;
        }
        
        /**
         * No bounds or duplicate check; edges grows on every call even when w was already in the
         * set.
         */
        public void addEdge(int v, int w) {
            adj[v].add(w);
            edges++;
        }

        public Set<Integer> adj(int v) {
            return adj[v];
        }
    }
	
	/**
	 * Runs one depth-first search from a source test at construction, recording every reachable
	 * test and, in edgeTo, the vertex each one was first reached from, so paths can be rebuilt
	 * later.
	 */
	public static class TreeGraphSearch {
		
		 private final boolean[] marked;  // marked[v] = is there an s-v path?
	     private final int[] edgeTo;      // edgeTo[v] = last edge on s-v path
	     /**
	      * hasPathTo checks membership in this set, so a test counts as reachable only if it
	      * equals, by Test's own equality, a test stored in the graph.
	      */
	     private final Set<Test> tests = new HashSet<Test>();
	     
	     public final TestTreeGraph graph;
	     private final Test source;
		
		public TreeGraphSearch(TestTreeGraph graph, Test sourceTest) {
			this.graph = graph;
			this.source = sourceTest;
			
			marked = new boolean[graph.getVertices()];
            edgeTo = new int[graph.getVertices()];
			
			dfs(graph, graph.getIndexForTest(sourceTest));
		}

		/**
		 * Recursive, so the call depth equals the longest parent chain below the source.
		 */
		private void dfs(TestTreeGraph graph, int vertex) {
			marked[vertex] = true;
			tests.add(graph.getTestForIndex(vertex));
			for (int w : graph.adj(vertex)) {
                if (!marked[w]) {
                    edgeTo[w] = vertex;
                    dfs(graph, w);
                }
            }
		}
		
		public boolean hasPathTo(Test test) {
			return tests.contains(test);
		}
		
		public Test getSource() {
			return source;
		}
		
		public Set<Test> getTests() {
			return tests;
		}
		
		/**
		 * Rebuilds the source-first path by following edgeTo back from the test and prepending
		 * each step. Example: root(0)->A(1)->m(2) gives edgeTo[2]=1 and edgeTo[1]=0; x=2 adds m,
		 * x=1 adds A, x=0 stops, then root is added, giving [root, A, m]. For the source itself
		 * the result is [source]; for an unreachable test it is empty.
		 */
		public LinkedList<Test> pathTo(Test test) {
			LinkedList<Test> path = new LinkedList<Test>();
			if (!hasPathTo(test))
				return path;
			
			Integer index = graph.getIndexForTest(test);
			Integer sourceIndex = graph.getIndexForTest(source);
			if (index == null || sourceIndex == null)
				return path;
			
            for (int x = index; x != sourceIndex; x = edgeTo[x])
                path.addFirst(graph.getTestForIndex(x));
            path.addFirst(source);
            
            return path;
		}
		
		/**
		 * The parent is the next-to-last element of the path; null when the test is unreachable or
		 * is the source.
		 */
		public Test getParent(Test test) {
			LinkedList<Test> treePath = this.pathTo(test);
			if (treePath.isEmpty() || treePath.size() == 1) 
				return null;
			
			Iterator<Test> descendingIterator = treePath.descendingIterator();
			descendingIterator.next(); //the test that we are looking for
			return descendingIterator.next(); //the parent
		}
	}
	
	/**
	 * Created eagerly; every caller shares this one instance through getInstance.
	 */
	private static TestNGLaunchListener instance = new TestNGLaunchListener();
	
	private Object suiteListener;
	private Object testListenerListener;
	/**
	 * Set by start and cleared by stop; each callback returns early while it is null.
	 */
	private TestNGTestHandler testHandler;
	/**
	 * testTreeGraph and rootSearcher are replaced together in testsDiscovered under treeMutex.
	 */
	private TestTreeGraph testTreeGraph;
	private TreeGraphSearch rootSearcher;
	private TestResults lastResults;
	
	private Object treeMutex = new Object();
	
	/**
	 * Caches the parsed launch suites per launch, so detectTestsForLaunch asks the configuration
	 * only once per launch; entries are removed in dispose.
	 */
	private Map<ILaunch, List<LaunchSuite>> testDefinitions = Collections.synchronizedMap(
			new HashMap<ILaunch, List<LaunchSuite>>());
	
	/**
	 * Keyed by execution id. Collections.synchronizedMap locks on the returned map itself, so the
	 * synchronized(testResults) blocks make compound steps such as check-then-put atomic with the
	 * map's own calls.
	 */
	private Map<String, TestResults> testResults = Collections.synchronizedMap(
			new HashMap<String, TestResults>());	
	
	/**
	 * Keyed by the base test's id; each list holds the parametrized children created in
	 * onTestStart.
	 */
	private Map<String, List<Test>> parametrizedTests = Collections.synchronizedMap(
			new HashMap<String, List<Test>>());
	
	private static Field stopButtonField;
	
	static {
		try {
			// Reads a private field of the TestNG result view; if the field is absent it stays
			// null and dispose skips the stop-button update.
			stopButtonField = TestRunnerViewPart.class.getDeclaredField("m_stopButton");
			stopButtonField.setAccessible(true);
		} catch (NoSuchFieldException e) {
		}
	}
	
	private TestNGLaunchListener() {
	}
	
	public static TestNGLaunchListener getInstance() {
		return instance;
	}
	
	public Object getSuiteListener() {
		return suiteListener;
	}
	
	public Object getTestListenerListener() {
		return testListenerListener;
	}
	
	public void start(TestNGTestHandler testHandler) {
		this.testHandler = testHandler;
	}
	
	/**
	 * Drops the handler, the graph, the search and the last results, so later callbacks do nothing
	 * until start is called again.
	 */
	public void stop() {
		testHandler = null;
		testTreeGraph = null;
		rootSearcher = null;
		lastResults = null;
		
		parametrizedTests.clear();
		
		testResults.clear();
		testDefinitions.clear();
		synchronized(testResults) {
			testResults.clear();
		}
	}
	
	/**
	 * Removes the cached suites, then on the UI thread disables the TestNG result view's stop
	 * button when that view's last launch is this one. Any error while reading or setting the
	 * button is swallowed.
	 */
	public void dispose(ILaunch launch) {
		testDefinitions.remove(launch);
		
		// ugly way of updating stop button of run view
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null) return;
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				TestRunnerViewPart view = (TestRunnerViewPart) page.findView("org.testng.eclipse.ResultView");
				if (view != null && launch.equals(view.getLastLaunch())) {
					if (stopButtonField != null) {					
						try {
							ToolItem stopToolItem = (ToolItem) stopButtonField.get(view);
							if (stopToolItem.isEnabled())
								stopToolItem.setEnabled(false);
						} catch (Exception ex) {
							// ignore
						}
					}
				}
			}
		});		
	}
	
	public TestResults getResults(String invocationId) {
		synchronized(testResults) {
			return testResults.get(invocationId);
		}
	}
	
	/**
	 * Gets or creates the results for the execution id under the map lock, marks them running, and
	 * fills them with one empty entry per test involved in the launch.
	 */
	public void buildTestResults(String invocationId, ILaunch launch) {
		TestResults results;
		synchronized(testResults) {
			if (!testResults.containsKey(invocationId)) {
				testResults.put(invocationId, new TestResults());
			}
			
			results = testResults.get(invocationId);
		}
		
		results.executionId = invocationId;
		results.stillRunning = true;
		
		Test test = findTestFor(launch, launch.getLaunchConfiguration());
		if (test == null) {
			// When no test can be resolved, the array is still made non-null so later stream calls
			// on it have something to iterate.
			if (results.results == null)
				results.results = new TestResult[0];
			return;
		}

		List<TestResult> testResults = new ArrayList<TestResult>();
		
		// Relies on testsDiscovered having built the graph; lookups in it go by test id.
		TreeGraphSearch searcher = new TreeGraphSearch(this.getGraph(), test);
		
		LinkedList<Test> parents = this.rootSearcher.pathTo(test);
		// pathTo returns [root, ancestors..., test]; removing both ends leaves only the ancestors,
		// since the test itself is already in the subtree. Example: root->Suite->A->m with A
		// launched gives subtree {A, m} and ancestors [Suite], so three entries are created.
		parents.removeFirst(); //root
		parents.removeLast(); //executed test
		
		Set<Test> connectedTests = new HashSet<Test>(searcher.getTests());
		connectedTests.addAll(parents);
		
		for (Test next : connectedTests) {
			TestResult result = new TestResult();
			result.testId = next.id;
			testResults.add(result);
		}
		
		if (results.results == null) {
			results.results = testResults.toArray(new TestResult [] {}); 
		} else {
			// New entries are put before the existing ones; entries with the same testId are not
			// merged.
			testResults.addAll(Arrays.asList(results.results));
			results.results = testResults.toArray(new TestResult [] {});			
		}		
	}
	
	public void onSuiteStart(ILaunch launch, String suiteName) {
	}

	public void onSuiteEnd(ILaunch launch, String suiteName) {
	}
	
	public void onTestFinish(ILaunch launch, String suiteName, String testName) {		
	}
	
	/**
	 * Matches the starting method to a discovered test and notifies the handler, first creating a
	 * parametrized child when the run reports parameters.
	 */
	public void onTestStart(ILaunch launch, RunInfo info) {
		if (testHandler == null) return;
		
		Test test = getTestForInfo(info);
		
		Optional<String> exec = TestsManager.getInstance().getExecutionIdFor(launch);
		if (test != null && exec.isPresent()) {			
			//parametrized tests are only created when parameters are present
			if (info.getParametersDisplay() != null && !info.getParametersDisplay().trim().isEmpty()) {
				String nextParameter = info.getParametersDisplay();				
				// Drops the first and last character of the parameter display. Example: test id
				// "t1" with display "[1]" gives parameter "1" and child id "t1-parametrized-1".
				nextParameter = nextParameter.substring(1, nextParameter.length() - 1);
				
				// Each start with parameters adds a new child, even when one with the same id
				// already exists in the list.
				if (!parametrizedTests.containsKey(test.id)) {
					parametrizedTests.put(test.id, new ArrayList<Test>());
				}
				
				Test parametrizedTest = new Test();
				parametrizedTest.parentId = test.id;
				parametrizedTest.id = test.id + "-parametrized-" + nextParameter;
				parametrizedTest.className = test.className;
				parametrizedTest.kind = Test.TestKind.PARAMETRIZED;
				parametrizedTest.label = nextParameter;
				
				parametrizedTests.get(test.id).add(parametrizedTest);
				
				TestsDiscovered discovered = new TestsDiscovered();
				// Re-announces all tests so the handler learns about the new child.
				discovered.allExposedTests = testHandler.getAllTests();
				
				testHandler.testsDiscovered(discovered);
				
				synchronized(testResults) {
					// getResults locks the same map again; Java monitors are reentrant, so this
					// does not block.
					TestResults results = this.getResults(exec.get());
					if (results != null && results.results != null) {
						TestResult result = new TestResult();
						result.testId = parametrizedTest.id;
						
						List<TestResult> testResults = new ArrayList<TestResult>(Arrays.asList(results.results));
						testResults.add(result);
						
						results.results = testResults.toArray(new TestResult [] {});	
						testHandler.testStarted(new TestNGTestDetector.TestNGTestEvent(parametrizedTest, exec.get(), info, results));
						// Returning here keeps the base test from also being reported as started.
						return;
					}
				}
			}
						
			// Reached when there are no parameters or no result array yet; the event then carries
			// the base test.
			testHandler.testStarted(new TestNGTestDetector.TestNGTestEvent(test, exec.get(), info, getResults(exec.get())));
		}
	}
	
	/**
	 * Rebuilds the parametrized child id the same way onTestStart did, marks the first result with
	 * that id as PASSED, and notifies the handler even when no matching result exists.
	 */
	public void onTestSuccess(ILaunch launch, RunInfo info) {
		if (testHandler == null) return;
		
		Test test = getTestForInfo(info);
		
		Optional<String> exec = TestsManager.getInstance().getExecutionIdFor(launch);
		if (test != null && exec.isPresent()) {
			//not dealing with parametrized object if there are not parameters
			if (info.getParametersDisplay() != null && !info.getParametersDisplay().trim().isEmpty()) {
				String nextParameter = info.getParametersDisplay();				
				nextParameter = nextParameter.substring(1, nextParameter.length() - 1);
				
				if (parametrizedTests.containsKey(test.id)) {
					String targetId = test.id + "-parametrized-" + nextParameter;
					
					Test targetTest = parametrizedTests.get(test.id).stream()
					.filter((next) -> next.id.equals(targetId))
					.findAny().orElse(null);
					
					if (targetTest != null) {
						test = targetTest;						
					}
				}
			}
			
			// The lookup and the status write happen under the map lock so they do not interleave
			// with entries being added in onTestStart or buildTestResults.
			synchronized (testResults) {				
				if (testResults.containsKey(exec.get())) {
					TestResult[] results = testResults.get(exec.get()).results;
					
					Test targetTest = test;
					TestResult testResult = Arrays.stream(results)
							.filter((next) -> next != null && next.testId != null && next.testId.equals(targetTest.id))
							.findAny()
							.orElse(null);
					
					if (testResult != null) {
						testResult.status = TestResult.TestStatus.PASSED;				
					}
				}
			}
			
			testHandler.testFinished(new TestNGTestDetector.TestNGTestEvent(test, exec.get(), info, getResults(exec.get())));
		}
	}
	
	/**
	 * Same matching as onTestSuccess, with status FAILED.
	 */
	public void onTestFailure(ILaunch launch, RunInfo info) {		
		if (testHandler == null) return;
		
		Test test = getTestForInfo(info);
		
		Optional<String> exec = TestsManager.getInstance().getExecutionIdFor(launch);
		if (test != null && exec.isPresent()) {
			//not dealing with parametrized object if there are not parameters
			if (info.getParametersDisplay() != null && !info.getParametersDisplay().trim().isEmpty()) {
				String nextParameter = info.getParametersDisplay();				
				nextParameter = nextParameter.substring(1, nextParameter.length() - 1);
				
				if (parametrizedTests.containsKey(test.id)) {
					String targetId = test.id + "-parametrized-" + nextParameter;
					
					Test targetTest = parametrizedTests.get(test.id).stream()
					.filter((next) -> next.id.equals(targetId))
					.findAny().orElse(null);
					
					if (targetTest != null) {
						test = targetTest;						
					}
				}
			}
			
			synchronized (testResults) {				
				if (testResults.containsKey(exec.get())) {
					TestResult[] results = testResults.get(exec.get()).results;
					
					Test targetTest = test;
					TestResult testResult = Arrays.stream(results)
							.filter((next) -> next != null && next.testId != null && next.testId.equals(targetTest.id))
							.findAny()
							.orElse(null);
					
					if (testResult != null) {
						testResult.status = TestResult.TestStatus.FAILED;				
					}
				}
			}
			
			testHandler.testFinished(new TestNGTestDetector.TestNGTestEvent(test, exec.get(), info, getResults(exec.get())));
		}
	}
	
	/**
	 * Same matching as onTestSuccess, with status WARNING.
	 */
	public void onTestFailedButWithinSuccessPercentage(ILaunch launch, RunInfo info) {
		if (testHandler == null) return;
		
		Test test = getTestForInfo(info);
		
		Optional<String> exec = TestsManager.getInstance().getExecutionIdFor(launch);
		if (test != null && exec.isPresent()) {
			//not dealing with parametrized object if there are not parameters
			if (info.getParametersDisplay() != null && !info.getParametersDisplay().trim().isEmpty()) {
				String nextParameter = info.getParametersDisplay();				
				nextParameter = nextParameter.substring(1, nextParameter.length() - 1);
				
				if (parametrizedTests.containsKey(test.id)) {
					String targetId = test.id + "-parametrized-" + nextParameter;
					
					Test targetTest = parametrizedTests.get(test.id).stream()
					.filter((next) -> next.id.equals(targetId))
					.findAny().orElse(null);
					
					if (targetTest != null) {
						test = targetTest;						
					}
				}
			}
			
			synchronized (testResults) {				
				if (testResults.containsKey(exec.get())) {
					TestResult[] results = testResults.get(exec.get()).results;
					
					Test targetTest = test;
					TestResult testResult = Arrays.stream(results)
							.filter((next) -> next != null && next.testId != null && next.testId.equals(targetTest.id))
							.findAny()
							.orElse(null);
					
					if (testResult != null) {
						testResult.status = TestResult.TestStatus.WARNING;				
					}
				}
			}
			
			testHandler.testFinished(new TestNGTestDetector.TestNGTestEvent(test, exec.get(), info, getResults(exec.get())));
		}
	}
	
	/**
	 * Returns the live synchronized map, not a copy.
	 */
	public Map<String, List<Test>> getParametrizedTests() { 
		return parametrizedTests;
	}
	
	/**
	 * Returns the first test in handler order whose class name matches and whose label starts with
	 * the method name followed by "(", so overloads of one name resolve to the same test.
	 */
	private Test getTestForInfo(RunInfo info) {
		for (Test next : testHandler.getAllTests()) {
			if (next.className == null || next.label == null || 
					!next.className.equals(info.getClassName()) || 
					!next.label.startsWith(info.getMethodName() + "("))
				continue;
			
			return next;
		}
		
		return null;
	}	
	
	/**
	 * Removes the execution's results under the lock and keeps them as lastResults, with only the
	 * entries that received a status, so tests that never reported are dropped.
	 */
	public void disposeResults(String invocationId) {
		TestResults results;
		synchronized(testResults) {
			results = testResults.remove(invocationId);
		}
		
		if (results != null) {
			lastResults = results;
			
			if (lastResults.results != null) {
				lastResults.results = Arrays.stream(lastResults.results)
						.filter((next) -> next.status != null)
						.toArray((i) -> new TestResult[i]);
			}
		}
	}
	
	public TestResults getLastResults() {
		return lastResults;
	}
	
	/**
	 * Returns the single test that best stands for what the launch runs, or null for non-TestNG
	 * launches, missing projects, no matches or any error, which is logged.
	 */
	public Test findTestFor(ILaunch launch, ILaunchConfiguration config) {
		if (config == null || testHandler == null || !isTestLaunch(config))
			return null;

		String projectName = null;
		try {
			projectName = ConfigurationHelper.getProjectName(config);
		} catch (Exception ex) {
			CodeTogetherCore.log(ex);
			return null;
		}
		if (projectName == null)
			return null;
		
		try {
			IJavaProject javaProject = getJavaProject(projectName);
			if (javaProject == null)
				return null;
			
			LinkedList<Test> collectedTests = new LinkedList<Test>();
			Set<String> notFound = new HashSet<String>();
			
			detectTestsForLaunch(launch, config, javaProject, collectedTests, notFound);
			
			// For each class name not matched, refreshes detection of its source file
			// synchronously and parses the whole launch again; collected and notFound are cleared
			// first, so only the last pass counts.
			if (!notFound.isEmpty()) {
				//re-detect the tests of the classes that were not found and parse the launch again
				for (String next : new ArrayList<String>(notFound)) {
					IType findType = javaProject.findType(next);
					if (findType != null) {
						IResource resource = findType.getResource();
						if (resource instanceof IFile) {
							this.testHandler.detectTestsSync((IFile)resource, FileTestDetector.EventKind.CHANGED);
							
							notFound.clear();
							collectedTests.clear();
							
							detectTestsForLaunch(launch, config, javaProject, collectedTests, notFound);
							if (!notFound.isEmpty()) {
								CodeTogetherCore.log("TestNG: Tests for launch not found on file: " + resource.getLocation());							
							}
						}
					}
				}
			} 
			
			if (collectedTests.isEmpty()) {
				return null;
			} else
			if (collectedTests.size() == 1) {
				return collectedTests.element();
				
			} else	
			{
				// if we have multiple collection of tests which are executed, but with 
				// the sake of this search, we are just looking for the most close suite/class
				// we'll locate the shortest path to any of these tests 
				TestTreeGraph graph = this.getGraph();
				
				if (graph == null) {
					return collectedTests.element();
					
				} else {					
					// Chooses among several matches: with two or more suites, the one with the
					// shortest path from the root decides.
					Set<Test> suites = collectedTests.stream()
							.filter((next) -> next.kind.equals(Test.TestKind.SUITE))
							.collect(Collectors.toSet());
					
					if (suites.size() > 1) {
						LinkedList<Test> shortestPath = null;
						
						for (Test next : suites) {
							LinkedList<Test> nextPath = this.rootSearcher.pathTo(next);
							if (shortestPath != null && nextPath.size() >= shortestPath.size())
								continue;
							
							// Strictly shorter paths replace the current one, so on a tie the
							// suite seen first in set order wins.
							shortestPath = nextPath;
						}

						if (shortestPath == null || shortestPath.size() == 1) 
							return collectedTests.element();
						
						// Returns the next-to-last element of the path, the parent of the chosen
						// suite. Example: S1 at [root, X, S1] and S2 at [root, X, Y, S2] picks S1
						// and returns X.
						Iterator<Test> descendingIterator = shortestPath.descendingIterator();
						descendingIterator.next(); //the test that we are looking for
						return descendingIterator.next(); //the parent
						
					} else
					if (suites.size() > 0){
						// With exactly one suite: several methods give the suite, one method gives
						// that method, and no methods give the first collected test.
						Set<Test> methods = collectedTests.stream()
								.filter((next) -> next.kind.equals(Test.TestKind.METHOD))
								.collect(Collectors.toSet());
						
						if (methods.size() > 1) {
							//returns the first suite
							return suites.iterator().next();
						} else 
						if (methods.size() > 0){
							return methods.iterator().next();	
						} else {
							return collectedTests.iterator().next();	
						}
						
					} else {
						// Several matches without any suite resolve to no test.
						return null; 
					}
				}
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			return null;
		}
	}
	
	/**
	 * Configuration errors are logged and treated as not a TestNG launch.
	 */
	public boolean isTestLaunch(ILaunchConfiguration config) {
		try {
			String id = config.getType().getIdentifier();
			return TESTNG_LAUNCH_CONFIG_ID.equals(id);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			return false;
		}
	}
	
	/**
	 * Rebuilds the graph from copies of the tests, so rewriting parentId does not touch the
	 * handler's own objects. Tests without a parent are hung under the synthetic root, which is
	 * placed first so it becomes vertex 0.
	 */
	public void testsDiscovered(Test[] allTests) {
		synchronized(treeMutex) {	
			//synthetic root of the tree
			Test root = new Test();
			root.id = "testng:root";
			root.label = "root";
			
			LinkedList<Test> nodes = new LinkedList<Test>(Arrays.stream(allTests)
					.map((next) -> {
						Test copy = new Test();
						copy.id = next.id;
						copy.className = next.className;
						copy.description = next.description;
						copy.kind = next.kind;
						copy.label = next.label;
						copy.location = next.location;
						copy.parentId = next.parentId;
						
						if (copy.parentId == null)
							copy.parentId = root.id;
						return copy;
					})
					.collect(Collectors.toList()));
			
			nodes.addFirst(root);
			
			testTreeGraph = new TestTreeGraph(nodes.toArray(new Test[] {}));
			rootSearcher = new TreeGraphSearch(this.testTreeGraph, this.testTreeGraph.root); 
		}
	}
	
	public TestTreeGraph getGraph() {
		synchronized(treeMutex) {
			return testTreeGraph;
		}
	}
	
	/**
	 * Collects the tests named by the launch's suites into collectedTests and records unmatched
	 * class names in notFound; the suites come from testDefinitions when cached, otherwise from
	 * the configuration, and are cached on first use.
	 */
	private void detectTestsForLaunch(ILaunch launch, ILaunchConfiguration config, 
			IJavaProject javaProject, LinkedList<Test> collectedTests, Set<String> notFound) throws CoreException {
		
		List<String> vmArguments = new ArrayList<String>();
		List<LaunchSuite> launchSuiteList = launch != null && testDefinitions.containsKey(launch) ? 
				testDefinitions.get(launch) :
				ConfigurationHelper.getLaunchSuites(javaProject, config, vmArguments);

		if (launch != null && !testDefinitions.containsKey(launch)) {
			testDefinitions.put(launch, launchSuiteList);
		}
		
		//we have currently the support to parse class definitions and methods
		for (LaunchSuite next : launchSuiteList) {
			try {
				XMLInputFactory xif = XMLInputFactory.newInstance();
				// Namespace-aware parsing with external entities disabled; each suite is
				// serialized back to XML and read with StAX.
				xif.setProperty("javax.xml.stream.isNamespaceAware", Boolean.TRUE);
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				
				String testDefinition = next.getSuiteBuffer().toXML();
				
				// String.getBytes uses the platform default charset.
				InputStream is = new ByteArrayInputStream(testDefinition.getBytes());
				try {
					XMLEventReader sr = xif.createXMLEventReader(is);

					// Parser state: isClass is set inside a class element, isMethods inside its
					// methods element, and currentClassName names the enclosing class. Example:
					// <class name="a.B"><methods><include name="m"/></methods></class> adds the
					// a.B class test and then the first a.B test whose label starts with "m(".
					boolean isClass = false;
					boolean isMethods = false;
					String currentClassName = null;
					while(sr.hasNext()) {
					    XMLEvent nextEvent = sr.nextEvent();
					    if (nextEvent.isStartElement()) {
					        StartElement startElement = nextEvent.asStartElement();
					        if (startElement.getName().getLocalPart().equals("class")) {
					        	isClass = true;
					        	
					        	// A class element without a name attribute makes getValue throw;
					        	// the outer catch logs it and the rest of that suite is skipped.
					        	String name = startElement.getAttributeByName(new QName("name")).getValue();
					        	currentClassName = name;
					        	Test found = null;
					        	
					        	for (Test nextTest : testHandler.getAllTests()) {
					        		if (nextTest.className == null || !nextTest.className.equals(name)) continue;
					        		
					        		found = nextTest;
					        		collectedTests.addLast(nextTest);
					        		break;
					        	}
					        	
					        	// Only the first test with the class name is taken; no match
					        	// records the name for re-detection.
					        	if (found == null) 
					        		notFound.add(name);					        	
					        	
					        } else
				        	if (isClass && startElement.getName().getLocalPart().equals("methods")) {
					        	isMethods = true;
					            
					        } else
				        	if (isClass && isMethods && startElement.getName().getLocalPart().equals("include")) {
				        		String methodName = startElement.getAttributeByName(new QName("name")).getValue();
				        		Test found = null;
				        		
				        		for (Test nextTest : testHandler.getAllTests()) {
					        		if (nextTest.className == null || !nextTest.className.equals(currentClassName)) continue;
				        			
				        			if (nextTest.label == null || !nextTest.label.startsWith(methodName + "("))
				        				continue;
				        			
				        			found = nextTest;
					        		collectedTests.addLast(nextTest);
				        			break;
				        		}
				        		
				        		// An unmatched include records its enclosing class, so that
				        		// class's file is re-detected in findTestFor.
				        		if (found == null)
				        			notFound.add(currentClassName);
				        	}
				        }

				        if (nextEvent.isEndElement()) {
				            EndElement endElement = nextEvent.asEndElement();

				            // End tags reset the state, so include elements outside a class or
				            // methods element are ignored.
				            if (endElement.getName().getLocalPart().equals("class")) {
				            	isClass = false;
				            	currentClassName = null;
					            
					        } else				            	
				            if(isClass && endElement.getName().getLocalPart().equals("methods")) {
				            	isMethods = false;
					        }				            	
				        }
					}
				} finally {
					is.close();
				}
			} catch(Exception e) {
				// A failure in one suite is logged and the remaining suites are still parsed.
				CodeTogetherCore.log(e);
			}
		}		
	}
		
	/**
	 * Trims the name and returns the Java project only when the name is not blank and the project
	 * exists in the workspace; otherwise null.
	 */
	private IJavaProject getJavaProject(String projectName) throws CoreException {
		if (projectName != null) {
			projectName = projectName.trim();
			if (projectName.length() > 0) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				IJavaProject javaProject = JavaCore.create(project);
				if (javaProject != null && javaProject.exists()) {
					return javaProject;
				}
			}
		}
		return null;
	}
}
