package com.privavik.eclipse.wdt.jsp.debug;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.model.IBreakpoint;
import org.junit.Test;

/**
 * The servers re-register, before they start, the breakpoints set in JSP files only: a breakpoint
 * in a Java file, on a folder or without a marker stays as it is.
 */
public class JSPDebugUtilityTest {

    @Test
    public void onlyTheBreakpointsOfJspFilesAreReregistered() {
        IBreakpoint jsp = breakpoint(resource(IResource.FILE, "jsp"));
        IBreakpoint upperCaseJsp = breakpoint(resource(IResource.FILE, "JSP"));
        IBreakpoint java = breakpoint(resource(IResource.FILE, "java"));
        IBreakpoint folder = breakpoint(resource(IResource.FOLDER, "jsp"));
        IBreakpoint noMarker = breakpoint(null);
        assertArrayEquals(new IBreakpoint[] { jsp, upperCaseJsp },
                JSPDebugUtility.getJSPBreakpoints(new IBreakpoint[] { jsp, java, folder, noMarker, upperCaseJsp }));
    }

    private static IResource resource(int theType, String theExtension) {
        return (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(), new Class<?>[] { IResource.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getType": return theType;
                    case "getFileExtension": return theExtension;
                    default: return null;
                    }
                });
    }

    private static IBreakpoint breakpoint(IResource theResource) {
        IMarker marker = theResource == null ? null
                : (IMarker) Proxy.newProxyInstance(IMarker.class.getClassLoader(), new Class<?>[] { IMarker.class },
                        (proxy, method, args) -> "getResource".equals(method.getName()) ? theResource : null);
        return (IBreakpoint) Proxy.newProxyInstance(IBreakpoint.class.getClassLoader(), new Class<?>[] { IBreakpoint.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getMarker": return marker;
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return null;
                    }
                });
    }
}
