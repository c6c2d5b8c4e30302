package com.privavik.eclipse.editor.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.sapphire.ui.Presentation;
import org.eclipse.sapphire.ui.SapphireAction;
import org.eclipse.sapphire.ui.SapphireActionHandler;
import org.eclipse.sapphire.ui.SapphirePart;
import org.eclipse.sapphire.ui.def.PartDef;
import org.eclipse.sapphire.ui.forms.CustomFormComponentDef;
import org.eclipse.sapphire.ui.forms.swt.FormComponentPresentation;
import org.eclipse.sapphire.ui.forms.swt.SwtPresentation;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The outline's Add action: its handlers from the factory, the filter that keeps only those among
 * the Sapphire.Add handlers, and the action link that picks one of them by its action-id hint.
 */
public class CustomActionLinkTest {

	private Shell shell;
	private Shelf shelf;
	private SapphirePart node;
	private SapphireAction add;
	private final SapphireActionHandler plainAdd = new SapphireActionHandler() {
		@Override
		protected Object run(Presentation context) {
			return null;
		}
	};

	@Before
	public void setUp() throws Exception {
		shell = new Shell(Display.getDefault());
		shelf = Shelf.create();
		node = new SapphirePart() {
		};
		node.init(null, shelf, new PartDef());
		add = node.action("Sapphire.Add");
		plainAdd.init(add, null);
		plainAdd.setId("Sapphire.Add.Plain");
		plainAdd.setEnabled(false);
		add.addHandler(plainAdd);
		CustomOutlineNodeAddActionHandlerFactory factory = new CustomOutlineNodeAddActionHandlerFactory();
		factory.init(add);
		for (SapphireActionHandler h : factory.create()) {
			add.addHandler(h);
		}
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	private FormText link(String actionId, String propertyName) {
		CustomFormComponentDef def = new CustomFormComponentDef();
		def.setHint("action-id", actionId);
		def.setHint("label", "Add a book");
		if (propertyName != null) def.setHint("property-name", propertyName);
		CustomActionLink part = new CustomActionLink();
		part.init(node, null, def);
		FormComponentPresentation p = part.createPresentation(new SwtPresentation(part, null, shell), shell);
		p.render();
		return (FormText) p.controls().get(0);
	}

	@Test
	public void theFilterHidesOnlyTheOtherAddHandlers() {
		SapphireActionHandler other = new SapphireActionHandler() {
			@Override
			protected Object run(Presentation context) {
				return null;
			}
		};
		other.init(add, null);
		other.setId("Sapphire.Delete");
		add.addHandler(other);
		add.addFilter(new CustomOutlineAddActionHandlerFilter());
		List<SapphireActionHandler> active = add.getActiveHandlers();
		assertEquals(2, active.size());
		assertEquals("Sapphire.Add.Book", active.get(0).getId());
		assertTrue(active.get(0) instanceof CustomOutlineNodeAddActionHandlerFactory.AbstractActionHandler);
		assertEquals("Sapphire.Delete", active.get(1).getId());
	}

	@Test
	public void theLinkRunsTheNamedAddHandlerAndFollowsItsEnablement() {
		FormText text = link("Sapphire.Add:Book", "Book");
		assertTrue(text.isEnabled());
		SapphireActionHandler book = add.getActiveHandlers().get(1);
		book.execute(null);
		assertNotNull(shelf.property(Shelf.PROP_BOOK).content());
		// Once the book is there the handler is disabled, and the link with it.
		assertFalse(book.isEnabled());
		assertFalse(text.isEnabled());
	}

	@Test
	public void addIsEnabledAgainOnceTheAddedElementIsGone() {
		SapphireActionHandler book = add.getActiveHandlers().get(1);
		book.execute(null);
		shelf.property(Shelf.PROP_BOOK).clear();
		assertTrue(book.isEnabled());
	}

	@Test
	public void withoutAMatchTheLinkTakesTheFirstHandlerOrStaysDisabled() {
		// No class id: the first active handler (disabled here) is taken.
		assertFalse(link("Sapphire.Add", null).isEnabled());
		// A property name that the custom handler does not add: again the first handler.
		assertFalse(link("Sapphire.Add:Book", "Shelf").isEnabled());
		// A blank property name counts as none, so the custom handler matches.
		assertTrue(link("Sapphire.Add:Book", " ").isEnabled());
		// No such action.
		assertFalse(link("Sapphire.Remove:Book", null).isEnabled());
	}
}
