/*
 * Drives a wizard that either creates a forward in a Struts config or edits an existing one, and
 * writes the change through the open StrutsConfigEditor. The constructors choose the mode. The
 * forward-plus-offsets constructors seed edit data, and the action-plus-path constructor seeds a
 * create page. setPages builds a single NewForwardWizardPage from that seed data. perform then
 * reads the page's scope field and global choice to decide how the editor text is rewritten. The
 * ActionForward class is loaded once and cached in a static field shared by all instances.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ActionForward;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewForwardCreationWizard extends NewEasyStrutsWizard {

	/**
	 * Passed to the wizard page; it stays false unless a constructor taking the flag sets it.
	 */
	private boolean isModelerContext;

	/** Action the new forward belongs to; null unless given to the constructor */
	private ActionConfig actionConfig;

	/** Path given to the constructor; null unless given */
	private String fixedPath;

	/** Constructs a create forward config wizard */
	public NewForwardCreationWizard() {
		super();
		setDefaultPageImageDescriptor(create(StrutsPlugin.FORWARD_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.dialog_title_new_forward);
	}

	/** Constructs an edit forward config wizard with the seed forward config data  */
	public NewForwardCreationWizard(ForwardConfig theForwardConfig, int theSrcOffset, int theSrcLength) {
		// Running the create constructor first sets the image, dialog settings and title before
		// the edit data is stored.
		this();
		setEditData(theForwardConfig, theSrcOffset, theSrcLength);
	}

	/** Constructs an edit forward config wizard with the seed forward config data
	 * @param isModelerContextFlag true if in modeler context</br>
	 * false if in editor model
	 */
	public NewForwardCreationWizard(ForwardConfig theForwardConfig, int theSrcOffset, int theSrcLength, boolean isModelerContextFlag) {
		this(theForwardConfig, theSrcOffset, theSrcLength);
		setEditData(theForwardConfig, theSrcOffset, theSrcLength);
		isModelerContext = isModelerContextFlag;
	}

	/** Constructs a create forward config wizard with seed path and action config data 
	 * @param isModelerContextFlag true if in modeler context</br>
	 * false if in editor model
	 */
	public NewForwardCreationWizard(ActionConfig theActionConfig, String thePath, boolean isModelerContextFlag) {
		this();
		this.actionConfig = theActionConfig;
		this.fixedPath = thePath;
		isModelerContext = isModelerContextFlag;
	    setWindowTitle(Messages.dialog_title_edit_forward);
	}

	public boolean hasConfigurableVersion() {
		return true;
	}

	/**
	 * Builds the one page. With isEditor true, it is seeded from the config being edited, fetched
	 * by the ActionForward class. Otherwise it gets the action and fixed path given to the
	 * constructor, which are null for every constructor but the action-plus-path one.
	 */
	public void setPages() {
		if ( isEditor() ) {
			// Loads and caches the ActionForward class on first use; a missing class is rethrown
			// as a NoClassDefFoundError rather than a checked exception.
			Class c0 = actionForwardClass;

			if (c0 == null)
			{ 
				try
				{
					c0 = Class.forName( "org.easystruts.struts.config.ActionForward" );
				} catch ( ClassNotFoundException e )
				{
					throw new NoClassDefFoundError( e.getMessage() );
				}

				actionForwardClass = c0;
			}

			forwardWizardPage = new NewForwardWizardPage((ActionForward) getConfig(c0), isModelerContext());
		} else {
			forwardWizardPage = new NewForwardWizardPage(actionConfig, 
					fixedPath,
					isModelerContext());
		}

		addPage(forwardWizardPage);
		// The page is initialised with the current selection only after it has been added to the
		// wizard.
		forwardWizardPage.init(getSelection());
	}

	/**
	 * Returns false in three cases: no editor exists for the page's module, the target action of a
	 * move cannot be found, or an exception is thrown, which is logged.
	 */
	public boolean perform() {
		vU.A__111164asdfae2342fa(true);
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());

		Class c0 = actionForwardClass;

		if (c0 == null)
		{ 
			try
			{
				c0 = Class.forName( "org.easystruts.struts.config.ActionForward" );
			} catch ( ClassNotFoundException e )
			{
				throw new NoClassDefFoundError( e.getMessage() );
			}

			actionForwardClass = c0;
		}

		final ForwardConfig forward = retriveForward((ActionForward)getConfig(c0));
		// The result is set before the editor is looked up, so it holds the forward even when
		// perform later returns false.
		setResult(forward);

		try {
			StrutsConfigEditor editor =StrutsPlugin.getDefault().getStrutsConfigEditor(forwardWizardPage.moduleRef, true);
			if (null == editor) return false;

			if (isEditor()) {
				boolean isLF2GF = false;
				boolean isGF2LF = false;
				boolean isLF2LF = false;
				boolean isUpdate = false;
				boolean isCondFound = false;

				final String newActionPath = forwardWizardPage.scope.getText().trim();

				// A forward with a parent action sets isLF2GF when global is now selected.
				// Otherwise it compares the scope text with the parent's path. For example, a
				// forward under /save whose scope now reads /load sets isLF2LF, while one that
				// still reads /save sets isUpdate.
				if (forward.getParent() != null) {
					isLF2GF = forwardWizardPage.isGlobalFowardSelected();
					isCondFound = isLF2GF;
					if (!isCondFound) {
						ActionConfig actionConfig = (ActionConfig) forward.getParent();
						final String oldActionPath = actionConfig.getPath();
						isLF2LF = (newActionPath != null && !newActionPath.equals(oldActionPath));
						if (!isLF2LF) isUpdate = (newActionPath != null && newActionPath.equals(oldActionPath));
						isCondFound = isLF2LF || isUpdate;
					}
				}
				// When no case matched, the forward has no parent. It sets isGF2LF if global is
				// not selected, and counts as an update if it stays global.
				if (!isCondFound && !forwardWizardPage.isGlobalFowardSelected()) {
					isGF2LF = true;
					isCondFound = isGF2LF;
				} else if (!isCondFound) {
					isUpdate = true;
				}

				if (isUpdate) {
					// Replaces the forward's text in place, using the offset and length stored by
					// the edit constructor.
					editor.updateConfig(new ConfigHolder(forward, getSrcOffset(), getSrcLength()));
					return true;
				} else if (isLF2GF) {
					// !!! caution: reverse order
					editor.deleteRange(getSrcOffset(), getSrcOffset()+getSrcLength());
					editor.addGlobalForwardConfig(forward);
					return true;
				} else if (isGF2LF) {
					editor.addActionForwardConfig(newActionPath, forward);
					editor.deleteRange(getSrcOffset(), getSrcOffset()+getSrcLength());
					return true;
				} else if (isLF2LF) {
					final StrutsModelElement targetElement = StrutsModelUtils.findActionMapping(editor.getStrutsRootElement(), newActionPath);
					if (targetElement != null) {
						// The stored offset and length point into the current text, so an
						// insertion ahead of them would shift the range. For example, if the
						// target action starts at 800 and the old forward sits at 500 with length
						// 40, the add goes first and 500 to 540 is still deleted. Otherwise the
						// delete goes first.
						final boolean insertBeforeDelete = targetElement.getXMLNode().getStartOffset() > getSrcOffset();
						if (insertBeforeDelete) {
							editor.addActionForwardConfig(newActionPath, forward);
							editor.deleteRange(getSrcOffset(), getSrcOffset()+getSrcLength());
						} else {
							editor.deleteRange(getSrcOffset(), getSrcOffset()+getSrcLength());
							editor.addActionForwardConfig(newActionPath, forward);
						}
						return true;
					} 
					// No action mapping has the new scope path, so the text is left unchanged and
					// the failure is logged.
					StrutsPlugin.getDefault().log(new StringBuffer("ForwardWizard#perform failed: Unable to find action - ").append(newActionPath).toString());
					return false;
				}
				return true;
			} else {
				// In create mode the forward is added under whatever path the scope field holds,
				// trimmed.
				editor.addForwardConfig(forwardWizardPage.scope.getText().trim(), forward);
				return true;
			}
		} catch (Exception e) {
			StrutsPlugin.getDefault().log(e);
		}
		return false;
	}


	public boolean isWizardSupported(int version) {
		return true;
	}

	public boolean isModelerContext() {
		return isModelerContext;
	}

	public String getFixedPath() {
		return fixedPath;
	}

	public boolean hasFixedPath() {
		// True only when Util.isNullOrEmpty is false for the fixed path, so both null and an empty
		// string count as no fixed path.
		return !Util.isNullOrEmpty(getFixedPath());
	}

	public ActionConfig getActionConfig() {
		return actionConfig;
	}


	/**
	 * Cache of the ActionForward class shared by every instance, filled lazily by setPages or
	 * perform.
	 */
	static Class actionForwardClass ;

}
