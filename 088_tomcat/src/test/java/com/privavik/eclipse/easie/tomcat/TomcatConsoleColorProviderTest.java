package com.privavik.eclipse.easie.tomcat;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.core.ui.console.CustomConsoleStreamMonitor;

import java.lang.reflect.Proxy;

import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.ui.console.IConsole;
import org.junit.Test;

/**
 * Tomcat's error output in the console: each SEVERE entry with its stack trace goes to the error
 * stream, the rest to the output stream, and the text is kept as it came.
 */
public class TomcatConsoleColorProviderTest {

    @Test
    public void eachSevereTraceIsAnErrorAndAPartialLineStaysWhole() {
        final CustomConsoleStreamMonitor processErr = new CustomConsoleStreamMonitor();
        final IStreamsProxy[] shown = new IStreamsProxy[1];
        IConsole console = (IConsole) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IConsole.class },
                (proxy, method, args) -> {
                    if ("connect".equals(method.getName()) && args[0] instanceof IStreamsProxy) {
                        shown[0] = (IStreamsProxy) args[0];
                    }
                    return null;
                });
        TomcatConsoleColorProvider.getFactory().createCustomConsoleColorProvider().connect(new IStreamsProxy() {
            public IStreamMonitor getErrorStreamMonitor() {
                return processErr;
            }

            public IStreamMonitor getOutputStreamMonitor() {
                return new CustomConsoleStreamMonitor();
            }

            public void write(String input) {
            }
        }, console);

        String first = "SEVERE: Servlet failed\njava.lang.IllegalStateException\n\tat org.shop.Cart.add(Cart.java:12)\n";
        String second = "SEVERE: Filter failed\njava.io.IOException\n\tat org.shop.Log.write(Log.java:7)\n";
        processErr.appendText(first + second + "INFO: Server st");
        assertEquals(first + second, shown[0].getErrorStreamMonitor().getContents());
        assertEquals("INFO: Server st", shown[0].getOutputStreamMonitor().getContents());
    }
}
