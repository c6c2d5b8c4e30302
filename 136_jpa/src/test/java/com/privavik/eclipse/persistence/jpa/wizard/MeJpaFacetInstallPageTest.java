package com.privavik.eclipse.persistence.jpa.wizard;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JPA facet install page shows the Spring JPA page after it only for a project with the Spring facet above 2.
 */
public class MeJpaFacetInstallPageTest {

	@BeforeClass
	public static void display() {
		// the wizard's image registry needs the display
		Display.getDefault();
	}

	/** A working copy of a project without the Spring facet. */
	private static IFacetedProjectWorkingCopy withoutSpring() {
		return (IFacetedProjectWorkingCopy) Proxy.newProxyInstance(MeJpaFacetInstallPageTest.class.getClassLoader(),
				new Class<?>[] { IFacetedProjectWorkingCopy.class }, (proxy, method, args) -> {
					if (method.getName().equals("hasProjectFacet"))
						return false;
					throw new UnsupportedOperationException(method.getName());
				});
	}

	private static MeJpaFacetInstallPage installPage() {
		MeJpaFacetInstallPage page = new MeJpaFacetInstallPage();
		page.getDataModel().setProperty("IFacetDataModelProperties.FACETED_PROJECT_WORKING_COPY", withoutSpring());
		return page;
	}

	private static Wizard wizard() {
		return new Wizard() {
			public boolean performFinish() {
				return true;
			}
		};
	}

	@Test
	public void withoutSpringTheSpringJpaPageIsSkipped() {
		MeJpaFacetInstallPage install = installPage();
		WizardPage after = new WizardPage("after") {
			public void createControl(Composite parent) {
			}
		};
		Wizard wizard = wizard();
		wizard.addPage(install);
		wizard.addPage(new SpringJpaSupportPage());
		wizard.addPage(after);
		assertSame(after, install.getNextPage());
	}

	@Test
	public void withoutSpringAndNoPageAfterTheSpringPageThereIsNoNextPage() {
		MeJpaFacetInstallPage install = installPage();
		Wizard wizard = wizard();
		wizard.addPage(install);
		wizard.addPage(new SpringJpaSupportPage());
		assertNull(install.getNextPage());
		Wizard alone = wizard();
		MeJpaFacetInstallPage last = installPage();
		alone.addPage(last);
		assertNull(last.getNextPage());
	}
}
