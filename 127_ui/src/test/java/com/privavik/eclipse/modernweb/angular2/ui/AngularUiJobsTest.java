package com.privavik.eclipse.modernweb.angular2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.Test;

import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.core.language.CompletionKindModifier;
import com.privavik.eclipse.modernweb.angular2.ui.newelements.NewElementDataModelProvider;
import com.privavik.eclipse.modernweb.angular2.ui.update.AngularCLIVersionUpdateDataModelProvider;
import com.privavik.eclipse.modernweb.angular2.ui.update.AngularCLIVersionUpdateDetailsWizardPage;
import com.privavik.eclipse.modernweb.angular2.ui.update.IAngularCLIVersionUpdateDataModelProperties;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

/**
 * The data model of the new component, pipe and service wizards (the "ng generate" command they run
 * and the element name rule), and the Angular kinds that the TypeScript content assist asks this
 * part's service extension to draw.
 */
public class AngularUiJobsTest {

	private static IDataModel element(String type, String name) {
		IDataModel model = DataModelFactory.createDataModel(new NewElementDataModelProvider());
		model.setProperty("IModernwebDataModelProperties.ELEMENT_TYPE", type);
		model.setProperty("IModernwebDataModelProperties.ELEMENT_NAME", name);
		model.setProperty("IModernwebDataModelProperties.VALID_APP_PATH", "/web/src/app");
		return model;
	}

	@SuppressWarnings("unchecked")
	private static String command(IDataModel model) {
		List<Command> commands = (List<Command>) model.getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
		assertEquals(1, commands.size());
		return commands.get(0).getCommand();
	}

	@Test
	public void elementWizardsRunNgGenerateBelowTheAppFolder() {
		IDataModel component = element("Component", "user-list");
		component.setProperty("IModernwebDataModelProperties.SOURCE_FOLDER", "/web/src/app/shared/ui");
		assertEquals("ng g component shared/ui/user-list", command(component));

		component.setProperty("IModernwebDataModelProperties.ADVANCED_NOSPEC", false);
		component.setProperty("IModernwebDataModelProperties.ADVANCED_ROUTE", true);
		assertEquals("ng g component shared/ui/user-list --route true --spec false", command(component));

		// the app folder itself, or one outside it, leaves the name bare
		IDataModel pipe = element("Pipe", "sort");
		pipe.setProperty("IModernwebDataModelProperties.SOURCE_FOLDER", "/web/src/app");
		assertEquals("ng g pipe sort", command(pipe));
		pipe.setProperty("IModernwebDataModelProperties.ADVANCED_FLAT", false);
		pipe.setProperty("IModernwebDataModelProperties.SOURCE_FOLDER", "/other/lib");
		assertEquals("ng g pipe sort --flat false", command(pipe));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cliUpdateInstallsBridgeUpdatesThenReinstalls() {
		IProject project = (IProject) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IProject.class }, (proxy, method, args) -> "getLocation".equals(method.getName())
						? new Path("/work/ngapp") : null);
		IDataModel model = DataModelFactory.createDataModel(new AngularCLIVersionUpdateDataModelProvider());
		model.setProperty("IProjectCreationPropertiesNew.PROJECT", project);
		List<Command> commands = (List<Command>) model.getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
		String date = model.getStringProperty(IAngularCLIVersionUpdateDataModelProperties.DATE);
		assertTrue(date, date.matches("\\d{8}"));
		assertEquals(Arrays.asList("npm install --save-dev angular-ide",
				"ngide update-angular-cli --update-reference-file ng-update." + date + ".md --log-file ng-update." + date + ".log",
				"rm -Rf node_modules", "npm install"),
				Arrays.asList(commands.get(0).getCommand(), commands.get(1).getCommand(), commands.get(2).getCommand(),
						commands.get(3).getCommand()));
	}

	@Test
	public void cliUpdatePageOpensWithoutAProject() {
		Shell shell = new Shell(Display.getDefault());
		AngularCLIVersionUpdateDetailsWizardPage page = new AngularCLIVersionUpdateDetailsWizardPage(null);
		page.createControl(shell);
		assertEquals("No project is selected.", ((StyledText) ((Composite) page.getControl()).getChildren()[0]).getText());
		shell.dispose();
	}

	@Test
	public void elementNameMustStartLowercase() {
		for (String good : Arrays.asList("user-list", "a", "list2")) {
			assertTrue(good, element("Service", good).validateProperty("IModernwebDataModelProperties.ELEMENT_NAME").isOK());
		}
		for (String bad : Arrays.asList("UserList", "1list", "user list")) {
			IStatus status = element("Service", bad).validateProperty("IModernwebDataModelProperties.ELEMENT_NAME");
			assertEquals(bad, "Invalid name", status.getMessage());
		}
		assertEquals("A element name is required.",
				element("Service", "").validateProperty("IModernwebDataModelProperties.ELEMENT_NAME").getMessage());
		assertFalse(element("", "x").validateProperty("IModernwebDataModelProperties.ELEMENT_TYPE").isOK());
	}

	@Test
	public void serviceExtensionDrawsAngularKindsFromTheirNames() {
		AngularServices services = new AngularServices();
		// kinds and modifiers made again from the service's strings still find their icons
		assertEquals(Angular2UIPlugin.IMG_CA_DIR_INOUT, AngularServices.getImageKey(services.getScriptElementKind("directive property"),
				Collections.singletonList(services.getScriptElementKindModifier("inout"))));
		assertEquals(Angular2UIPlugin.IMG_CA_HTML_OUT, AngularServices.getImageKey(services.getScriptElementKind("html property"),
				Collections.singletonList(services.getScriptElementKindModifier("out"))));
		assertEquals(Angular2UIPlugin.IMG_CA_PIPE,
				AngularServices.getImageKey(services.getScriptElementKind("pipe"), Collections.<ScriptElementKindModifier>emptyList()));
		// a TypeScript kind that is no Angular kind: no icon of this part
		assertEquals(null, AngularServices.getImageKey(
				com.privavik.eclipse.typescript.services.language.ScriptElementKind.CLASS_ELEMENT,
				Collections.<ScriptElementKindModifier>emptyList()));
		assertEquals(null, services.getScriptElementKind("no such kind"));
		assertEquals(null, services.getScriptElementKindModifier("no such modifier"));
	}

	@Test
	public void bindingPrefixesPickTheLongestFirst() {
		assertEquals(CompletionKindModifier.IN_OUT, CompletionKindModifier.fromElementName("[(ngModel)]"));
		assertEquals(CompletionKindModifier.IN, CompletionKindModifier.fromElementName("[value]"));
		assertEquals(CompletionKindModifier.OUT, CompletionKindModifier.fromElementName("(click)"));
		assertEquals(CompletionKindModifier.TEMPL, CompletionKindModifier.fromElementName("*ngFor"));
		assertEquals(CompletionKindModifier.ATTR, CompletionKindModifier.fromElementName("title"));
	}
}
