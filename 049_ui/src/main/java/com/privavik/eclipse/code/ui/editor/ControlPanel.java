/*
 * Builds a two-column strip holding an editor-specific icon and a small dropdown arrow; clicking
 * either one opens a ContextActionsContainer popup next to the strip and records a metric for the
 * content shown. The first click on the icon also stores a seen flag in the instance-scope
 * preferences, then reloads the icon from ControlPanelFactory and lays the strip out again. The
 * caller places the composite returned by getControl and calls dispose to remove it.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.actions.ContextActionsContainer;
import com.privavik.eclipse.code.ui.editor.actions.ControlPanelFactory;
import com.privavik.eclipse.code.ui.editor.actions.PanelsManager;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.prefs.BackingStoreException;

public class ControlPanel {

	/**
	 * Once set to true it stays true, and because the node is instance scoped it is shared by
	 * every editor's panel.
	 */
	private static final String PREF_CONTROL_PANEL_SEEN= "control.panel.seen"; //$NON-NLS-1$

	private Composite mainComposite;
	
	IEclipsePreferences instancePrefs= InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui"); //$NON-NLS-1$
	
	private IFile file;

	private CodeEditor codeEditor;

	public ControlPanel(Composite parentComposite, CodeEditor codeEditor, IFile file) {
		this.codeEditor= codeEditor;
		this.file= file;
		createControls(parentComposite);
	}

	private void createControls(Composite parentComposite) {
		mainComposite= new Composite(parentComposite, SWT.NONE);
		int hSpacing= 3; 
		// Mac gets a 1-pixel gap between the two labels instead of 3.
		if (PlatformUtil.isMacPlatform())
			hSpacing= 1;
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(hSpacing, 0).applyTo(mainComposite);
		mainComposite.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		mainComposite.setBackground(parentComposite.getBackground());
		
		Image img = getImage();
		ClickableLabel clickLabel= new ClickableLabel(mainComposite, parentComposite.getBackground(), img, null);
		clickLabel.addListener(() -> {
			// Only the first click writes the flag; every later click goes straight to opening the
			// popup.
			if (!instancePrefs.getBoolean(PREF_CONTROL_PANEL_SEEN,false)) {
				instancePrefs.putBoolean(PREF_CONTROL_PANEL_SEEN, true);
				clickLabel.setImage(getImage());
				mainComposite.layout(true);
				try {
					// flush persists the flag to the backing store; if that fails the error is
					// logged and the popup still opens.
					instancePrefs.flush();
				} catch (BackingStoreException e) {
					CodeUI.getDefault().log(e);
				}
			}			
			displayContent();
		});	
		clickLabel.getControl().setToolTipText("Open " + ControlPanelFactory.getInstance().getHeader(codeEditor).getTitle()); //$NON-NLS-1$
		
		Image dowpDownIcon= WebIcon.lookupByID("ionicons:android-arrow-dropdown",false) //$NON-NLS-1$
				.createImage(IconColor.gray, 8);
		ClickableLabel dropDownLabel= new ClickableLabel(mainComposite, parentComposite.getBackground(), dowpDownIcon, null);
		dropDownLabel.addListener(() -> displayContent());	
		// The arrow image is created here, so this panel owns it and frees it with the composite;
		// the main icon comes from the factory and is not disposed here.
		mainComposite.addDisposeListener(e -> dowpDownIcon.dispose());
		dropDownLabel.getControl().setToolTipText("Open " + ControlPanelFactory.getInstance().getHeader(codeEditor).getTitle());			 //$NON-NLS-1$
	}

	private Image getImage() {
		return ControlPanelFactory.getInstance().getImage(codeEditor);
	}
	
	public Composite getControl() {
		return mainComposite;
	}
	
	/**
	 * Places the popup at the bottom-right corner of the strip: a strip at display point (100, 20)
	 * with preferred size 30x16 puts the popup at (130, 36). A new container is built on every
	 * call.
	 */
	private void displayContent() {
		Point location= mainComposite.toDisplay(0,0);
		Point size= mainComposite.computeSize(SWT.DEFAULT,SWT.DEFAULT);
		ContextActionsContainer actionsContainer= new ContextActionsContainer(new PanelsManager(), PlatformUIUtil.getActiveShell(), codeEditor,file);
		actionsContainer.setLocation(new Point(location.x + size.x,location.y + size.y));
		actionsContainer.setVisible(true);
		
		ControlPanelMetricsProvider.record("context/" + ControlPanelFactory.getInstance().getContentID(codeEditor)); //$NON-NLS-1$
	}
	
	public void dispose() {
		mainComposite.dispose();
	}
	
}
