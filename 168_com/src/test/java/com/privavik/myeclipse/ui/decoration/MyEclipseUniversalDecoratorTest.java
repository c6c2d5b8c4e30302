package com.privavik.myeclipse.ui.decoration;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IDecoration;
import org.junit.Test;

/**
 * The navigator decorator hands projects to the Spring beans decorator only when they are Spring projects
 * (a .springBeans file) without a J2EE nature: a Spring web project keeps its web project look.
 */
public class MyEclipseUniversalDecoratorTest {

    @Test
    public void onlySpringProjectsWithoutAJ2EENatureGetTheSpringOverlay() {
        assertEquals(1, overlays(project(true, null)));
        assertEquals(0, overlays(project(true, "com.privavik.eclipse.j2eedt.core.webnature")));
        assertEquals(0, overlays(project(true, "com.privavik.eclipse.j2eedt.core.earnature")));
        assertEquals(0, overlays(project(false, null)));
    }

    private static int overlays(Object element) {
        List<Object> added = new ArrayList<>();
        IDecoration decoration = (IDecoration) Proxy.newProxyInstance(IDecoration.class.getClassLoader(),
                new Class<?>[] { IDecoration.class }, (proxy, method, args) -> {
                    if ("addOverlay".equals(method.getName()))
                        added.add(args[0]);
                    return null;
                });
        new MyEclipseUniversalDecorator().decorate(element, decoration);
        return added.size();
    }

    /** An open project; springBeans: it holds a .springBeans file; nature: the one nature it has (or none). */
    private static IProject project(boolean springBeans, String nature) {
        IFile description = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
                (proxy, method, args) -> "exists".equals(method.getName()) ? springBeans : null);
        return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "isAccessible": return true;
                    case "getFile": return ".springBeans".equals(args[0]) ? description : null;
                    case "hasNature": return args[0].equals(nature);
                    case "getAdapter": return null;
                    default: return null;
                    }
                });
    }
}
