package com.privavik.javascript.debug.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IMemento;
import org.junit.Test;

/**
 * The workbench saves a Web 2.0 browser editor through its input's persistable and reopens it through the
 * registered factory: the URL last set comes back; a memento without one restores nothing.
 */
public class Web20BrowserEditorInputElementFactoryTest {

    @Test
    public void theBrowsedUrlSurvivesARestart() {
        Web20BrowserEditorInput input = new Web20BrowserEditorInput("http://localhost/a.html");
        input.setURL("http://localhost/b.html");
        IMemento memento = memento();
        input.getPersistable().saveState(memento);
        Web20BrowserEditorInputElementFactory factory = new Web20BrowserEditorInputElementFactory();
        assertEquals("http://localhost/b.html", ((Web20BrowserEditorInput) factory.createElement(memento)).getURL());
        assertEquals("com.privavik.javascript.debug.ui.editor.web20memento", input.getPersistable().getFactoryId());
        assertNull(factory.createElement(memento()));
    }

    @Test
    public void eachEditorSavesItsOwnUrl() {
        Web20BrowserEditorInput first = new Web20BrowserEditorInput("http://localhost/first.html");
        new Web20BrowserEditorInput("http://localhost/a.html").setURL("http://localhost/second.html");
        IMemento memento = memento();
        first.getPersistable().saveState(memento);
        assertEquals("http://localhost/first.html", ((Web20BrowserEditorInput) new Web20BrowserEditorInputElementFactory().createElement(memento)).getURL());
    }

    private static IMemento memento() {
        Map<String, String> values = new HashMap<>();
        return (IMemento) Proxy.newProxyInstance(IMemento.class.getClassLoader(), new Class<?>[] { IMemento.class },
                (proxy, method, args) -> {
                    if ("putString".equals(method.getName()))
                        values.put((String) args[0], (String) args[1]);
                    return "getString".equals(method.getName()) ? values.get(args[0]) : null;
                });
    }
}
