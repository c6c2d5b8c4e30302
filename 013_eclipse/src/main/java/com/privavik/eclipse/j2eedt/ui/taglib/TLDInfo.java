/*
 * Describes a JSP tag library by three strings (its default prefix, its URI and a description) and
 * keeps a fixed catalog of such descriptors for JSTL 1.0 and 1.1, Struts 1.1 and 1.2, JSF and the
 * MyFaces extensions. Class loading builds one TLDInfo per catalog entry from the constants,
 * collects them into TLDS and sorts that array by description. findByUri and findByName then scan
 * TLDS in that sorted order and return the first entry whose field equals the argument, or null.
 * Entries are ordered only by description, while lookups match only on URI or prefix.
 */
package com.privavik.eclipse.j2eedt.ui.taglib;

import com.privavik.eclipse.j2eedt.core.Messages;

import java.util.Arrays;

/**
 * Encapsulates basic information about a Tag Library Descriptor.
 * <p>
 * Also maintains a static database of the most common TLD descriptors.
 * </P>
 */
public class TLDInfo implements Comparable
{

  /**
   * Default prefixes are shared across versions: the JSTL 1.0 and 1.1 entries of one library are
   * built with the same prefix constant, so a prefix alone does not pick a version.
   */
  public static final String JSTL_CORE_DEFAULT_NS = "c";

  public static final String JSTL_XML_DEFAULT_NS = "x";
  
  public static final String JSTL_FORMAT_DEFAULT_NS = "fmt";
  
  public static final String JSTL_SQL_DEFAULT_NS = "sql";
  
  public static final String JSTL_FUNCTION_DEFAULT_NS = "fn";

  public static final String JSTL_CORERT_DEFAULT_NS = "c_rt";

  public static final String JSTL_XMLRT_DEFAULT_NS = "x_rt";

  public static final String JSTL_FORMATRT_DEFAULT_NS = "fmt_rt";

  public static final String JSTL_SQLRT_DEFAULT_NS = "sql_rt";

  public static final String JSTL_FUNCTIONRT_DEFAULT_NS = "fn_rt";

  /**
   * JSTL 1.0 URIs sit under /jstl/ and the 1.1 ones under /jsp/jstl/. findByUri compares with
   * String.equals, so a caller's URI must match one of these strings exactly, case included.
   */
  public static final String JSTL10_CORE_TLD_URI = "http://java.sun.com/jstl/core";

  public static final String JSTL10_XML_TLD_URI = "http://java.sun.com/jstl/xml";

  public static final String JSTL10_FORMAT_TLD_URI = "http://java.sun.com/jstl/fmt";

  public static final String JSTL10_SQL_TLD_URI = "http://java.sun.com/jstl/sql";

  public static final String JSTL10_FUNCTION_TLD_URI = "http://java.sun.com/jstl/functions";

  /**
   * Descriptions are read from Messages while this class initializes. They become the sort key of
   * TLDS and the text the prefix dialog shows for a taglib.
   */
  public static final String JSTL10_CORE_TLD_DESC = Messages.TLDInfo_jstl10_core;

  public static final String JSTL10_XML_TLD_DESC = Messages.TLDInfo_jstl10_xml;

  public static final String JSTL10_FORMAT_TLD_DESC = Messages.TLDInfo_jstl10_format;

  public static final String JSTL10_SQL_TLD_DESC = Messages.TLDInfo_jstl10_sql;

  public static final String JSTL10_FUNCTION_TLD_DESC = Messages.TLDInfo_jstl10_function;

  /**
   * The rt variants carry their own prefixes with a _rt suffix, so findByName tells them apart
   * from the plain libraries by prefix.
   */
  public static final String JSTL10_CORERT_TLD_URI = "http://java.sun.com/jstl/core_rt";

  public static final String JSTL10_XMLRT_TLD_URI = "http://java.sun.com/jstl/xml_rt";
  
  public static final String JSTL10_FORMATRT_TLD_URI = "http://java.sun.com/jstl/fmt_rt";

  public static final String JSTL10_SQLRT_TLD_URI = "http://java.sun.com/jstl/sql_rt";

  public static final String JSTL10_FUNCTIONRT_TLD_URI = "http://java.sun.com/jstl/functions";

  public static final String JSTL10_CORERT_TLD_DESC = Messages.TLDInfo_jstl10_core_rt;

  public static final String JSTL10_XMLRT_TLD_DESC = Messages.TLDInfo_jstl10_xml_rt;
  
  public static final String JSTL10_FORMATRT_TLD_DESC = Messages.TLDInfo_jstl10_format_rt;

