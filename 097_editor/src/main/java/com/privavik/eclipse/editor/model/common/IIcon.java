/*
 * Model element holding two icon file paths, bound to the small-icon and large-icon child XML
 * elements. Each property is typed as Path, must name a file rather than a folder, and must exist.
 * Each can be set either from text or from a Path. The "&" in each label marks its keyboard
 * mnemonic letter.
 */
package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.FileSystemResourceType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.annotations.ValidFileSystemResourceType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IIcon extends IModelElement
{	
	ModelElementType TYPE = new ModelElementType(IIcon.class);
	
// *** SmallIcon ***
	
    @Type( base = Path.class )
    @ValidFileSystemResourceType( FileSystemResourceType.FILE )
    @MustExist
    @XmlBinding( path = "small-icon" )
    @Label( standard = "&small icon" )
    ValueProperty PROP_SMALL_ICON = new ValueProperty( TYPE, "SmallIcon" );
    
    /**
     * Returns the value wrapper, which carries the raw text alongside the Path.
     */
    Value<Path> getSmallIcon();
    /**
     * The String and Path overloads write the same property.
     */
    void setSmallIcon( String value );
    void setSmallIcon( Path value );

// *** LargeIcon ***
    
    @Type( base = Path.class )
    @ValidFileSystemResourceType( FileSystemResourceType.FILE )
    @MustExist
    @XmlBinding( path = "large-icon" )
    @Label( standard = "&large icon" )
    ValueProperty PROP_LARGE_ICON = new ValueProperty( TYPE, "LargeIcon" );
    
    /**
     * Same shape as the small icon accessors, bound to large-icon.
     */
    Value<Path> getLargeIcon();
    void setLargeIcon( String value );
    void setLargeIcon( Path value );

}
