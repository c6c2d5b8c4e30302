package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.preference.PreferenceLinkDialog;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

public class JavaMetaUIUtils extends JavaMetaUtils {

	/**
	 * Sets <i>CompilerLevel</i> on <i>Project</i> if it is a different Java
	 * version than the one that already exists.
	 * 
	 * @param theCompilerLevel
	 * @param theProject
	 * @param shouldShowErrorMsg
	 *            boolean to control whether or not we show an error dialog if
	 *            we're unable to update the project
	 * @return the given <i>CompilerLevel</i> if the project setting was
	 *         changed, or <i>null</i> otherwise.
	 * @throws CoreException
	 */
	public static String addJavaCompilerComplianceIfNeeded(
			String theCompilerLevel, IJavaProject theProject,
			boolean shouldShowErrorMsg) throws CoreException {
		boolean shouldAddCompilerSetting = true;
		String curCompilerLevel = JavaMetaUtils
				.getCompilerLevel(theProject.getProject());
		// With no current level, the setting is always written. Version parsing expects dotted
		// numbers, such as "1.8" read as 1.8.0.
		if (!PlatformUtil.isNullOrEmpty(curCompilerLevel)) {
			Version current = new Version(curCompilerLevel);
			shouldAddCompilerSetting = !isSameJava(current, new Version(theCompilerLevel));
		}

		if (shouldAddCompilerSetting) {
			try {
				JavaMetaUtils
						.setCompilerLevel(theProject.getProject(), theCompilerLevel);
			} catch (CoreException e) {
				// A failed write is logged and may show a warning. The method then returns
				// null, since the project setting did not change.
				CommonUI
						.getDefault()
						.log(
								MessageFormat
										.format(
												Messages.JavaMetaUtils_message_project_compliance,
												new Object[] { theProject
														.getProject().getName() }), e);

				if (shouldShowErrorMsg) {
					String message = MessageFormat.format(
							Messages.JavaMetaUtils_dialog_warning_message,
							new Object[] { theProject.getProject().getName() });
					MessageDialog.openWarning(null,
							Messages.JavaMetaUtils_dialog_warning_title,
							message);
				}
				return null;
			}
			return theCompilerLevel;
		} else {
			if (theCompilerLevel != null) {
				// When the version already matches, the project option is still set to the exact
				// given string, and null is returned.
				theProject.setOption(JavaCore.COMPILER_COMPLIANCE,
						theCompilerLevel);
			}
		}
		return null;
	}

	public static String promptForJavaComplianceChange(Shell parentShell,
			String targetVersion, String projectName) throws InterruptedException {
		Version target = new Version(targetVersion);
		// Compared against the workspace-wide compliance setting, not a project setting.
		String workspaceCompliance = JavaCore
				.getOption(JavaCore.COMPILER_COMPLIANCE);
		Version workspace = new Version(workspaceCompliance);

		// No dialog is shown when the workspace already matches the target.
		if (!isSameJava(workspace, target)) {
			PreferenceLinkDialog dialog = PreferenceLinkDialog
				.createYesNoCancelDialog(
							parentShell,
							Messages.JavaMetaUtils_dialog_incompatible_java_title,
							MessageFormat
							.format(
									Messages.JavaMetaUtils_dialog_incompatible_message_compiler,
									new Object[] {
										projectName,
										toJavaVersionLabel(targetVersion),
										toJavaVersionLabel(workspaceCompliance) }),
									"org.eclipse.jdt.ui.preferences.CompliancePreferencePage", //$NON-NLS-1$
										true);
			dialog
				.setLinkText(Messages.JavaMetaUtils_dialog_link_compiler_settings);
			int clickStatus = dialog.open();
			// The first button accepts the target version. The third aborts with
			// InterruptedException. Any other result returns null.
			if (clickStatus == 0) {
				return targetVersion;
			} else if (clickStatus == 2) {
				throw new InterruptedException();
			}
		}
		return null;
	}


	/**
	 * Same Java release when the major and minor numbers match, so "1.8" and "1.8.0" are the
	 * same.
	 */
	static boolean isSameJava(Version theFirst, Version theSecond) {
		return theFirst.getMajor() == theSecond.getMajor() && theFirst.getMinor() == theSecond.getMinor();
	}

	/**
	 * "1.5" gives "Java 5"; a level without the "1." prefix, such as "17", gives "Java 17".
	 */
	static String toJavaVersionLabel(String theCompilerLevel) {
		String level = theCompilerLevel.startsWith("1.") ? theCompilerLevel.substring(2) : theCompilerLevel; //$NON-NLS-1$
		return "Java " + level; //$NON-NLS-1$
	}
}
