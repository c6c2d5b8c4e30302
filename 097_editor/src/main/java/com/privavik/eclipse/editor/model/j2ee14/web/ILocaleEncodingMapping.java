/*
 * Models one locale-to-encoding pair, both required and each checked against a pattern, with the
 * encoding also offering a short list of suggested names.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import com.privavik.eclipse.editor.model.common.internal.PatternValidator;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Model for &lt;locale-encoding-mapping&gt; type
 */
@GenerateImpl
public interface ILocaleEncodingMapping extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( ILocaleEncodingMapping.class );

    // *** Locale ***

    @XmlBinding ( path = "locale" )
    @Label ( standard = "locale" )
    @Required
    @Service
    (
        impl = PatternValidator.class,
        params =
        {
            "[a-z]{2}(_|-)?([\\p{L}\\-\\p{Nd}]{2})?", "{0} is not a valid locale name"
        }
    )    
    ValueProperty PROP_LOCALE = new ValueProperty( TYPE, "Locale" );

    /**
     * The pattern takes two lower-case letters, an optional "_" or "-", then an optional two
     * characters of letters, digits or hyphens: "en", "en_US" and "en-US" pass, "EN" fails.
     */
    Value<String> getLocale();
    void setLocale( String value );

    // *** Encoding ***

    @XmlBinding ( path = "encoding" )
    @Label ( standard = "encoding" )
    @PossibleValues
    (
        caseSensitive = true,
        invalidValueSeverity = Status.Severity.OK, 
        values = 
        {
            "UTF-8", "US-ASCII", "ISO-8859-1", "ISO-8859-2", "csUnicode"
        }
    )
    @Service
    (
        impl = PatternValidator.class,
        params =
        {
            "[^\\s]+", "Encoding name cannot contain whitespaces."
        }
    )    
    @Required
    ValueProperty PROP_ENCODING = new ValueProperty( TYPE, "Encoding" );
    
    /**
     * Because invalidValueSeverity is OK, a name outside the five listed, such as "UTF-16", is not
     * flagged, so the list only offers choices; the pattern rejects text that is all whitespace,
     * such as "   ".
     */
    Value<String> getEncoding();
    void setEncoding( String value );

}
