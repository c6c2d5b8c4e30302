package com.privavik.eclipse.editor.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.sapphire.ui.SapphirePart;
import org.eclipse.sapphire.ui.def.PartDef;
import org.eclipse.sapphire.ui.forms.CustomFormComponentDef;
import org.eclipse.sapphire.ui.forms.swt.FormComponentPresentation;
import org.eclipse.sapphire.ui.forms.swt.SwtPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The presence check box: it shows whether the child element is there, and adds or removes it. */
public class ElementPresenceEditorTest {

	private Shell shell;
	private Shelf shelf;
	private Button box;

	@Before
	public void setUp() throws Exception {
		shell = new Shell(Display.getDefault());
		shelf = Shelf.create();
		SapphirePart form = new SapphirePart() {
		};
		form.init(null, shelf, new PartDef());
		CustomFormComponentDef def = new CustomFormComponentDef();
		def.setHint(ElementPresenceEditor.HINT_PROPERTY, "Book");
		ElementPresenceEditor part = new ElementPresenceEditor();
		part.init(form, null, def);
		FormComponentPresentation p = part.createPresentation(new SwtPresentation(part, null, shell), shell);
		p.render();
		box = (Button) p.controls().get(0);
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	private void click(boolean selected) {
		box.setSelection(selected);
		box.notifyListeners(SWT.Selection, null);
	}

	@Test
	public void checkingAddsTheChildAndUncheckingRemovesIt() {
		assertEquals("Book", box.getText());
		assertFalse(box.getSelection());
		click(true);
		assertNotNull(shelf.property(Shelf.PROP_BOOK).content());
		click(false);
		assertNull(shelf.property(Shelf.PROP_BOOK).content());
	}

	@Test
	public void followsChangesMadeElsewhereUntilDisposed() {
		shelf.property(Shelf.PROP_BOOK).content(true);
		assertTrue(box.getSelection());
		shelf.property(Shelf.PROP_BOOK).clear();
		assertFalse(box.getSelection());
		box.dispose();
		// The listener is gone with the check box: a change no longer reaches it.
		shelf.property(Shelf.PROP_BOOK).content(true);
	}
}
