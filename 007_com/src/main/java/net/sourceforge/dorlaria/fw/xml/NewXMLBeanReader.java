package net.sourceforge.dorlaria.fw.xml;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the beans that NewXMLBeanWriter wrote (java.beans XML). The document starts with a flag
 * that says whether the passwords in it are encrypted.
 */
public class NewXMLBeanReader {

	private final List _beans = new ArrayList();

	private boolean _passEncrypted;

	public void load(String xmlFileName, ClassLoader cl) throws FileNotFoundException, XMLException {
		InputStream in = new BufferedInputStream(new FileInputStream(xmlFileName));
		try {
			load(in, cl);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void load(Reader rdr, ClassLoader cl) throws XMLException {
		StringWriter text = new StringWriter();
		char[] buf = new char[4096];
		try {
			for (int n; (n = rdr.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
		} catch (IOException e) {
			throw new XMLException(e);
		}
		load(new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)), cl);
	}

	private void load(InputStream in, ClassLoader cl) throws XMLException {
		_beans.clear();
		_passEncrypted = false;
		final List errors = new ArrayList();
		XMLDecoder decoder = new XMLDecoder(in, null, e -> errors.add(e),
				cl != null ? cl : NewXMLBeanReader.class.getClassLoader());
		try {
			boolean first = true;
			while (true) {
				Object obj = decoder.readObject();
				if (first && obj instanceof Boolean) {
					_passEncrypted = ((Boolean) obj).booleanValue();
				} else {
					_beans.add(obj);
				}
				first = false;
			}
		} catch (ArrayIndexOutOfBoundsException end) {
			// no more objects
		} finally {
			decoder.close();
		}
		if (!errors.isEmpty()) {
			throw new XMLException((Throwable) errors.get(0));
		}
	}

	public boolean isPassEncrypted() {
		return _passEncrypted;
	}

	public Iterator iterator() {
		return _beans.iterator();
	}
}
