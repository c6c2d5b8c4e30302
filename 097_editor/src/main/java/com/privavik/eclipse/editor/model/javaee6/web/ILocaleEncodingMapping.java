/*
 * Pairs a required locale with a required character encoding, each bound to its own child element
 * and each checked by a pattern validator. The encoding also offers a short list of suggested
 * names.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.internal.PatternValidator;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Status.Severity;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface ILocaleEncodingMapping extends IModelElement, IIDPart
{

    ModelElementType TYPE = new ModelElementType( ILocaleEncodingMapping.class );

    // *** Locale ***

    @XmlBinding( path = "locale" )
    @Label( standard = "locale" )
    @Required
    @Service( impl = PatternValidator.class, params = { 
        "[a-z]{2}(_|-)?([\\p{L}\\-\\p{Nd}]{2})?", 
        "{0} is not a valid locale name" } )
    ValueProperty PROP_LOCALE = new ValueProperty( TYPE, "Locale" );

    /**
     * The pattern is two lower-case letters, an optional '_' or '-', then an optional two
     * characters drawn from letters, digits or hyphens. For example, "en", "en_US" and "de-DE" all
     * fit.
     */
    Value<String> getLocale();

    void setLocale( String value );

    // *** Encoding ***

    @XmlBinding( path = "encoding" )
    @Label( standard = "encoding" )
    @PossibleValues( caseSensitive = true, invalidValueSeverity = Severity.OK, values = { "UTF-8", "US-ASCII", "ISO-8859-1", "ISO-8859-2", "csUnicode" } )
    @Service( impl = PatternValidator.class, params = { "[^\\s]+", "Encoding name cannot contain whitespaces." } )
    @Required
    ValueProperty PROP_ENCODING = new ValueProperty( TYPE, "Encoding" );

    /**
     * The suggested names are case-sensitive. Because invalidValueSeverity is OK, a name outside
     * the list, such as "windows-1252", is not flagged. The separate pattern is one or more
     * non-whitespace characters.
     */
    Value<String> getEncoding();

    void setEncoding( String value );

}
