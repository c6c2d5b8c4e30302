package com.privavik.eclipse.jdom;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An XMLOutputter that will handle comments by outputting a line break and
 * the nesting indent before any comment, and that puts each attribute on its
 * own row once an element has enough of them.
 *  
 */
public class XMLOutputController extends XMLOutputter {

	/**
	 * Number of attributes needed for this outputter to put each in its own row. 
	 */
	protected int numberAttributesForNewLine = 4;

	public XMLOutputController() {
		super(Format.getPrettyFormat());
	}
	public String getIndent() {
		return this.getFormat().getIndent();
	}
	public void setIndent(String theString) {
		// getFormat hands out a copy, so the changed copy is set back.
		this.setFormat(this.getFormat().setIndent(theString));
	}
	
    /**
     * This will write a number of indent Strings according to the
     * current level (nesting of elements).
     *
     * @param out <code>Writer</code> to use.
     * @param level level to indent to.
     */
    public void indent(Writer out, int level) {
        // A null indent string turns indentation off; nothing is written.
        if (getIndent() == null) {
			return;
		}
		for (int i = 0; i < level; i++) {
			try {
			    // A write failure is only printed, so the indent may stop short while the caller
			    // sees no exception.
			    out.write(getIndent());
			} catch (IOException ex) {ex.printStackTrace();}
		}
    }
    /**
     * Will be overriden to to provide an extra carriage return before the jdom comment.
     */ 
	protected void printComment(Writer out, Comment comment)
		 throws IOException {
		   // Counts ancestors, so a comment directly under the root gets level 1, one indent.
		   int level = 0;
		   Element e = comment.getParentElement();
		   while(e != null) {
		   	e = e.getParentElement();
		   	level++;
		   }
		   // A literal "\n", independent of the format's line separator.
		   out.write("\n");
		   indent(out,level);
		   super.printComment(out,comment);
	}
	
	
    /**
     * This will handle printing out an <code>{@link Element}</code>'s
     *   <code>{@link Attribute}</code>s.
     * @param out <code>Writer</code> to use.
     * @param attributes <code>List</code> of <code>Attribute</code>s
     *   to print out.
     * @param parent the parent Element we are writting out
     * @param namespaces <code>List</code> of namespaces to print.
     * @throws <code>IOException</code> - if there's any problem writing.
     */
    protected void printAttributes(Writer out, List attributes, Element parent,
        NamespaceStack namespaces) throws IOException {
	    // Same output as the other overload; only the parameter order differs.
	    printAttributes(attributes,parent,out,namespaces);
    }
    /**
     * This will handle printing out an <code>{@link Element}</code>'s
     *   <code>{@link Attribute}</code>s.
     * @param out <code>Writer</code> to use.
     * @param attributes <code>List</code> of <code>Attribute</code>s
     *   to print out.
     * @param parent the parent Element we are writting out
     * @param namespaces <code>List</code> of namespaces to print.
     * @throws <code>IOException</code> - if there's any problem writing.
     */
    protected void printAttributes(List attributes, Element parent,Writer out,
        NamespaceStack namespaces) throws IOException {
        // The parent itself is counted too, so attributes sit one level deeper than their element:
        // a root element's attributes get one indent.
        int level = 0;
        Element e = parent;
        while (e != null) {
                e = e.getParentElement();
                level++;
        }
        Attribute attribute;
        // Every attribute is checked against the same total, so either all go on their own rows or
        // all share the tag's line.
        int size = attributes.size();
        for (int i = 0; i < attributes.size(); i++) {
            attribute = (Attribute)attributes.get(i);
            // As in the base class, an attribute's namespace is declared unless already in scope.
            Namespace ns = attribute.getNamespace();
            if (ns != Namespace.NO_NAMESPACE && ns != Namespace.XML_NAMESPACE
                    && !ns.getURI().equals(namespaces.getURI(ns.getPrefix()))) {
                out.write(" xmlns:" + ns.getPrefix() + "=\"" + escapeAttributeEntities(ns.getURI()) + "\"");
                namespaces.push(ns);
            }
            // Enough attributes: each goes on its own indented row
            if (size >= numberAttributesForNewLine) {
                out.write("\n");   
                indent(out,level);
                		
            } else {
            	out.write(" ");
            }
	            out.write(attribute.getQualifiedName());
	            out.write("=");
	            out.write("\"");
	            // Values are escaped; names are written as they are.
	            out.write(escapeAttributeEntities(attribute.getValue()));
	            out.write("\"");
        }
    }
	public int getNumberAttributesForNewLine() {
		return numberAttributesForNewLine;
	}

	

	public void setNumberAttributesForNewLine(int numberAttributesForNewLine) {
		this.numberAttributesForNewLine = numberAttributesForNewLine;
	}

}
