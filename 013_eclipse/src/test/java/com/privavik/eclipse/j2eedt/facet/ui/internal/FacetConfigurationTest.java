package com.privavik.eclipse.j2eedt.facet.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privavik.eclipse.j2eedt.core.DirProjects;

/** A generic facet install configuration read from its extension element, and its dependency rules. */
public class FacetConfigurationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IConfigurationElement element(String name, String[] attrs, IConfigurationElement... children) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < attrs.length; i += 2) {
			map.put(attrs[i], attrs[i + 1]);
		}
		return (IConfigurationElement) Proxy.newProxyInstance(IConfigurationElement.class.getClassLoader(),
				new Class<?>[] { IConfigurationElement.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getName":
						return name;
					case "getAttribute":
						return map.get(args[0]);
					case "getChildren":
						return args == null ? children
								: Arrays.stream(children).filter(c -> c.getName().equals(args[0])).toArray(IConfigurationElement[]::new);
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	private static String[] a(String... attrs) {
		return attrs;
	}

	@Test
	public void readsTheDependencyTreeAndListsTheFacetsStillNeeded() throws Exception {
		FacetConfiguration jstl = new FacetConfiguration(element("facet", a("id", "jst.jstl"),
				element("facet-version", a("version", "1.2", "label", "JSTL 1.2", "default", "true")),
				element("dep-facet", a("id", "java")),
				element("or", a(), element("dep-facet", a("id", "jst.web")), element("dep-facet", a("id", "jst.webfragment"))),
				element("dep-facet", a("id", "no.such.facet"))));
		// the undefined dependency is left out of the tree
		assertEquals("jst.jstl (java && (jst.web || jst.webfragment))", jstl.toString());
		assertFalse(jstl.isInstallable());

		File dir = DirProjects.module(tmp.newFolder("shop"), "shop", "jst.ejb", "3.0");
		IFacetedProject project = ProjectFacetsManager.create(DirProjects.project("shop", dir));
		// java is there; of the alternatives the first one that fits is asked for
		assertEquals(Arrays.asList(ProjectFacetsManager.getProjectFacet("jst.web")),
				jstl.getRequiredFacets(project.createWorkingCopy()));
		assertTrue(jstl.canInstall(project.getProjectFacets()));

		Set<IProjectFacetVersion> withJstl = new HashSet<IProjectFacetVersion>(project.getProjectFacets());
		withJstl.add(ProjectFacetsManager.getProjectFacet("jst.jstl").getVersion("1.1"));
		assertFalse("a facet present in any version is not installed again", jstl.canInstall(withJstl));
	}
}