  public static final String JSTL10_SQLRT_TLD_DESC = Messages.TLDInfo_jstl10_sql_rt;

  public static final String JSTL10_FUNCTIONRT_TLD_DESC = Messages.TLDInfo_jstl10_function_rt;

  public static final String JSTL11_CORE_TLD_URI = "http://java.sun.com/jsp/jstl/core";
  
  public static final String JSTL11_XML_TLD_URI = "http://java.sun.com/jsp/jstl/xml";
  
  public static final String JSTL11_FORMAT_TLD_URI = "http://java.sun.com/jsp/jstl/fmt";
  
  public static final String JSTL11_SQL_TLD_URI = "http://java.sun.com/jsp/jstl/sql";
  
  public static final String JSTL11_FUNCTION_TLD_URI = "http://java.sun.com/jsp/jstl/functions";
  
  public static final String JSTL11_CORE_TLD_DESC = Messages.TLDInfo_jstl11_core;
  
  public static final String JSTL11_XML_TLD_DESC = Messages.TLDInfo_jstl11_xml;
  
  public static final String JSTL11_FORMAT_TLD_DESC = Messages.TLDInfo_jstl11_format;
  
  public static final String JSTL11_SQL_TLD_DESC = Messages.TLDInfo_jstl11_sql;
  
  public static final String JSTL11_FUNCTION_TLD_DESC = Messages.TLDInfo_jstl11_function;
  
  public static final String JSTL11_CORERT_TLD_URI = "http://java.sun.com/jstl/core_rt";

  public static final String JSTL11_XMLRT_TLD_URI = "http://java.sun.com/jsp/jstl/xml";
  
  public static final String JSTL11_FORMATRT_TLD_URI = "http://java.sun.com/jsp/jstl/fmt";

  public static final String JSTL11_SQLRT_TLD_URI = "http://java.sun.com/jsp/jstl/sql";

  public static final String JSTL11_FUNCTIONRT_TLD_URI = "http://java.sun.com/jsp/jstl/functions";

  public static final String JSTL11_CORERT_TLD_DESC = Messages.TLDInfo_jstl11_core_rt;

  public static final String JSTL11_XMLRT_TLD_DESC = Messages.TLDInfo_jstl11_xml_rt;
  
  public static final String JSTL11_FORMATRT_TLD_DESC = Messages.TLDInfo_jstl11_format_rt;

  public static final String JSTL11_SQLRT_TLD_DESC = Messages.TLDInfo_jstl11_sql_rt;

  public static final String JSTL11_FUNCTIONRT_TLD_DESC = Messages.TLDInfo_jstl11_function_rt;

  /**
   * As with JSTL, the Struts 1.1 and 1.2 entries of one library share the prefix and differ only
   * in URI and description.
   */
  public static final String STRUTS_BEAN_DEFAULT_NS = "bean";

  public static final String STRUTS_HTML_DEFAULT_NS = "html";

  public static final String STRUTS_LOGIC_DEFAULT_NS = "logic";

  public static final String STRUTS_NESTED_DEFAULT_NS = "nested";

  public static final String STRUTS_TILES_DEFAULT_NS = "tiles";

  public static final String STRUTS11_BEAN_TLD_URI = "http://jakarta.apache.org/struts/tags-bean";

  public static final String STRUTS11_HTML_TLD_URI = "http://jakarta.apache.org/struts/tags-html";

  public static final String STRUTS11_LOGIC_TLD_URI = "http://jakarta.apache.org/struts/tags-logic";

  public static final String STRUTS11_NESTED_TLD_URI = "http://jakarta.apache.org/struts/tags-nested";

  public static final String STRUTS11_TILES_TLD_URI = "http://jakarta.apache.org/struts/tags-tiles";

  public static final String STRUTS11_BEAN_TLD_DESC = Messages.TLDInfo_struts11_bean;

  public static final String STRUTS11_HTML_TLD_DESC = Messages.TLDInfo_struts11_html;

  public static final String STRUTS11_LOGIC_TLD_DESC = Messages.TLDInfo_struts11_logic;

  public static final String STRUTS11_NESTED_TLD_DESC = Messages.TLDInfo_struts11_nested;

  public static final String STRUTS11_TILES_TLD_DESC = Messages.TLDInfo_struts11_tiles;

  public static final String STRUTS12_BEAN_TLD_URI = "http://struts.apache.org/tags-bean";

  public static final String STRUTS12_HTML_TLD_URI = "http://struts.apache.org/tags-html";

