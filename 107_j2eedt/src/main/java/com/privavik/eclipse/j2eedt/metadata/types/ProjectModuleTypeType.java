package com.privavik.eclipse.j2eedt.metadata.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents the Project Module Type Type.
 */
public class ProjectModuleTypeType implements Serializable {

	public static final int WEB_TYPE = 0;
	public static final ProjectModuleTypeType WEB = new ProjectModuleTypeType(WEB_TYPE, 
             "WEB");
	public static final int EJB_TYPE = 1;
	public static final ProjectModuleTypeType EJB = new ProjectModuleTypeType(EJB_TYPE, 
             "EJB");
	
	// -----------------------------------------------------------------------
	// Implementation details.
	// -----------------------------------------------------------------------
	private int type = -1;
	private String name = null;


	/**
	 * Constructs a new type.
	 * 
	 * @param type
	 * @param name
	 */
	private ProjectModuleTypeType(int type, String name) {
		this.type = type;
		this.name = name;
	}
	
	/**
	 * Provides an enumeration of all possible types.
	 * 
	 * @return an enumeration of all types
	 */
	public static Enumeration enumerate() {
		// Hashtable gives no fixed order, so callers must not rely on WEB coming before EJB.
		return typesByName.elements();
	}
	
	/**
	 * Returns an integer value for the type
	 * 
	 * @return an integer value for the type
	 */
	public int getType() {
		return type;
	}

    /**
	 * Singleton map of types by name.
	 */
	private static Hashtable<String,ProjectModuleTypeType> typesByName = createTypesByName();

	/**
	 * Creates the types by name map.  This is created once when this class is
	 * loaded by the VM.  
	 * 
	 * @return the map of types keyed by name
	 */
	private static Hashtable<String,ProjectModuleTypeType> createTypesByName() {
		Hashtable<String,ProjectModuleTypeType> map = new Hashtable<String,ProjectModuleTypeType>();
		map.put("WEB", WEB);
		map.put("EJB", EJB);
		return map;
	}

	// Overrides Object
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Return the appropriate constant based on the given name.
	 * 
	 * @param name the name of the type to return.
	 * @return the ProjectModuleTypeType constant represented by the given name.
	 * @throws IllegalArgumentException if the given name does not match a public constant.
	 */
	public static ProjectModuleTypeType valueOf(String name) {
		
		ProjectModuleTypeType type = null;

		// Hashtable.get throws on a null key, so a null name skips the lookup and ends in the
		// IllegalArgumentException below, with the message "'null' is not a valid
		// ProjectModuleTypeType".
		if (name != null) {
			// The lookup is case-sensitive: "WEB" matches, "web" does not.
			type = typesByName.get(name);
		}

		if (type == null) {
			String message = new StringBuffer("'")
				.append(name)
				.append("' is not a valid ProjectModuleTypeType")
				.toString();
			throw new IllegalArgumentException(message);
		}
		
		return type;	
	}
}
