package com.privavik.eclipse.jsf.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.apache.myfaces.config.impl.digester.elements.ListEntries;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** The list-valued managed property's entry dialog, editing an entry that was an explicit null. */
public class ListEntryDialogTest {

	private static void collect(Composite parent, List<Control> controls) {
		for (Control c : parent.getChildren()) {
			controls.add(c);
			if (c instanceof Composite)
				collect((Composite) c, controls);
		}
	}

	@Test
	public void aNullEntryGivenAValueIsNoLongerNull() {
		ListEntries.Entry entry = new ListEntries.Entry();
		entry.setNullValue();
		ListEntryDialog dialog = new ListEntryDialog(null);
		dialog.setEntry(entry);
		dialog.setBlockOnOpen(false);
		dialog.open();
		while (Display.getDefault().readAndDispatch()) {
			// the dialog fills its fields from the entry in a later runnable
		}
		List<Control> controls = new ArrayList<Control>();
		collect(dialog.getShell(), controls);
		for (Control c : controls)
			if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0) { // untick "null"
				((Button) c).setSelection(false);
				c.notifyListeners(SWT.Selection, new Event());
			}
		for (Control c : controls)
			if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0) // the value
				((Text) c).setText("Home");
		dialog.okPressed();

		assertEquals("Home", dialog.getEntry().getValue());
		assertFalse(dialog.getEntry().isNullValue());
	}
}
