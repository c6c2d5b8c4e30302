/* Stand-in for the JH Labs image editor engine (com.jhlabs.beans.PropertySheet): edits the number, boolean and text
 * properties of a bean (a text field a property; Enter sets it and tells the change listeners); a property list loaded
 * from XML (<property name="..."/> elements) limits the properties shown to those named. */
package com.jhlabs.beans;

import java.awt.GridLayout;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PropertySheet extends JPanel {
	private Object object;
	private final java.util.List<javax.swing.event.ChangeListener> listeners = new java.util.ArrayList<javax.swing.event.ChangeListener>();
	private final java.util.Set<String> shown = new java.util.HashSet<String>();

	public void addChangeListener(javax.swing.event.ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(javax.swing.event.ChangeListener l) {
		listeners.remove(l);
	}

	/** Reads the names of the properties to show. */
	public void loadXML(java.io.InputStream in) {
		try {
			org.w3c.dom.NodeList nodes = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("property");
			for (int i = 0; i < nodes.getLength(); i++)
				shown.add(((org.w3c.dom.Element) nodes.item(i)).getAttribute("name"));
		} catch (Exception e) {
			// an unreadable list leaves every property shown
		}
	}

	public PropertySheet() {
		super(new GridLayout(0, 2));
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
		removeAll();
		if (object != null) {
			try {
				for (final PropertyDescriptor p : Introspector.getBeanInfo(object.getClass(), Object.class).getPropertyDescriptors()) {
					final Method read = p.getReadMethod(), write = p.getWriteMethod();
					Class<?> type = p.getPropertyType();
					if (read == null || write == null || !(type.isPrimitive() || type == String.class))
						continue;
					if (!shown.isEmpty() && !shown.contains(p.getName()))
						continue;
					final JTextField field = new JTextField(String.valueOf(read.invoke(object)), 8);
					field.addActionListener(e -> set(write, field.getText()));
					add(new JLabel(p.getDisplayName()));
					add(field);
				}
			} catch (Exception e) {
				// a bean that cannot be read shows no properties
			}
		}
		revalidate();
		repaint();
	}

	private void set(Method write, String text) {
		Class<?> type = write.getParameterTypes()[0];
		try {
			Object value = type == int.class ? Integer.valueOf(text) : type == float.class ? Float.valueOf(text)
					: type == double.class ? Double.valueOf(text) : type == boolean.class ? Boolean.valueOf(text) : text;
			write.invoke(object, value);
			javax.swing.event.ChangeEvent event = new javax.swing.event.ChangeEvent(this);
			for (javax.swing.event.ChangeListener l : new java.util.ArrayList<javax.swing.event.ChangeListener>(listeners))
				l.stateChanged(event);
		} catch (Exception e) {
			// a value of the wrong form is not set
		}
	}
}
