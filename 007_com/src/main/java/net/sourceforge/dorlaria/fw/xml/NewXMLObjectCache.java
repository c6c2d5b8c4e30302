package net.sourceforge.dorlaria.fw.xml;

import com.privavik.eclipse.sqlexplorer.Messages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

import net.sourceforge.dorlaria.fw.id.IHasIdentifier;
import net.sourceforge.dorlaria.fw.util.DuplicateObjectException;

/**
 * XML object cache that uses NewXMLBeanReader/Writer.
 */
public class NewXMLObjectCache extends XMLObjectCache {
	/**
	 * Reflects only the most recent load; false until a load has run.
	 */
	private boolean encrypted = false;

	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * Load the cache with items from the given file.
	 */
	public void load(String xmlFileName) throws FileNotFoundException,
			XMLException, DuplicateObjectException {
		// A null ClassLoader is passed through to NewXMLBeanReader unchanged.
		load(xmlFileName, null);
	}

    /**
     * Load the cache with items from the given reader.
     * @param rdr               Reader to read the XML from.
     * @param cl                ClassLoader used to create the objects.
     * @param ignoreDuplicates  Whether duplicate objects are skipped silently.
     */
	public void load(
		Reader rdr,
		ClassLoader cl,
		boolean ignoreDuplicates) throws XMLException, DuplicateObjectException {

		NewXMLBeanReader xmlRdr = new NewXMLBeanReader();
		xmlRdr.load(rdr, cl);
		// Set before any object is added, so it keeps the file's value even if the load later
		// throws.
		encrypted = xmlRdr.isPassEncrypted();
		Iterator it = xmlRdr.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IHasIdentifier) {
				try {
					add((IHasIdentifier) obj);
				} catch (DuplicateObjectException ex) {
					// With ignoreDuplicates set, the exception is swallowed and loading continues;
					// otherwise objects added earlier in this load remain cached.
					if (!ignoreDuplicates) {
						throw ex;
					}
				}
			} else {
				// Any object without an identifier aborts the whole load, but earlier objects
				// remain added.
				final String msg =
					Messages.NewXMLObjectCache_error_Trying_to_load_object_that_doesnt_implement_HasIdentifier;
				throw new XMLException(msg);
			}
		}
	}

	/**
	 * Load the cache with items from the given file, using a custom
	 * ClassLoader.
	 */
	public void load(String xmlFileName, ClassLoader cl)
		throws FileNotFoundException, XMLException,
		DuplicateObjectException {
		NewXMLBeanReader rdr = new NewXMLBeanReader();
		rdr.load(xmlFileName, cl);
		encrypted = rdr.isPassEncrypted();		
		Iterator it = rdr.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IHasIdentifier) {
				// Unlike the Reader variant, a duplicate here always propagates.
				add((IHasIdentifier) obj);
			} else {
				final String msg =
					Messages.NewXMLObjectCache_error_Trying_to_load_object_that_doesnt_implement_HasIdentifier;
				throw new XMLException(msg);
			}
		}
    }

    /**
     * Save all the objects in a cache to an XML file.
     *
     * @param	xmlFilename		Full name of XML file to save to.
     *
     * @throws IOException
     * @throws XMLException
     */
	public synchronized void save(String xmlFilename)
		throws IOException, XMLException {
	    NewXMLBeanWriter wtr = new NewXMLBeanWriter();		
		Class[] classes = getAllClasses();
		for (int i = 0; i < classes.length; ++i) {
			Iterator it = getAllForClass(classes[i]);
			while (it.hasNext()) {
				wtr.addToRoot(it.next());
			}
		}
		// Objects of every class go under one root, written only after all have been collected.
		wtr.save(xmlFilename);
    }

    /**
     * Save all the objects of class <objClass> in a cache to an XML file.
     *
     * @param	xmlFilename		Full name of XML file to save to.
     * @param   objClass        Class whose instances to save.
     *
     * @throws IOException
     * @throws XMLException
     */
	public synchronized void saveAllForClass(String xmlFilename,
		Class objClass) throws IOException, XMLException {
		NewXMLBeanWriter wtr = new NewXMLBeanWriter();		
		Iterator it = getAllForClass(objClass);
		while (it.hasNext()) {
			wtr.addToRoot(it.next());
		}
		wtr.save(xmlFilename);
    }

}