  public static final String STRUTS12_LOGIC_TLD_URI = "http://struts.apache.org/tags-logic";

  public static final String STRUTS12_NESTED_TLD_URI = "http://struts.apache.org/tags-nested";

  public static final String STRUTS12_TILES_TLD_URI = "http://struts.apache.org/tags-tiles";

  public static final String STRUTS12_BEAN_TLD_DESC = Messages.TLDInfo_struts12_bean;

  public static final String STRUTS12_HTML_TLD_DESC = Messages.TLDInfo_struts12_html;

  public static final String STRUTS12_LOGIC_TLD_DESC = Messages.TLDInfo_struts12_logic;

  public static final String STRUTS12_NESTED_TLD_DESC = Messages.TLDInfo_struts12_nested;

  public static final String STRUTS12_TILES_TLD_DESC = Messages.TLDInfo_struts12_tiles;

  public static final String JSF_HTML_DEFAULT_NS = "h";

  public static final String JSF_CORE_DEFAULT_NS = "f";

  public static final String JSF_HTML_TLD_URI = "http://java.sun.com/jsf/html";

  public static final String JSF_CORE_TLD_URI = "http://java.sun.com/jsf/core";

  public static final String JSF_HTML_TLD_DESC = Messages.TLDInfo_jsf_html;

  public static final String JSF_CORE_TLD_DESC = Messages.TLDInfo_jsf_core;

  /**
   * This is the same prefix string as JSTL_XML_DEFAULT_NS. findByName("x") therefore has three
   * candidates (JSTL 1.0 XML, JSTL 1.1 XML and this one) and returns whichever sorts first by
   * description.
   */
  public static final String MYFACES_EXTENSIONS_DEFAULT_NS = "x";
  
  public static final String MYFACES_EXTENSIONS_TLD_URI = "http://myfaces.apache.org/extensions";

  public static final String MYFACES_EXTENSIONS_TLD_DESC = Messages.TLDInfo_myfaces;

  /**
   * Each catalog entry is a public static field holding the same object that TLDS refers to.
   * Reassigning such a field after class load leaves TLDS unchanged, but changing a field of the
   * object changes what the lookups see.
   */
  public static TLDInfo STRUTS11_BEAN_INFO = new TLDInfo(
      STRUTS_BEAN_DEFAULT_NS, STRUTS11_BEAN_TLD_URI,
      STRUTS11_BEAN_TLD_DESC );

  public static TLDInfo STRUTS11_HTML_INFO = new TLDInfo(
      STRUTS_HTML_DEFAULT_NS, STRUTS11_HTML_TLD_URI,
      STRUTS11_HTML_TLD_DESC );

  public static TLDInfo STRUTS11_LOGIC_INFO = new TLDInfo(
      STRUTS_LOGIC_DEFAULT_NS, STRUTS11_LOGIC_TLD_URI,
      STRUTS11_LOGIC_TLD_DESC );

  public static TLDInfo STRUTS11_NESTED_INFO = new TLDInfo(
      STRUTS_NESTED_DEFAULT_NS, STRUTS11_NESTED_TLD_URI,
      STRUTS11_NESTED_TLD_DESC );

  public static TLDInfo STRUTS11_TILES_INFO = new TLDInfo(
      STRUTS_TILES_DEFAULT_NS, STRUTS11_TILES_TLD_URI,
      STRUTS11_TILES_TLD_DESC );

  public static TLDInfo STRUTS12_BEAN_INFO = new TLDInfo(
      STRUTS_BEAN_DEFAULT_NS, STRUTS12_BEAN_TLD_URI,
      STRUTS12_BEAN_TLD_DESC );

  public static TLDInfo STRUTS12_HTML_INFO = new TLDInfo(
      STRUTS_HTML_DEFAULT_NS, STRUTS12_HTML_TLD_URI,
      STRUTS12_HTML_TLD_DESC );

  public static TLDInfo STRUTS12_LOGIC_INFO = new TLDInfo(
      STRUTS_LOGIC_DEFAULT_NS, STRUTS12_LOGIC_TLD_URI,
      STRUTS12_LOGIC_TLD_DESC );

  public static TLDInfo STRUTS12_NESTED_INFO = new TLDInfo(
      STRUTS_NESTED_DEFAULT_NS, STRUTS12_NESTED_TLD_URI,
      STRUTS12_NESTED_TLD_DESC );

  public static TLDInfo STRUTS12_TILES_INFO = new TLDInfo(
      STRUTS_TILES_DEFAULT_NS, STRUTS12_TILES_TLD_URI,
      STRUTS12_TILES_TLD_DESC );

