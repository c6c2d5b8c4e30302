package com.privavik.eclipse.struts2.editor.source.validator;

import com.privavik.eclipse.struts2.core.Struts2Core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;

/**
 * The class to support marker creations on the files. The markers 
 * are created on the configuration files showing the errors and warnings.
 * 
 *
 */
public class Struts2ElementMarkerSupport {

	/**
	 * Creates an error marker
	 * 
	 * @param errorMessage the error message
	 * @param configFile the configuration file 
	 */
	public static void createErrorMarker(LocalizedMessage errorMessage,
			IFile configFile) {
		// A CoreException is swallowed without logging. The problem still reaches the reporter,
		// but no marker appears.
		try {
			IMarker errorMarker = configFile
					.createMarker("com.privavik.eclipse.struts2.Struts2ValidationMarker");
			String[] attNames = new String[4];
			Object[] attValues = new Object[4];

			// removeAllErrorMarkers deletes only markers whose owner is exactly this string, so it
			// must stay the same in all three methods.
			attNames[0] = "owner";
			attValues[0] = "com.privavik.eclipse.struts2.editor.source.validator";

			attNames[1] = IMarker.LINE_NUMBER;
			// May be -1 when the offset could not be mapped to a line.
			attValues[1] = new Integer(errorMessage.getLineNumber());

			attNames[2] = IMarker.SEVERITY;
			attValues[2] = new Integer(IMarker.SEVERITY_ERROR);

			attNames[3] = IMarker.MESSAGE;
			attValues[3] = errorMessage.getText();

			errorMarker.setAttributes(attNames, attValues);

		} catch (CoreException e) {
		}
	}

	/**
	 * Creates a warning marker
	 * @param errorMessage the error message
	 * @param configFile the configuration file
	 */
	public static void createWarningMarker(LocalizedMessage errorMessage,
			IFile configFile) {
		// Same as createErrorMarker apart from severity; a CoreException is swallowed here too.
		try {
			IMarker errorMarker = configFile
					.createMarker("com.privavik.eclipse.struts2.Struts2ValidationMarker");
			String[] attNames = new String[4];
			Object[] attValues = new Object[4];

			attNames[0] = "owner";
			attValues[0] = "com.privavik.eclipse.struts2.editor.source.validator";

			attNames[1] = IMarker.LINE_NUMBER;
			attValues[1] = new Integer(errorMessage.getLineNumber());

			attNames[2] = IMarker.SEVERITY;
			attValues[2] = new Integer(IMarker.SEVERITY_WARNING);

			attNames[3] = IMarker.MESSAGE;
			attValues[3] = errorMessage.getText();

			errorMarker.setAttributes(attNames, attValues);

		} catch (CoreException e) {
		}
	}

	/**
	 * Remove all error markers from the configuration file
	 *  
	 * @param configFile the configuration file
	 * 
	 */
	public static void removeAllErrorMarkers(IFile configFile) {
		try {
			IMarker[] errorMarker;
			// A null type with subtypes included matches markers of every type. DEPTH_ZERO limits
			// the search to the file itself.
			errorMarker = configFile.findMarkers(null, true,
					IResource.DEPTH_ZERO);
			IMarker[] markersToDelete = new IMarker[errorMarker.length];
			int deleteindex = 0;
			for (int i = errorMarker.length - 1; i >= 0; i--) {
				IMarker marker = errorMarker[i];
				Object owner = marker.getAttribute("owner");
				// instanceof already rules out null. Markers of other owners are left in place.
				if (owner != null && owner instanceof String) {
					if (owner
							.equals("com.privavik.eclipse.struts2.editor.source.validator")) {
						markersToDelete[deleteindex++] = errorMarker[i];
					}
				}
			}
			// The array is cut to the matched count so that no unused null slots are passed to
			// deleteMarkers. Nothing is deleted when nothing matched.
			if (deleteindex > 0) {
				IMarker[] todelete = new IMarker[deleteindex];
				System.arraycopy(markersToDelete, 0, todelete, 0, deleteindex);
				configFile.getWorkspace().deleteMarkers(todelete);
			}

		} catch (CoreException e) {
			// Unlike marker creation, a failure here is logged.
			Struts2Core.getDefault().log(e);
		}
	}

}
