/*
 * Models one tag library declaration as a pair of required strings: the URI that pages use to
 * refer to the library and the location of its descriptor. Each value binds to its own child
 * element, "taglib-uri" or "taglib-location". The ID and description come from IIDDescrPart.
 * IJspConfig collects these elements through its "taglib" list mapping.
 */
package com.privavik.eclipse.editor.model.javaee5.jsp;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image(path="icons/jee/web/taglib.gif")
public interface ITagLib extends IIDDescrPart, IModelElement
{

	/**
	 * Descriptor that both value properties are registered against.
	 */
	ModelElementType TYPE = new ModelElementType( ITagLib.class );

	// TagLibUri

	@XmlBinding(path="taglib-uri")
	@Label(standard="TagLib URI")
	@Required
	@Documentation(content="A taglib-uri element describes a URI identifying a tag library " +
			"used in the web application. The body of the taglib-uri element may be " +
			"either an absolute URI specification, or a relative URI. There should be " +
			"no entries in web.xml with the same taglib-uri value.")
	ValueProperty PROP_TAG_LIB_URI = new ValueProperty(TYPE, "TagLibUri");
	
	/**
	 * Returns the text of "taglib-uri" as a string value with no type conversion.
	 */
	Value<String> getTagLibUri();
	void setTagLibUri(String tagLibUri);

	// *** TagLibLocation ***
    
	@XmlBinding(path="taglib-location")
	@Label(standard="TagLib Location")
	@Required
    @Documentation(content="The taglib-location element contains the location (as a resource " +
                    "relative to the root of the web application) where to find the Tag " +
                    "Library Description file for the tag library.")
	ValueProperty PROP_TAG_LIB_LOCATION = new ValueProperty(TYPE, "TagLibLocation");
	
	/**
	 * Returns the text of "taglib-location"; it is kept as a plain string, so nothing here checks
	 * whether the path exists.
	 */
	Value<String> getTagLibLocation();
	void setTagLibLocation(String tagLibLocation);
		
}