  public static TLDInfo JSF_CORE_INFO = new TLDInfo( JSF_CORE_DEFAULT_NS, JSF_CORE_TLD_URI,
      JSF_CORE_TLD_DESC );

  public static TLDInfo JSF_HTML_INFO = new TLDInfo( JSF_HTML_DEFAULT_NS, JSF_HTML_TLD_URI,
      JSF_HTML_TLD_DESC );

  public static TLDInfo JSTL10_CORE_INFO = new TLDInfo( JSTL_CORE_DEFAULT_NS,
      JSTL10_CORE_TLD_URI, JSTL10_CORE_TLD_DESC );

  public static TLDInfo JSTL10_XML_INFO = new TLDInfo( JSTL_XML_DEFAULT_NS,
      JSTL10_XML_TLD_URI, JSTL10_XML_TLD_DESC );

  public static TLDInfo JSTL10_SQL_INFO = new TLDInfo( JSTL_SQL_DEFAULT_NS,
      JSTL10_SQL_TLD_URI, JSTL10_SQL_TLD_DESC );

  public static TLDInfo JSTL10_FORMAT_INFO = new TLDInfo( JSTL_FORMAT_DEFAULT_NS,
      JSTL10_FORMAT_TLD_URI, JSTL10_FORMAT_TLD_DESC );

  public static TLDInfo JSTL10_FUNCTION_INFO = new TLDInfo( JSTL_FUNCTION_DEFAULT_NS,
      JSTL10_FUNCTION_TLD_URI, JSTL10_FUNCTION_TLD_DESC );

  public static TLDInfo JSTL10_CORERT_INFO = new TLDInfo( JSTL_CORERT_DEFAULT_NS,
      JSTL10_CORERT_TLD_URI, JSTL10_CORERT_TLD_DESC );

  public static TLDInfo JSTL10_XMLRT_INFO = new TLDInfo( JSTL_XMLRT_DEFAULT_NS,
      JSTL10_XMLRT_TLD_URI, JSTL10_XMLRT_TLD_DESC );

  public static TLDInfo JSTL10_SQLRT_INFO = new TLDInfo( JSTL_SQLRT_DEFAULT_NS,
      JSTL10_SQLRT_TLD_URI, JSTL10_SQLRT_TLD_DESC );

  public static TLDInfo JSTL10_FORMATRT_INFO = new TLDInfo( JSTL_FORMATRT_DEFAULT_NS,
      JSTL10_FORMATRT_TLD_URI, JSTL10_FORMATRT_TLD_DESC );

  public static TLDInfo JSTL10_FUNCTIONRT_INFO = new TLDInfo( JSTL_FUNCTIONRT_DEFAULT_NS,
      JSTL10_FUNCTIONRT_TLD_URI, JSTL10_FUNCTIONRT_TLD_DESC );

  public static TLDInfo JSTL11_CORE_INFO = new TLDInfo( JSTL_CORE_DEFAULT_NS,
      JSTL11_CORE_TLD_URI, JSTL11_CORE_TLD_DESC );

  public static TLDInfo JSTL11_XML_INFO = new TLDInfo( JSTL_XML_DEFAULT_NS,
      JSTL11_XML_TLD_URI, JSTL11_XML_TLD_DESC );

  public static TLDInfo JSTL11_SQL_INFO = new TLDInfo( JSTL_SQL_DEFAULT_NS,
      JSTL11_SQL_TLD_URI, JSTL11_SQL_TLD_DESC );

  public static TLDInfo JSTL11_FORMAT_INFO = new TLDInfo( JSTL_FORMAT_DEFAULT_NS,
      JSTL11_FORMAT_TLD_URI, JSTL11_FORMAT_TLD_DESC );

  public static TLDInfo JSTL11_FUNCTION_INFO = new TLDInfo( JSTL_FUNCTION_DEFAULT_NS,
      JSTL11_FUNCTION_TLD_URI, JSTL11_FUNCTION_TLD_DESC );

  public static TLDInfo MYFACES_EXTENSIONS_INFO = new TLDInfo( MYFACES_EXTENSIONS_DEFAULT_NS,
      MYFACES_EXTENSIONS_TLD_URI, MYFACES_EXTENSIONS_TLD_DESC );
  
  /**
   * Filled and sorted once in the static block below. It holds 28 entries: 10 JSTL 1.0, 5 JSTL
   * 1.1, 5 Struts 1.1, 5 Struts 1.2, 2 JSF and 1 MyFaces.
   */
  public static TLDInfo TLDS[];

