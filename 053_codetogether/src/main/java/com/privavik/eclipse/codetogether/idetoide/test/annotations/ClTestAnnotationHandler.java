/*
 * Keeps run-test annotations in open editors in step with the test manager. It tracks open editors
 * by URI through editor lifecycle events. On each test change it groups the tests located in each
 * open file by start line into annotations and hands them to one updater job per editor. Other
 * change types only make existing updaters refresh the status they show.
 */
package com.privavik.eclipse.codetogether.idetoide.test.annotations;

import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditorLifecycleListener;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditorMonitor;
import com.privavik.eclipse.codetogether.idetoide.test.ClTestManager;
import com.privavik.eclipse.codetogether.idetoide.test.ITestManagerListener;
import com.privavik.eclipse.codetogether.idetoide.test.TestElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.texteditor.ITextEditor;

public class ClTestAnnotationHandler implements IClEditorLifecycleListener, ITestManagerListener {

	private IClBackendConnection connection;
	private final Map<String, ITextEditor> editors;
	private final Map<String, CLTestAnnotationUpdater> testUpdaters;

	public ClTestAnnotationHandler() {
		this.editors = new HashMap<>();
		this.testUpdaters = new HashMap<>();
	}

	/**
	 * Listeners are registered only when a different connection is passed, so repeated calls with
	 * the same connection add nothing.
	 */
	public void init(IClBackendConnection connection) {
		if (this.connection != connection) {
			this.connection = connection;
			ClEditorMonitor.addEditorLifecycleListener(this);
			ClTestManager.getInstance().addListener(this);
		}
	}

	/**
	 * Does nothing unless a connection is set, and clears the editor and updater maps after
	 * unregistering.
	 */
	public void dispose() {
		if (this.connection != null) {
			this.connection = null;
			ClEditorMonitor.removeEditorLifecycleListener(this);
			ClTestManager.getInstance().removeListener(this);
			editors.clear();
			testUpdaters.clear();
		}
	}

	@Override
	public void editorOpened(String uri, ITextEditor editor) {
		editors.put(uri, editor);
		// A null change type makes testsChanged rebuild annotations for all open editors,
		// including the new one.
		testsChanged(null);
	}

	@Override
	public void editorClosed(String uri, ITextEditor editor) {
		editors.remove(uri);
		testUpdaters.remove(uri);
	}

	@Override
	public void testsChanged(ITestManagerListener.ChangeType type) {
		if (type == null || type == ITestManagerListener.ChangeType.TESTS_CHANGED) {
			for(Map.Entry<String,ITextEditor> next:this.editors.entrySet()){
				String uri = next.getKey();
	
				List<TestElement> testElements = ClTestManager.getInstance().getRoot().getTestsForURI(uri);
				Map<Integer,ClTestAnnotation> annotationsToAdd = new HashMap<>();
				for(TestElement testElement:testElements) {
					if (testElement.hasLocation()) {
						int line = testElement.getDefinition().location.getRange().getStart().getLine();
						ClTestAnnotation existing = annotationsToAdd.get(line);
						if (existing != null) {
							ClCompositeTestAnnotation composite;
							if (existing instanceof ClSingleTestAnnotation) {
								TestElement other = ((ClSingleTestAnnotation)existing).getTestElement();
								composite = new ClCompositeTestAnnotation(this);
								composite.addTest(other);
								annotationsToAdd.put(line, composite);
							} else {
								composite = (ClCompositeTestAnnotation)existing;
							}
							composite.addTest(testElement);
						} else {
							annotationsToAdd.put(line, new ClSingleTestAnnotation(this, testElement));
						}
					}
				}
	
				// With no tests for the URI an updater is only called if one already exists, so
				// annotations already shown are cleared.
				if (!annotationsToAdd.isEmpty() || this.testUpdaters.containsKey(uri)) {
					ITextEditor editor = next.getValue();
					CLTestAnnotationUpdater testUpdater = this.testUpdaters.get(uri);
					if (testUpdater == null) {
						testUpdater = new CLTestAnnotationUpdater(editor);
						testUpdaters.put(uri, testUpdater);
					}
					testUpdater.update(annotationsToAdd.values());
				}
			}
		} else {
			for(Map.Entry<String,ITextEditor> next:this.editors.entrySet()){
				String uri = next.getKey();
				CLTestAnnotationUpdater testUpdater = testUpdaters.get(uri);
				if (testUpdater != null) {
					testUpdater.refresh();
				}
			}
		}
	}

	/**
	 * A single test is run with a launch; several tests go to runTestsWithoutLaunch.
	 */
	void runTest(String test) {
		ClTestManager.getInstance().runTestWithLaunch(test);
	}

	void runTest(String[] tests) {
		ClTestManager.getInstance().runTestsWithoutLaunch(tests);
	}
}
