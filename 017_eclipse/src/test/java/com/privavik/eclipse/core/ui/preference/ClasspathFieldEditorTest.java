package com.privavik.eclipse.core.ui.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.core.util.ClasspathUtil;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The classpath preference pages keep a list of jars/folders that the launchers read back. */
public class ClasspathFieldEditorTest {

	private Shell shell;
	private ClasspathFieldEditor editor;
	private final PreferenceStore store = new PreferenceStore();

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
		editor = new ClasspathFieldEditor("OPT_CLASSPATH1", "Classpath", shell);
		editor.setPreferenceStore(store);
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void storedEntriesAreReadBackByTheClasspathParser() {
		store.setValue("OPT_CLASSPATH1", "/a.jar;/lib/b.zip");
		editor.load();
		assertArrayEquals(new String[] { "/a.jar", "/lib/b.zip" }, editor.getListControl(shell).getItems());

		editor.getListControl(shell).add("/classes", 0);
		editor.store();
		assertArrayEquals(new String[] { "/classes", "/a.jar", "/lib/b.zip" },
				ClasspathUtil.parseClasspathString(store.getString("OPT_CLASSPATH1")));
	}

	@Test
	public void emptyPreferenceGivesEmptyList() {
		store.setValue("OPT_CLASSPATH1", "");
		editor.load();
		assertEquals(0, editor.getListControl(shell).getItemCount());
		editor.store();
		assertEquals("", store.getString("OPT_CLASSPATH1"));
	}
}
