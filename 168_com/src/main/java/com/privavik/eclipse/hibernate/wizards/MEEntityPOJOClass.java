/*
 * Adjusts generated entity class declarations for a mode chosen at construction. In mode 1 the
 * class becomes an abstract base whose name carries an "Abstract" prefix; in mode 2 it keeps its
 * name and extends that abstract base; any other mode keeps the superclass name and modifiers and
 * uses baseClass only as a fallback superclass. A full constructor is requested whenever its
 * property closure is non-empty.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;

import java.util.List;

import org.hibernate.mapping.PersistentClass;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.pojo.EntityPOJOClass;

/**
 * Customized variant of EntityPOJOClass
 */
public class MEEntityPOJOClass extends EntityPOJOClass
{
    /** base class to extend */
    private String baseClass;
    /** action type: 1 generates abstract classes, 2 generates editable subclasses */
    private int mode;
    
	public MEEntityPOJOClass(PersistentClass clazz, Cfg2JavaTool cfg2JavaTool, String baseClass, int mode)
    {
        super(clazz, cfg2JavaTool);
        this.baseClass = baseClass;
        this.mode = mode;
    }
	
    /**
     * @see EntityPOJOClass#getDeclarationName()
     */
	public String getDeclarationName()
	{
		if (mode == 1) {
			return "Abstract" + super.getDeclarationName(); //$NON-NLS-1$
    	} else {
    		return super.getDeclarationName();    	
    	}
	}
    
    /**
     * @see EntityPOJOClass#getClassModifiers()
     */
	public String getClassModifiers()
	{
		String mod = super.getClassModifiers();
    	// For example "public" becomes "public abstract"; interfaces and modifiers already
    	// containing abstract are left unchanged.
    	if (mode == 1 &&
    			"class".equals(getDeclarationType()) &&  //$NON-NLS-1$
    			mod.indexOf("abstract") == -1) { //$NON-NLS-1$
    		mod += " abstract"; //$NON-NLS-1$
    	}
    	return mod;
	}

    public String getExtends()
    {
        if (mode != 2) {
            String extendsClass = super.getExtends();
            // An explicit superclass from the mapping wins; baseClass is used only when there is
            // none, and an empty result is returned as null.
            if (Util.isNullOrEmpty(extendsClass)) {
                if (!Util.isNullOrEmpty(baseClass)) {    
                    extendsClass = baseClass;
                }
                else {
                    extendsClass = null;            
                }
            }
            return extendsClass;
        }
        else {
            // In mode 2 the declaration name has no prefix, so Person extends AbstractPerson.
            return "Abstract" + getDeclarationName(); //$NON-NLS-1$
        }    	
    }
	
    /**
     * @see EntityPOJOClass#needsFullConstructor()
     */
    public boolean needsFullConstructor()
    {
        List propClosure = getPropertyClosureForFullConstructor();
        if ( propClosure.isEmpty() )
            return false;
        else
            return true;
    }
}
