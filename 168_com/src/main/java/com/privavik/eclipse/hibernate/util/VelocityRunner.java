package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes a workspace file from one of the Velocity templates that the Hibernate plug-in ships
 * (templates/NAME.vm in its bundle), with the values added under their names as the template's
 * variables.
 */
public class VelocityRunner {

	private static final String PLUGIN_ID = "com.privavik.eclipse.hibernate"; //$NON-NLS-1$

	private final String templateName;

	private final IFile file;

	private final boolean overwrite;

	private final Map values = new HashMap();

	private String encoding;

	/**
	 * An existing file is left as it is.
	 */
	public VelocityRunner(String templateName, IFile file) {
		this(templateName, file, false);
	}

	/**
	 * @param overwrite whether an existing file gets the template's output
	 */
	public VelocityRunner(String templateName, IFile file, boolean overwrite) {
		this.templateName = templateName;
		this.file = file;
		this.overwrite = overwrite;
	}

	public void add(String name, Object value) {
		values.put(name, value);
	}

	/**
	 * @param encoding the written file's encoding; unset, the file's own (or UTF-8)
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void run(IProgressMonitor monitor) throws CoreException {
		if (file.exists() && !overwrite) {
			return;
		}
		if (!VelocityEvaluationOperation.generateFile("templates/" + templateName + ".vm", //$NON-NLS-1$ //$NON-NLS-2$
				PLUGIN_ID, values, encoding, file)) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Unable to generate " //$NON-NLS-1$
					+ file.getFullPath() + " from template " + templateName)); //$NON-NLS-1$
		}
		if (monitor != null) {
			monitor.worked(1);
		}
	}
}
