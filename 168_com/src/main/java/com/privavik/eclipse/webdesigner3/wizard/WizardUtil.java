/*
 * Static helpers used by the designer's insertion wizards to produce tag markup and check their
 * input. Tag text is built step by step in a caller's StringBuffer: begin an element, add
 * attributes, close the attribute list, add content, then close the element. The HTML variants
 * apply the HTML core plugin's tag and attribute case preferences, which are read again on every
 * call. Other helpers validate numeric text, let the user pick a file from a project tree, compute
 * relative and web-root paths, and look up the Struts HTML tag prefix. The only shared state is
 * the per-category counter map behind genSym.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.webdesigner3.DOMCoordinatorUtils;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.wst.html.core.internal.HTMLCorePlugin;

public class WizardUtil {

	/**
	 * Maps each category string to the last number handed out for it; entries are never removed,
	 * so counting continues for as long as the class is loaded.
	 */
	private static HashMap genSymCounters = new HashMap();
	
	/**
	 * Returns the category followed by its next counter, starting at 1: genSym("img") gives
	 * "img1", then "img2", while another category starts again at 1; a null category is a valid
	 * key and yields "null1".
	 */
	public static String genSym( String theCategory ) {
		Integer cntObj = (Integer)genSymCounters.get( theCategory );
		if( cntObj == null) {
			cntObj = new Integer( 0 );
		}
		int cnt = cntObj.intValue();
		String result = new StringBuffer( String.valueOf( theCategory ) ).append( ++cnt ).toString();
		genSymCounters.put( theCategory, new Integer( cnt ) );
		return result;
	}

	/**
	 * Leaves the tag open so attributes can follow, and callers finish it with closeAttrList:
	 * beginHTMLElement(buf, "IMG"), addHTMLAttribute(buf, "SRC", "a.gif"), closeAttrList(buf,
	 * true) gives <img src="a.gif"/> when lower case is preferred.
	 */
	public static void beginHTMLElement(StringBuffer theTagBuffer, String theElementName) {
		beginElement( theTagBuffer, shouldGenUpperCaseHTMLElements() ? theElementName.toUpperCase() : theElementName.toLowerCase() );
	}
	
	public static void beginElement(StringBuffer theTagBuffer, String theElementName) {
		theTagBuffer.append( "<" );
		theTagBuffer.append( theElementName );
	}

	public static void closeAttrList(StringBuffer theTagBuffer) {
		closeAttrList(theTagBuffer, false);
	}
	
	/**
	 * Passing true writes a self-closing "/>" for an element without content; false writes ">", so
	 * content and a closeElement call must follow.
	 */
	public static void closeAttrList(StringBuffer theTagBuffer, boolean shouldCloseElement ) {
		theTagBuffer.append( shouldCloseElement ? "/>": ">" );
	}
	
	/**
	 * Give it the same name that was passed to beginHTMLElement, so both tags get the same case
	 * from the same preference.
	 */
	public static void closeHTMLElement(StringBuffer theTagBuffer, String theElementName) {
		closeElement( theTagBuffer, shouldGenUpperCaseHTMLElements() ? theElementName.toUpperCase() : theElementName.toLowerCase() );
	}
	
	public static void closeElement(StringBuffer theTagBuffer, String theElementName) {
		theTagBuffer.append( "</" );
		theTagBuffer.append( theElementName );
		theTagBuffer.append( ">" );
	}
	
	public static void addHTMLAttribute(StringBuffer theTagBuffer, String theAttr, String theVal) {
		addAttribute( theTagBuffer, shouldGenUpperCaseHTMLAttributes() ? theAttr.toUpperCase() : theAttr.toLowerCase(), theVal );
	}
	
	/**
	 * A null or empty value writes only the name, as in the minimized attribute " checked";
	 * otherwise name="value" is written with the value exactly as given.
	 */
	public static void addAttribute(StringBuffer theTagBuffer, String theAttr, String theVal) {
		theTagBuffer.append( " " );
		theTagBuffer.append( theAttr );
		if( ! Util.isNullOrEmpty( theVal ) ) {
			theTagBuffer.append( "=\"" ).append( theVal ).append( "\"" );
		}
	}

	public static void addElementContent(StringBuffer theTagBuffer, String theContent) {
		theTagBuffer.append( theContent );
	}

	public static void addCR(StringBuffer theTagBuffer) {
		// Always a plain line feed, whatever the platform line separator.
		theTagBuffer.append( "\n" );
	}
	
	/**
	 * Presents a standard project tree filtered to return only IFiles.
	 * 
	 * @return IFile the user selected or null if they cancelled.
	 */
	public static IFile showProjectFileSelectionDialog( String theTitle, String theMessage, IFile theStartingFile ) {
		IFile file = null;
		ILabelProvider lp = new WorkbenchLabelProvider();
		ITreeContentProvider cp = new WorkbenchContentProvider();
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(Util.getActiveShell(), lp, cp);
		dialog.setValidator( null );
		dialog.setAllowMultiple( false );
		dialog.setTitle( theTitle );
		dialog.setMessage( theMessage );
		// theStartingFile must not be null, because the tree is rooted at its project and the file
		// is preselected.
		IProject project = theStartingFile.getProject();
		dialog.setInput(project);
		dialog.setInitialSelection( theStartingFile );
		// A selection that is not a file gets an error status, while a file in a web project that
		// lies outside the web root folder gets only a warning status.
		dialog.setValidator( new ISelectionStatusValidator() {
			/* (non-Javadoc)
			 * @see org.eclipse.ui.dialogs.ISelectionStatusValidator#validate(java.lang.Object[])
			 */
			public IStatus validate(Object[] selection) {
				if( selection != null && selection.length > 0 ) {
					if( ! (selection[0] instanceof IFile) ) {
						return new StatusInfo( IStatus.ERROR, Messages.WizardUtil_error_not_file );						
					}
					if( J2EEProjectUtil.hasWebNature( project ) ) {
						IWebProject webProject = J2EECore.getDefault().getWebProject( project );
						// isPrefixOf compares project-relative segments, so
						// WebContent/images/a.gif passes when the web root is WebContent.
						if( !webProject.getWebRootPath().isPrefixOf( ((IFile)selection[0]).getProjectRelativePath() ) ) {
							return new StatusInfo( IStatus.WARNING, Messages.WizardUtil_warning_not_deployable );							
						}
					}
				}
				return Util.getOKStatus();
			}
		});
		if( dialog.open() == Dialog.OK ) {
			Object[] elements = (Object[])null;
			elements = dialog.getResult();
			// Only a single file result is returned; Cancel or any other result leaves file null.
			if( elements.length == 1 && elements[0] instanceof IFile ) {
				try {
					file = (IFile)elements[0];
				}
				catch( Exception e ) {
					WebDesigner3Plugin.getDefault().log( e.getMessage(), e );
				}
			}
		}
		return file;
	}
	
	/**
	 * Returns a relative path from one file to another
	 * 
	 * @param file1 
	 * @param file2
	 * 
	 * @return String the relative path from file2 to file1
	 */
	public static String getRelativePath( IFile file1, IFile file2 ) {
		IPath file1Path = file1.getProjectRelativePath();
		IPath file2Path = file2.getProjectRelativePath();
		file1Path.uptoSegment( file1Path.segmentCount() - 1 );
		// The folder of file2 is its path without its last segment, the file name, so
		// web/pages/a.jsp becomes web/pages.
		IPath file2Folder = file2Path.uptoSegment( file2Path.segmentCount() - 1 );
		// The path starts at file2's folder and ends at file1's full path, with the file name
		// included.
		return WebDesigner3Util.getRelativePath( file2Folder, file1Path );
	}

	/**
	 * Returns a path, relative to the project web root, for a file
	 * 
	 * @param imageFile
	 * @param editorFile
	 * 
	 * @return String the path of imageFile relative to the web root, starting with "/"
	 */
	public static String getWebRootRelativePath( IFile imageFile, IFile editorFile ) {
		IProject project = editorFile.getProject();
		IPath fromPath;
		// Without the web nature the project's own relative path, which is empty, serves as the
		// root, so the result is relative to the project itself.
		if( J2EEProjectUtil.hasWebNature( project ) ) {
			IWebProject webProject = J2EECore.getDefault().getWebProject( project );
			fromPath = webProject.getWebRootPath();
		} else {
			fromPath = project.getProjectRelativePath();
		}
		// A leading slash is always prepended, so a relative result of images/a.gif becomes
		// /images/a.gif.
		return new StringBuffer("/").append( WebDesigner3Util.getRelativePath( fromPath, imageFile.getProjectRelativePath() ) ).toString();
	}
	
	/**
	 * Accepts exactly what Integer.parseInt accepts: "-12" gives true, while null, blank, decimal
	 * or out-of-range text such as "3000000000" gives false.
	 */
	public static boolean isNumeric(String text) {
		try { Integer.parseInt(text); } catch(NumberFormatException exception) { return false; }
		return true;
	}
	
	/**
	 * Despite the name, zero passes: "0" gives true, "-1" gives false, and non-numeric text gives
	 * false.
	 */
	public static boolean isPositive(String text) {
		if (isNumeric(text)) {
			int value = Integer.parseInt(text);
			if (value < 0) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Lets optional fields be left blank: null and "" pass, and any other text must be a
	 * non-negative int.
	 */
	public static boolean isEmptyOrPositive(String text) {
		if (Util.isNullOrEmpty(text) || isPositive(text)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Strictly positive, unlike isPositive: "0" gives false and "1" gives true.
	 */
	public static boolean isGreaterThanZero(String text) {
		if (isNumeric(text)) {
			int value = Integer.parseInt(text);
			if (value > 0) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * targetStrings must run parallel to the combo items. Index 0 and no selection (-1) both mean
	 * no target and give null. Any other entry must hold the value in parentheses: "New window
	 * (_blank)" splits on ( and ) into "New window " and "_blank", and the second piece is
	 * returned; an entry with no parenthesis before the value leaves no second piece to return.
	 */
	public static String getLinkTarget( ComboDialogField target, String[] targetStrings ) {
		int index = target.getSelectionIndex();
		if( index > 0 ) {
			String val = targetStrings[index];
			return val.split( "[()]" )[1]; //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Tries the Jakarta Struts HTML URI first and the struts.apache.org URI only when the first
	 * lookup gives null or empty; the result can still be empty when neither lookup finds a
	 * prefix.
	 */
	public static String getStrutsHTMLTLDPrefix( WebDesigner3 webdesigner ) {
		String prefix = JSPDocumentTLDInfoUtil.getTLDPrefix( webdesigner, "http://jakarta.apache.org/struts/tags-html" ); //$NON-NLS-1$
		if( Util.isNullOrEmpty( prefix ) ) {
			prefix = JSPDocumentTLDInfoUtil.getTLDPrefix( webdesigner, "http://struts.apache.org/tags-html" ); //$NON-NLS-1$
		}
		return prefix;
	}
	
	/**
	 * Returns a new buffer holding "<" plus the design start tag for the prefix and name, left
	 * open for attributes in the same way as beginElement.
	 */
	public static StringBuffer openStrutsHTMLTag(DesignEditSystem designEditSystem, String name) {
		String prefix = getStrutsHTMLTLDPrefix( designEditSystem.getWebDesigner() );
		return new StringBuffer(new StringBuffer("<").append( DOMCoordinatorUtils.createStartDesignTag(prefix, name) ).toString());  //$NON-NLS-1$
	}
	
	/**
	 * Closes with prefix:name, for example </html:form> when the Struts HTML prefix is html; the
	 * prefix is looked up again here rather than reused from the opening call.
	 */
	public static void closeStrutsElement(DesignEditSystem designEditSystem, StringBuffer theTagBuffer, String theElementName) {
		String prefix = getStrutsHTMLTLDPrefix( designEditSystem.getWebDesigner() );
		closeElement( theTagBuffer, new StringBuffer( String.valueOf( prefix ) ).append(":").append( theElementName ).toString() ); //$NON-NLS-1$
	}

	// A case preference value of 2 means upper case
	public static boolean shouldGenUpperCaseHTMLElements() {
		// Any other value, including the 0 that getInt returns for an unset preference, selects
		// lower case.
		if( HTMLCorePlugin.getDefault().getPluginPreferences().getInt( "tagNameCase" ) == 2 ) return true; //$NON-NLS-1$
		return false;
	}

	public static boolean shouldGenUpperCaseHTMLAttributes() {
		// Applies the same rule to attribute names, read from a separate preference key.
		if( HTMLCorePlugin.getDefault().getPluginPreferences().getInt( "attrNameCase" ) == 2 ) return true; //$NON-NLS-1$
		return false;
	}
	
	/**
	 * Because the preference is read on each call, a change applies to the next name generated.
	 */
	public static String applyElementPrefs( String theElement ) {
		return shouldGenUpperCaseHTMLElements() ? theElement.toUpperCase() : theElement.toLowerCase();
	}

	public static String applyAttributePrefs( String theAttribute ) {
		return shouldGenUpperCaseHTMLAttributes() ? theAttribute.toUpperCase() : theAttribute.toLowerCase();
	}
}
