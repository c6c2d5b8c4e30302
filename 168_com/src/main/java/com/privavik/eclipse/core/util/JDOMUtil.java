package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.jdom.XMLOutputController;
import com.privavik.eclipse.jdom.XMLOutputterFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;

public class JDOMUtil
{
    
    /**
     * Creates an xml file based in a jdom document.
     * @param file the file to be create its content with document.
     * @param doc the jdom document, this <i>cannot be null</i>.
     * @param force <code>true</code> if the file can me replaced if needed.
     * @param ioErrorMessage the message to be displayed if there is an IOException
     * @throws CoreException
     * @throws PrivavikCoreException
     * @see #createXMLFile(IFile, Document, boolean, String, String)
     */
    public static void createXMLFile(IFile file, Document doc, boolean force,
            String ioErrorMessage) throws CoreException, PrivavikCoreException
    {
        // UTF-8 is the default encoding for both the XML declaration and the bytes written.
        createXMLFile(file, doc, force, ioErrorMessage,"UTF-8"); //$NON-NLS-1$
    }

    /**
     * Creates an xml file based in a jdom document.
     * @param file the file to be create its content with document.
     * @param doc the jdom document, this <i>cannot be null</i>.
     * @param force <code>true</code> if the file can me replaced if needed.
     * @param ioErrorMessage the message to be displayed if there is an IOException
     * @param encoding encoding format like "ISO-8859-1, ISO-8859-1, UTF-8..."
     * @throws CoreException
     * @throws PrivavikCoreException
     */
    public static void createXMLFile(IFile file, Document doc, boolean force,
            String ioErrorMessage, String encoding) throws CoreException, PrivavikCoreException
    {
        try
        {
            StringWriter outStream = new StringWriter(1000);
            
            XMLOutputController outputter = XMLOutputterFactory.getSingleton().getOutputter();
            Format format = Format.getPrettyFormat();
            // The same encoding is used for the declaration here and for getBytes below. If they
            // differed, the file would claim one charset and hold another.
            format.setEncoding( encoding);
            outputter.setFormat( format );
            outputter.output( doc, outStream);
            
            // An unknown encoding name throws UnsupportedEncodingException, an IOException. It
            // reaches the caller as a PrivavikCoreException carrying ioErrorMessage.
            ByteArrayInputStream inStream = new ByteArrayInputStream( outStream.toString().getBytes( encoding ));
            
            // create() fails on an existing file, so existing files are overwritten with
            // setContents(), without keeping local history. force lets either call proceed when
            // the resource is out of sync.
            if(!file.exists())
            {
                file.create( inStream,force, null);
            }//end of if
            else
            {
                file.setContents( inStream, force,false, null);
            }//end of else
        }
        catch ( IOException e )
        {
            throw new PrivavikCoreException( ioErrorMessage , e);
        }//end of try..catch
    }//end of method createXMLFile
    
	
	/**
	 * Finds a child element in theRoot with the given text value
	 * @param theRoot the root to look into
	 * @param theElementName the name of the child element
	 * @param theElementValue the value of the element to find
	 * @return the JDOM element is case of success, null if fails
	 */
	public static Element findElementWithValue( Element theRoot, String theElementName, String theElementValue)
	{
		// Only direct children in the root's own namespace are searched. The first child whose
		// trimmed text matches wins. theElementValue must not be null once a child is found.
		Element result = null;
		Namespace nms = theRoot.getNamespace();
		List elements = theRoot.getChildren( theElementName, nms);
		Iterator i = elements.iterator();
		while( result == null && i.hasNext())
		{
			Element cur = (Element)i.next();
			if( theElementValue.equals( cur.getTextTrim()))
			{
				result = cur;
			}
		}
		return result;
	}//end of method findElementWithValue
	
	/**
	 * Finds a child element in theRoot with the given text value
	 * @param theElements the root to look into
	 * @param theElementName the name of the child element
	 * @param theElementValue the value of the element to find
	 * @return the JDOM element is case of success, null if fails
	 */
	public static Element findElementWithValue( List theElements, String theElementName, String theElementValue)
	{
		Element result = null;
		Iterator i = theElements.iterator();
		while( i.hasNext())
		{
			Element cur = (Element)i.next();
			Element foundElement = findElementWithValue( cur, theElementName, theElementValue);
			if( foundElement != null)
			{
				result = cur;
				break;
			}
		}
		return result;	
	}//end of method findElementWithValue
	
	/**
	 * Finds a child element in theRoot with the given text value
	 * @param document the document to look into
	 * @param theElementName the name of the child element
	 * @param theElementValue the value of the element to find
	 * @return the JDOM element is case of success, null if fails
	 */
	public static Element findElementWithValue( Document document, String theElementName, String theElementValue)
	{
		// The document must have a root element. The search covers that root's direct children
		// only.
		return findElementWithValue( document.getRootElement(), theElementName, theElementValue);
	}//end of method findElementWithValue
	
	
	/**
	 * Returns a byte array that wraps to the document's bytes.
	 * @param encoding charset name
	 * @return not null <code>ByteArrayOutputStream</code>if <code>Document</code> has been create with the
	 * charset specified <code>encoding</code>.
	 * @throws IOException
	 */
	public static ByteArrayOutputStream documentToOuputStream( Document document, String encoding) throws IOException
	{
		// The caller gets the stream itself and reads the bytes with toByteArray(). The bytes are
		// encoded as named, and the XML declaration names the same encoding.
		XMLOutputController outputter = XMLOutputterFactory.getSingleton().getOutputter();
		Format format = Format.getPrettyFormat();
		format.setEncoding( encoding);
		outputter.setFormat( format );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		outputter.output( document, out);
		
		return out;
	}//end of documentToOuputStream(Document, String)
	
}//end of class JDOMUtil
