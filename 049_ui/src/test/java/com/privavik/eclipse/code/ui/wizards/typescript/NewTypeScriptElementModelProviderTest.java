package com.privavik.eclipse.code.ui.wizards.typescript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.Test;

/**
 * The TypeScript class, interface and enum wizards: the page's rules and the template each wizard
 * hands to the operation.
 */
public class NewTypeScriptElementModelProviderTest implements INewTypeScriptElementModelProperties {

	private final IDataModel model = DataModelFactory.createDataModel(new NewTypeScriptElementModelProvider());

	@Test
	public void fileNameFollowsTheTypeNameUntilTheUserSetsOne() {
		model.setStringProperty(TYPE_NAME, "Greeter");
		assertEquals("greeter.ts", model.getStringProperty(FILE_NAME));
		model.setStringProperty(FILE_NAME, "hello.tsx");
		model.setStringProperty(TYPE_NAME, "Other");
		assertEquals("hello.tsx", model.getStringProperty(FILE_NAME));
	}

	@Test
	public void pageInputIsRejectedBeforeTheWorkspaceIsAsked() {
		assertError("Name must be specified.", TYPE_NAME);
		assertError("Source folder must be specified.", LOCATION);
		model.setStringProperty(FILE_NAME, "src/greeter.ts");
		assertError("File name must be valid.", FILE_NAME);
		model.setStringProperty(FILE_NAME, "");
		assertError("File name must be specified.", FILE_NAME);
	}

	@Test
	public void aFileNameIsCheckedBeforeASourceFolderIsChosen() {
		model.setStringProperty(TYPE_NAME, "Greeter");
		assertEquals(IStatus.OK, model.validateProperty(FILE_NAME).getSeverity());
	}

	private void assertError(String message, String property) {
		IStatus status = model.validateProperty(property);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(message, status.getMessage());
	}

	@Test
	public void everyWizardsTemplateShipsWithItsPlaceholders() throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		for (Class<?> c : new Class<?>[] { NewTypeScriptClassWizard.class, NewTypeScriptInterfaceWizard.class,
				NewTypeScriptEnumWizard.class }) {
			// the wizards build their data model in the constructor, which needs the running workbench
			Object wizard = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c);
			Method name = c.getDeclaredMethod("getTemplateName");
			name.setAccessible(true);
			File template = new File("049_ui/resources/templates/wizards/typescript", (String) name.invoke(wizard));
			String text = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
			assertTrue(template + " names the type", text.contains("%name%"));
			assertTrue(template + " leaves the caret on line 2", text.split("\n").length >= 3);
		}
	}
}
