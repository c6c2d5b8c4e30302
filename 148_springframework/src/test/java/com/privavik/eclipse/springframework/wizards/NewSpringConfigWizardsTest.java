package com.privavik.eclipse.springframework.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.junit.After;
import org.junit.Test;

/** The link pages of the new beans config and new web flow wizards: shown only when the project has something to link to. */
public class NewSpringConfigWizardsTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void close() {
		shell.dispose();
	}

	/** An open Spring project whose .springBeans description holds the given text. */
	private static IProject project(String description) {
		IProject[] project = new IProject[1];
		project[0] = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "isAccessible": return true;
					case "getName": return "shop";
					case "getFile": return file(project[0], (String) args[0], ".springBeans".equals(args[0]) ? description : null);
					case "equals": return proxy == args[0];
					case "hashCode": return 7;
					default: return null;
					}
				});
		return project[0];
	}

	private static IFile file(IProject project, String path, String content) {
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "exists": return content != null;
					case "getContents": return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
					case "getProject": return project;
					case "getName": return path;
					case "getProjectRelativePath": return new org.eclipse.core.runtime.Path(path);
					default: return null;
					}
				});
	}

	/** The page's list of configs and config sets. */
	private static Table table(IWizardPage page) {
		return (Table) ((Composite) page.getControl()).getChildren()[0];
	}

	private static final String CONFIG_ONLY = "<beansProjectDescription><configs><config>src/applicationContext.xml</config></configs>"
			+ "<configSets></configSets></beansProjectDescription>";

	private static final String CONFIG_AND_SET = "<beansProjectDescription><configs><config>src/applicationContext.xml</config></configs>"
			+ "<configSets><configSet><name>web</name><configs><config>src/applicationContext.xml</config></configs></configSet>"
			+ "</configSets></beansProjectDescription>";

	@Test
	public void beansLinkPageOnlyForAProjectWithConfigSets() {
		NewSpringBeansConfigFileWizard wizard = new NewSpringBeansConfigFileWizard();
		NewSpringBeansConfigFileWizard.MELinkToBeansConfigSetsWizardPage page = wizard.new MELinkToBeansConfigSetsWizardPage("link");
		page.createControl(shell);
		assertFalse(page.setProject(project(CONFIG_ONLY)));
		IProject withSet = project(CONFIG_AND_SET);
		assertTrue(page.setProject(withSet));
		assertEquals(1, table(page).getItemCount());
		assertEquals("web", table(page).getItem(0).getText());
	}

	@Test
	public void webflowLinkPageForAProjectWithConfigsOrSets() {
		NewSpringWebflowConfigWizard wizard = new NewSpringWebflowConfigWizard();
		NewSpringWebflowConfigWizard.MELinkToBeansConfigWizardPage page = wizard.new MELinkToBeansConfigWizardPage("link");
		page.createControl(shell);
		assertFalse(page.setProject(project("<beansProjectDescription><configs></configs><configSets></configSets></beansProjectDescription>")));
		assertTrue(page.setProject(project(CONFIG_ONLY)));
		assertEquals(1, table(page).getItemCount());
		assertTrue(page.setProject(project(CONFIG_AND_SET)));
		assertEquals(2, table(page).getItemCount());
	}

	@Test
	public void folderModeOkKeepsTheChosenSourceFolderAndCloses() {
		if (JavaPlugin.getDefault() == null) {
			new JavaPlugin(); // the dialog's Java element sorter asks the (not started) Java UI plug-in for its member order
		}
		IFolder folder = (IFolder) Proxy.newProxyInstance(IFolder.class.getClassLoader(), new Class<?>[] { IFolder.class },
				(proxy, method, args) -> null);
		IPackageFragmentRoot root = (IPackageFragmentRoot) Proxy.newProxyInstance(IPackageFragmentRoot.class.getClassLoader(),
				new Class<?>[] { IPackageFragmentRoot.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getKind": return IPackageFragmentRoot.K_SOURCE;
					case "getResource": return folder;
					case "equals": return proxy == args[0];
					case "hashCode": return 11;
					default: return null;
					}
				});
		ITreeContentProvider content = new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return new Object[] { root };
			}

			public Object[] getChildren(Object parent) {
				return new Object[0];
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return false;
			}
		};
		SpringConfigLocationSelectionDialog dialog = new SpringConfigLocationSelectionDialog(shell, new LabelProvider() {
			public String getText(Object element) {
				return "src";
			}
		}, content, false);
		dialog.setInput("workspace");
		dialog.setInitialSelection(root);
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.okPressed();
		assertSame(folder, dialog.getFirstResult());
		assertNull(dialog.getShell());
	}

	@Test
	public void folderModeShowsThePackagesOfASourceFolder() throws Exception {
		if (JavaPlugin.getDefault() == null) {
			new JavaPlugin();
		}
		Field filters = ElementTreeSelectionDialog.class.getDeclaredField("fFilters");
		filters.setAccessible(true);
		ViewerFilter filter = ((List<ViewerFilter>) filters.get(new SpringConfigLocationSelectionDialog(shell, new LabelProvider(), null, false))).get(0);
		Object pkg = Proxy.newProxyInstance(IPackageFragment.class.getClassLoader(), new Class<?>[] { IPackageFragment.class },
				(proxy, method, args) -> "getElementType".equals(method.getName()) ? IJavaElement.PACKAGE_FRAGMENT : null);
		assertTrue(filter.select(null, null, pkg));
	}
}
