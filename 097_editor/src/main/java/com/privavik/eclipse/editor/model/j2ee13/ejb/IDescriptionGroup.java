/*
 * Groups the descriptive values shared by descriptor elements: a description, a display name and
 * paths to a small and a large icon, each stored as the text of its own child element.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.FileSystemResourceType;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.annotations.ValidFileSystemResourceType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

public interface IDescriptionGroup extends IModelElement, IIDPart 
{

    ModelElementType TYPE = new ModelElementType( IDescriptionGroup.class );

    /**
     * LongString marks the description for multi-line editing; the ampersand in each label marks
     * the mnemonic character.
     */
    @XmlBinding( path = "description" )
    @Label( standard = "&description" )
    @LongString
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "display-name" )
    @Label( standard = "&display name" )
    ValueProperty PROP_DISPLAY_NAME = new ValueProperty( TYPE, "DisplayName" );

    /**
     * The icon is kept as a Path; validation requires it to name an existing file rather than a
     * folder.
     */
    @Type( base = Path.class )
    @ValidFileSystemResourceType( FileSystemResourceType.FILE )
    @MustExist
    @XmlBinding( path = "small-icon" )
    @Label( standard = "&small icon" )
    ValueProperty PROP_SMALL_ICON = new ValueProperty( TYPE, "SmallIcon" );

    /**
     * Same rules as the small icon: a path that must point to an existing file.
     */
    @Type( base = Path.class )
    @ValidFileSystemResourceType( FileSystemResourceType.FILE )
    @MustExist
    @XmlBinding( path = "large-icon" )
    @Label( standard = "&large icon" )
    ValueProperty PROP_LARGE_ICON = new ValueProperty( TYPE, "LargeIcon" );

    Value<String> getDescription();

    void setDescription( String value );

    Value<String> getDisplayName();

    void setDisplayName( String value );

    Value<Path> getSmallIcon();

    /**
     * Each icon has a String setter for raw text and a Path setter; both write the same property.
     */
    void setSmallIcon( String value );

    void setSmallIcon( Path value );

    Value<Path> getLargeIcon();

    void setLargeIcon( String value );

    void setLargeIcon( Path value );

}
