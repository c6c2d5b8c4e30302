// Stand-in for FuzzyXML's attribute type (jp.aonir.fuzzyxml), written from the web designer's JSP preview callers.
package jp.aonir.fuzzyxml;

/** A name="value" pair of an element. */
public interface FuzzyXMLAttribute extends FuzzyXMLNode {

	String getName();

	String getValue();
}
