package com.privavik.eclipse.code.ui.welcome.view;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.code.ui.tutorial.model.Course;
import com.privavik.eclipse.code.ui.tutorial.model.ExternalLink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The context menu of the welcome search page's tutorials tree offers what the selected element
 * can do: start a course, open a link, nothing for anything else.
 */
public class TutorialsTreeMenuHandlerTest {

	private Shell shell;
	private TreeViewer viewer;
	private final Course course = new Course("angular101", "angular101.json", "Angular Quick Start");
	private final ExternalLink link = new ExternalLink("Guides", "Learning Center", "http://127.0.0.1/learn");

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
		viewer = new TreeViewer(shell);
		viewer.setContentProvider(new TreeContent());
		viewer.setInput(new Object[] { course, link, "Technologies" });
		new TutorialsTreeMenuHandler(viewer, null);
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	private List<String> menuFor(Object element) {
		viewer.setSelection(new StructuredSelection(element));
		Menu menu = viewer.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		List<String> labels = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			labels.add(item.getText());
		}
		return labels;
	}

	@Test
	public void theMenuFollowsTheSelectedElement() {
		assertEquals(List.of("Start Tutorial"), menuFor(course));
		assertEquals(List.of("Open Link"), menuFor(link));
		assertEquals(List.of(), menuFor("Technologies"));
	}

	private static class TreeContent extends ArrayContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getChildren(Object parentElement) {
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}
	}
}
