package com.privavik.myeclipse.ui.adapters;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.junit.Test;

/**
 * The adapters extension hands a file's workbench adapter request to the factory: the file gets the adapter that
 * picks its icon by content type; an element that already is of the asked type is its own adapter.
 */
public class MyEclipseFileAdapterFactoryTest {

    @Test
    public void aFileIsShownThroughTheContentTypeAdapter() {
        IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
                (proxy, method, args) -> null);
        MyEclipseFileAdapterFactory factory = new MyEclipseFileAdapterFactory();
        assertTrue(factory.getAdapter(file, IWorkbenchAdapter.class) instanceof MyEclipseWorkspaceFile);
        assertSame(file, factory.getAdapter(file, IResource.class));
        assertNull(factory.getAdapter(file, Runnable.class));
        assertSame(IWorkbenchAdapter.class, factory.getAdapterList()[0]);
    }
}
