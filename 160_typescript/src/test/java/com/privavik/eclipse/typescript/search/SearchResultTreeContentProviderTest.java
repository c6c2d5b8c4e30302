package com.privavik.eclipse.typescript.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.typescript.services.language.ReferenceEntry;
import com.privavik.eclipse.typescript.services.language.TextSpan;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

/** Find References: the Search view's tree of the found references, by project, folder, file and line. */
public class SearchResultTreeContentProviderTest {

    private static <T> T resource(Class<T> type, String name, IContainer parent) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            switch (m.getName()) {
            case "getParent":
                return parent;
            case "equals":
                return p == a[0];
            case "hashCode":
                return System.identityHashCode(p);
            case "toString":
                return name;
            default:
                return null;
            }
        }));
    }

    private static FindReferenceMatch match(IFile file, int offset, int line) {
        return new FindReferenceMatch(file, new ReferenceEntry("eclipse:/" + file, new TextSpan(offset, 5), line, "greet()"));
    }

    @Test
    public void referencesAreShownByResourceThenByLineInLineOrder() {
        IProject project = resource(IProject.class, "p", null);
        IFolder folder = resource(IFolder.class, "p/src", project);
        IFile a = resource(IFile.class, "p/src/a.ts", folder);
        IFile b = resource(IFile.class, "p/src/b.ts", folder);
        SearchResult result = new SearchResult(new FindReferencesQuery(null, 0, "greet"));
        FindReferenceMatch a3second = match(a, 60, 3);
        FindReferenceMatch a3first = match(a, 50, 3);
        FindReferenceMatch a1 = match(a, 5, 1);
        result.addMatch(a3second);
        result.addMatch(a3first);
        result.addMatch(a1);
        result.addMatch(match(b, 20, 2));

        SearchResultTreeContentProvider provider = new SearchResultTreeContentProvider();
        provider.inputChanged(null, null, result);

        assertArrayEquals(new Object[] { project }, provider.getElements(result));
        assertArrayEquals(new Object[] { folder }, provider.getChildren(project));
        assertEquals(new HashSet<Object>(Arrays.asList(a, b)), new HashSet<Object>(Arrays.asList(provider.getChildren(folder))));
        Object[] lines = provider.getChildren(a);
        assertEquals(2, lines.length);
        assertEquals(Arrays.asList(a1), ((LineResult) lines[0]).getMatches());
        assertEquals(Arrays.asList(a3first, a3second), ((LineResult) lines[1]).getMatches());
        assertEquals(a, provider.getParent(lines[1]));
        assertEquals("'greet' - 4 references in the project", result.getLabel());
    }
}
