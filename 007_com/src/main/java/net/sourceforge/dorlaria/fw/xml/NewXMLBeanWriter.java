package net.sourceforge.dorlaria.fw.xml;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes beans to an XML file (java.beans XML) that NewXMLBeanReader reads back. The passwords
 * are written as they are held (the flag at the start says they are not encrypted).
 */
public class NewXMLBeanWriter {

	private final List _beans = new ArrayList();

	public void addToRoot(Object bean) {
		_beans.add(bean);
	}

	public void save(String xmlFileName) throws IOException, XMLException {
		final List errors = new ArrayList();
		XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(xmlFileName)));
		encoder.setExceptionListener(e -> errors.add(e));
		try {
			encoder.writeObject(Boolean.FALSE);
			for (int i = 0; i < _beans.size(); i++) {
				encoder.writeObject(_beans.get(i));
			}
		} finally {
			encoder.close();
		}
		if (!errors.isEmpty()) {
			throw new XMLException((Throwable) errors.get(0));
		}
	}
}
