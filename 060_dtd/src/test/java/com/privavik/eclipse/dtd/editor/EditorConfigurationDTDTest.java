package com.privavik.eclipse.dtd.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.junit.Before;
import org.junit.Test;

import com.privavik.eclipse.dtd.core.DTDCore;
import com.privavik.eclipse.dtd.core.DTDCorePreferenceNames;

public class EditorConfigurationDTDTest {

	private final PreferenceStore prefs = new PreferenceStore();

	@Before
	public void plugin() {
		// the plug-in as the platform makes it, with its preferences in memory
		new DTDCore() {
			public IPreferenceStore getPreferenceStore() {
				return prefs;
			}
		};
		prefs.setDefault(DTDCorePreferenceNames.INDENTATION_CHAR, DTDCorePreferenceNames.TAB);
		prefs.setDefault(DTDCorePreferenceNames.INDENTATION_SIZE, 1);
	}

	private static String type(IAutoEditStrategy strategy, IDocument document, int offset, String text) {
		DocumentCommand command = new DocumentCommand() {
		};
		command.offset = offset;
		command.length = 0;
		command.text = text;
		command.doit = true;
		strategy.customizeDocumentCommand(document, command);
		return command.text;
	}

	private static IAutoEditStrategy tabStrategy() {
		IAutoEditStrategy[] strategies = new EditorConfigurationDTD().getAutoEditStrategies(null, IDocument.DEFAULT_CONTENT_TYPE);
		assertTrue(strategies.length > 1);
		IAutoEditStrategy last = strategies[strategies.length - 1];
		assertTrue(last instanceof AutoEditStrategyForTabs);
		return last;
	}

	@Test
	public void tabBecomesSpacesToTheNextStopWhenSpacesAreChosen() {
		prefs.setValue(DTDCorePreferenceNames.INDENTATION_CHAR, DTDCorePreferenceNames.SPACE);
		prefs.setValue(DTDCorePreferenceNames.INDENTATION_SIZE, 4);
		IDocument document = new Document("<!ELEMENT a>\n  x");
		IAutoEditStrategy strategy = tabStrategy();
		assertEquals("  ", type(strategy, document, 15, "\t"));
		assertEquals("    ", type(strategy, document, 13, "\t"));
		assertEquals("a", type(strategy, document, 13, "a"));
	}

	@Test
	public void tabStaysWithTheDefaultIndentation() {
		assertEquals("\t", type(tabStrategy(), new Document("<!ELEMENT a>"), 0, "\t"));
	}
}