  static {
    // Static initializers run in text order, so every *_INFO field above is already built when
    // this block runs. Placing the block before those fields would put null entries into the
    // array.
    TLDS = new TLDInfo[] { JSTL10_CORE_INFO, JSTL10_XML_INFO, JSTL10_SQL_INFO, JSTL10_FORMAT_INFO, 
        JSTL10_FUNCTION_INFO, JSTL10_CORERT_INFO, JSTL10_XMLRT_INFO, JSTL10_SQLRT_INFO, 
        JSTL10_FORMATRT_INFO,  JSTL10_FUNCTIONRT_INFO, JSTL11_CORE_INFO, JSTL11_XML_INFO,
        JSTL11_SQL_INFO, JSTL11_FORMAT_INFO, JSTL11_FUNCTION_INFO, STRUTS11_BEAN_INFO, 
        STRUTS11_HTML_INFO, STRUTS11_LOGIC_INFO, STRUTS11_NESTED_INFO, STRUTS11_TILES_INFO, 
        STRUTS12_BEAN_INFO, STRUTS12_HTML_INFO, STRUTS12_LOGIC_INFO, STRUTS12_NESTED_INFO,
        STRUTS12_TILES_INFO, JSF_CORE_INFO, JSF_HTML_INFO, MYFACES_EXTENSIONS_INFO };
  
    // Arrays.sort on objects uses compareTo and is stable. Index order becomes description order,
    // and the listed order survives only among entries with equal descriptions. This sorted order
    // is the order both finders search in.
    Arrays.sort(TLDS);
  }
  
  /**
   * Returns the TLDInfo associated with a given URI.
   * <p>
   * If a given URI is not directly associated with any of the TLD descriptors
   * managed by this class it will return <code>null</code>.
   * 
   * @param theUri the URI to find the TLD descriptor for.
   * @return the TLD descriptor associated with the given URI or 
   * <code>null</code> if none exists.
   */
  public static TLDInfo findByUri(String theUri) {
    TLDInfo result = null;
    // Stops at the first match, so when URIs repeat, the entry that sorts first by description
    // wins. The JSTL 1.0 functions rt URI repeats the non-rt value, JSTL10_FUNCTIONRT_TLD_URI and
    // JSTL10_FUNCTION_TLD_URI. Only one of each such pair can be returned here.
    for (int i=0; i < TLDS.length && result == null; i++) {
      TLDInfo tldInfo = TLDS[i];
      // Every catalog uri is a non-null literal, so a null theUri matches nothing and the method
      // returns null instead of throwing.
      if (tldInfo.uri.equals(theUri)) {
        result = tldInfo;
      }
    }
    return result;
  }

  /**
   * Returns the TLDInfo associated with a given name.
   * <p>
   * If a given name is not directly associated with any of the TLD descriptors
   * managed by this class it will return <code>null</code>.
   * 
   * @param theName the name to find the TLD descriptor for
   * @return the TLD descriptor associated with the given name or 
   * <code>null</code> if none exists.
   */  
  public static TLDInfo findByName(String theName) {
    TLDInfo result = null;
    // Prefixes repeat more than URIs: "c" matches both JSTL 1.0 and 1.1 core, and "bean" matches
    // both Struts versions. The result is whichever sorts first by description, and the other can
    // only be reached through findByUri.
    for (int i=0; i < TLDS.length && result == null; i++) {
      TLDInfo tldInfo = TLDS[i];
      // Every catalog name is a non-null literal, so a null theName yields null.
      if (tldInfo.name.equals(theName)) {
        result = tldInfo;
      }
    }
    return result;
  }

  /**
   * The default namespace associated with the TLD.
   */
  public String name;

  /**
   * The system URI associated with the TLD.
   */
  public String uri;

  /**
   * Description of the TLD.
   */
  public String description;
  
  /**
   * Stores the three references as given, without checks. compareTo dereferences description, so
   * it must be non-null for any instance that is sorted or compared.
   */
  public TLDInfo(String theName, String theURI, String theDesc) {
    name = theName;
    uri = theURI;
    description = theDesc;
  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object o) {
    // Anything that is not a TLDInfo, including null, compares as equal (0) instead of throwing.
    int result = 0;
    if (o instanceof TLDInfo) {
      // String.compareTo orders by UTF-16 char values, so a description starting with "Z" (90)
      // sorts before one starting with "a" (97).
      result = description.compareTo(((TLDInfo)o).description);
    }
    return result;
  }

}
