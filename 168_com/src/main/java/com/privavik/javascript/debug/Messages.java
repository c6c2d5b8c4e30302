/*
 * Holds the JavaScript debugger's user-visible strings as public static fields, filled from a
 * properties bundle through Eclipse's NLS mechanism. Each field is matched by its exact name to a
 * key in the bundle, so renaming a field without renaming its key breaks that lookup. Class
 * initialization loads the bundle, so callers such as JSLineBreakpoint read the fields directly
 * with no setup call. Some entries carry MessageFormat placeholders that callers fill with
 * arguments.
 */
package com.privavik.javascript.debug;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to reach its static initializeMessages; the private constructor keeps the class
 * a holder of static fields alone.
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle, resolved through the class loader to a messages.properties file and
	 * its locale variants in this package; the NON-NLS marker keeps this literal out of
	 * externalization checks.
	 */
	private static final String BUNDLE_NAME = "com.privavik.javascript.debug.messages"; //$NON-NLS-1$

	// Prevent instantiation
	private Messages() {
	}

	/**
	 * Fields must stay public, static and non-final so NLS can assign them by reflection; a key
	 * absent from the bundle leaves a placeholder text naming the missing key in its field instead
	 * of a translation.
	 */
	public static String JSDebugPlugin_dialog_browserCheck_description;
	public static String JSDebugPlugin_dialog_browserCheck_message;
	public static String JSDebugPlugin_dialog_browserCheck_title;
	public static String JSDebugPlugin_dialog_platformCheck_message;
	public static String JSDebugPlugin_dialog_platformCheck_title;
	public static String JSDebugPlugin_message_onlyOneJavaScriptDebugSession;
	public static String JSDebugPlugin_title_newLaunchConfiguration;

	public static String JSLineBreakpoint_label_breakpointNameAndLineNumber;
	/**
	 * Copied once into JSLineBreakpoint.AN_ERROR_OCCURRED when that class initializes, then
	 * returned by getURL both as the default marker attribute value and when the marker cannot be
	 * read.
	 */
	public static String JSLineBreakpoint_message_url_error;
	/**
	 * Message of the CoreException thrown by JSLineBreakpoint.doChecks when the platform check
	 * fails, which aborts breakpoint construction before any marker is created.
	 */
	public static String JSLineBreakpoint_message_windowsAndLinuxOnly;
	/**
	 * Name of the background Job that JSLineBreakpoint schedules to change the installed count and
	 * then fire a breakpoint-changed event.
	 */
	public static String JSLineBreakpoint_taskname_modifyJavaScriptBreakpoint;

	public static String JSLaunchConfigurationDelegate_description_multipleDebugSessionsDialog;
	public static String JSLaunchConfigurationDelegate_message_multipleDebugSessionsDialog;
	public static String JSLaunchConfigurationDelegate_message_windowsAndLinuxOnly;	
	public static String JSLaunchConfigurationDelegate_title_multipleDebugSessionsDialog;
	public static String JSLaunchConfigurationDelegate_title_newLaunchConfigurationWithNameConflict;
	
	public static String JSDebugElement_unknownType_text;

	public static String JSDebugTarget_javaScriptDebugger_title;

	public static String JSScript_label;
	public static String JSScript_topLevelScript_label;

	public static String JSStackFrame_anonymousFunction_label;
	public static String JSStackFrame_function_label;

	public static String JSThread_javaScriptInterpretorThread_label;

	public static String JSVariable_error_label;
	
	public static String JSScriptLabelAdapter_script_name_startLine_endLine_label;
	
	public static String JSScriptSourceDisplayAdapter_sourceDisplay_taskname;
	
	public static String JSScriptSourceDisplayAdapter_sourceLookup_taskname;

	public static String JSDebugModelPresentation_breakpoint_error_label;
	public static String JSDebugModelPresentation_breakpointInstalled_name_label;
	public static String JSDebugModelPresentation_builtIn_label;
	public static String JSDebugModelPresentation_debugTarget_terminated;
	public static String JSDebugModelPresentation_error_label;
	public static String JSDebugModelPresentation_resumed_label;
	public static String JSDebugModelPresentation_stackFrame_name_filename_line_label;
	public static String JSDebugModelPresentation_stackFrame_name_filename_line_pc_label;
	public static String JSDebugModelPresentation_stepping_label;
	public static String JSDebugModelPresentation_suspended_label;
	public static String JSDebugModelPresentation_suspendedAtBreakpoint_breakpoint_label;
	public static String JSDebugModelPresentation_suspendedAtException_exception_label;
	public static String JSDebugModelPresentation_terminatedThread_name_state_label;
	public static String JSDebugModelPresentation_thread_name_state_label;
	public static String JSDebugModelPresentation_valueDetail_error_label;
	public static String JSDebugModelPresentation_variable_name_value_label;
	public static String JSDebugModelPresentation_variable_type_name_value_label;

	public static String StartJavaScriptDebugger_noWebBrowserDialog_message;
	public static String StartJavaScriptDebugger_noWebBrowserDialog_title;
	public static String StartJavaScriptDebugger_onlyOneDebugSessionDialog_description;
	public static String StartJavaScriptDebugger_onlyOneDebugSessionDialog_message;
	public static String StartJavaScriptDebugger_onlyOneDebugSessionDialog_title;
	public static String StartJavaScriptDebugger_windowsAndLinuxOnlyDialog_message;
	public static String StartJavaScriptDebugger_windowsAndLinuxOnlyDialog_title;
	public static String ImprovedNavigationBar_address_label;
	
	public static String NewWebBrowserWizard_supportedPlatformDialog_message;
	public static String NewWebBrowserWizard_supportedPlatformDialog_title;
	
	public static String Web20BrowserEditor_atURL_title;
	public static String Web20BrowserEditor_browser_tab_title;
	public static String Web20BrowserEditor_source_tab_title;
	public static String Web20BrowserEditor_title;


	public static String JSLaunchShortcut_launchConfigurationSelectionDialog_message;
	public static String JSLaunchShortcut_launchConfigurationSelectionDialog_title;
	public static String JSLaunchShortcut_nonHTMLFile_message;
	public static String JSLaunchShortcut_onlyOneDebugSessionDialog_description;
	public static String JSLaunchShortcut_onlyOneDebugSessionDialog_message;
	public static String JSLaunchShortcut_onlyOneDebugSessionDialog_title;

	public static String JSMainTab_browseButton_label;
	public static String JSMainTab_couldNotReadURL_error_message;
	public static String JSMainTab_launchURL_label;
	public static String JSMainTab_malformedURL_error_message;
	public static String JSMainTab_noProject_error_message;
	public static String JSMainTab_noURL_error_message;
	public static String JSMainTab_platformCheck_error_message;
	public static String JSMainTab_programGroup_label;
	public static String JSMainTab_project_label;
	public static String JSMainTab_projectDoesNotExist_error_message;
	public static String JSMainTab_projectSelectionDialog_emptyList_message;
	public static String JSMainTab_projectSelectionDialog_message;
	public static String JSMainTab_projectSelectionDialog_title;
	public static String JSMainTab_title;
	
	public static String JSLineBreakpointPropertyPage_check_enabled_label;
	public static String JSLineBreakpointPropertyPage_lineNumber_label;
	public static String JSLineBreakpointPropertyPage_resource_label;
	public static String JSLineBreakpointPropertyPage_url_label;
	
	public static String JSScriptView_noScripts_label;
	
	public static String OpenWeb20BrowserAction_platformCheckDialog_message;
	/**
	 * The static initializer that follows binds every field above from BUNDLE_NAME through
	 * initializeMessages; because these fields declare no initializers of their own, nothing runs
	 * afterwards to overwrite the loaded values.
	 */
	public static String OpenWeb20BrowserAction_platformCheckDialog_title;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
