package com.privavik.eclipse.editor.ui.internal;

import static org.junit.Assert.assertEquals;

import org.eclipse.sapphire.ElementType;
import org.junit.Test;

/** The descriptor editors' licence check: without a licence they keep to the no-licence definition. */
public class MyEclipseEditorForXMLTest {

	private static class Editor extends MyEclipseEditorForXML {
		int versionLookups;
		int fallbacks;

		@Override
		protected EditorSettings determineEditorSettings() {
			versionLookups++;
			return new EditorSettings(Shelf.TYPE, "com.example.Versioned");
		}

		@Override
		protected LicenseLevel getLicenseLevel() {
			return LicenseLevel.BLUE;
		}

		@Override
		protected ElementType getDefaultEditorElementType() {
			fallbacks++;
			return Shelf.TYPE;
		}
	}

	@Test
	public void withoutALicenceTheVersionedDefinitionIsNeverChosen() {
		Editor editor = new Editor();
		// The core plug-in is not started here, so the licence check refuses, on every renaming.
		editor.setPartName("ra.xml");
		editor.setPartName("ra.xml");
		assertEquals(0, editor.versionLookups);
		assertEquals(2, editor.fallbacks);
		assertEquals("ra.xml", editor.getPartName());
	}
}
