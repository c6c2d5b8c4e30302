package com.privavik.eclipse.core.ui.preference;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.junit.Test;

public class ExtFieldEditorPreferencePageTest {

	@Test
	public void validityChangeDoesNotStopReloadOnOutsideChange() {
		PreferenceStore store = new PreferenceStore();
		final int[] loads = new int[1];
		FieldEditor editor = new FieldEditor() {
			protected void adjustForNumColumns(int numColumns) {
			}
			protected void doFillIntoGrid(Composite parent, int numColumns) {
			}
			protected void doLoad() {
				loads[0]++;
			}
			protected void doLoadDefault() {
			}
			protected void doStore() {
			}
			public int getNumberOfControls() {
				return 0;
			}
		};
		editor.setPreferenceName("key");
		editor.setPreferenceStore(store);
		class Page extends ExtFieldEditorPreferencePage {
			protected void createFieldEditors() {
			}
			void add(FieldEditor fieldEditor) {
				addField(fieldEditor);
			}
		}
		Page page = new Page();
		page.setPreferenceStore(store);
		page.add(editor);

		page.propertyChange(new PropertyChangeEvent(editor, FieldEditor.IS_VALID, Boolean.FALSE, Boolean.TRUE));
		store.setValue("key", "changed outside");

		assertEquals(1, loads[0]);
	}
}
