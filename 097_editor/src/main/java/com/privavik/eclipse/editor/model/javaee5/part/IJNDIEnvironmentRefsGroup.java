package com.privavik.eclipse.editor.model.javaee5.part;

import com.privavik.eclipse.editor.model.javaee5.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceContextRef;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Property group for JNDI environment references, adding EJB local references and persistence context
 * references to the common group.
 */
public interface IJNDIEnvironmentRefsGroup extends IJNDIEnvironmentRefsGroupCommon
{
    /**
     * Declared before the properties because each property constant below is built from this type.
     */
    ModelElementType TYPE = new ModelElementType( IJNDIEnvironmentRefsGroup.class );

    // *** EjbLocalRefs ***

    @Type( base = IEJBLocalRef.class )
    @XmlListBinding ( mappings = @XmlListBinding.Mapping( element = "ejb-local-ref", type = IEJBLocalRef.class ) )
    ListProperty PROP_EJB_LOCAL_REFS = new ListProperty( TYPE, "EjbLocalRefs" );

    /**
     * Each ejb-local-ref child element becomes one IEJBLocalRef entry in this list.
     */
    ModelElementList<IEJBLocalRef> getEjbLocalRefs();

    // *** PersistenceContextRefs ***

    @Type( base = IPersistenceContextRef.class )
    @XmlListBinding ( mappings = @XmlListBinding.Mapping( element = "persistence-context-ref", type = IPersistenceContextRef.class ) )
    ListProperty PROP_PERSISTENCE_CONTEXT_REFS = new ListProperty( TYPE, "PersistenceContextRefs" );

    /**
     * Entries come from persistence-context-ref elements. This group adds only these two lists to
     * the common group.
     */
    ModelElementList<IPersistenceContextRef> getPersistenceContextRefs();

}
