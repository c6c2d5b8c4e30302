package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.util.Util;

import java.util.HashMap;

/**
 * Orders session-factory child element names by their position in the list below.
 */
public class HibernateConfigXMLElementComparable {

	static final int NOT_FOUND_VALUE = -1;

	/*
	 * Each of the following entries are element names of the <session-factory>
	 * elements that can be used to express the order in which each of the
	 * elements appear in the DOM
	 */
	private static String[] SESSION_FACTORY_ELEMENT_NAMES = new String[] {
			"property", //$NON-NLS-1$
			"mapping", //$NON-NLS-1$
			"jcs-class-cache", //$NON-NLS-1$
			"jcs-collection-cache", //$NON-NLS-1$
			"class-cache", //$NON-NLS-1$
			"collection-cache", //$NON-NLS-1$
			"listener" }; //$NON-NLS-1$

	/*
	 * The session factory index map associates each element name with the order
	 * at which it appears in the DOM
	 */
	private static HashMap SESSION_FACTORY_INDEX_MAP = new HashMap();

	private int baseIndex;

	static {
		// Maps each name to its position, for example property to 0, mapping to 1 and listener to
		// 6.
		for (int i = 0; i < SESSION_FACTORY_ELEMENT_NAMES.length; ++i)
			SESSION_FACTORY_INDEX_MAP.put(SESSION_FACTORY_ELEMENT_NAMES[i],
					new Integer(i));
	}

	public HibernateConfigXMLElementComparable(String theBaseElement) {
		this.baseIndex = indexOf(theBaseElement);
	}

	/**
	 * 
	 * @param theQueryElementName
	 *            the element name to take the order in the DOM of
	 * @return -1 if the argument is not a String, otherwise the queried
	 *         element's index minus the base element's index (0 if they are
	 *         equivalent)
	 */
	public int compareTo(Object theQueryElementName) {
		int result = HibernateConfigXMLElementComparable.NOT_FOUND_VALUE;
		if (theQueryElementName instanceof String) {
			int queryIndex = indexOf((String) theQueryElementName);
			// A positive result means the queried element belongs after the base. Example: base
			// property (0) and query mapping (1) give 1. An unknown query gives -1 minus the base,
			// and two unknown names give 0.
			result = queryIndex - baseIndex;
		}
		return result;
	}

	/**
	 * 
	 * @param elementName
	 *            the element name to look up
	 * @return the expected position of the element within <session-factory>,
	 *         or NOT_FOUND_VALUE if the name is empty or unknown
	 */
	protected int indexOf(String elementName) {
		if (Util.isNullOrEmpty(elementName)) {
			return HibernateConfigXMLElementComparable.NOT_FOUND_VALUE;
		}
		// bulletproof against different casing being used
		elementName = elementName.trim().toLowerCase();
		Integer index = (Integer) SESSION_FACTORY_INDEX_MAP.get(elementName);
		return (index != null) ? index.intValue() : HibernateConfigXMLElementComparable.NOT_FOUND_VALUE;
	}

}
