/*
 * Builds a radio-button group from the web service frameworks the framework manager reports and
 * maps each button position to its framework id and back. In any mode other than 0, the JAX-RS
 * framework is left out. One computed button position gets a deprecation help link, and position 1
 * can get a JAX-WS version combo and a help link. doFillIntoGrid must run before the selection
 * queries; an id set earlier through setWSFrameworkId is stored and applied once the group exists.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.ws.xfire.IWebServiceFramework;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.WSFrameworkManager;
import com.privavik.eclipse.ws.xfire.XFireCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

public class WSFrameworkSelectionHelper {

	/**
	 * These ids are compared with each framework's getId value, which keys idPositionMap.
	 */
	public static final String XFIRE_ID = "com.privavik.eclipse.ws.xfire";

	public static final String BLUE_JAXRPC_ID = "com.privavik.eclipse.ws.blue.jaxrpc";

	public static final String BLUE_JAXWS_ID = "com.privavik.eclipse.ws.blue.jaxws";

	public static final String JAXWS_ID = "com.privavik.eclipse.ws.jaxws";

	public static final String JAXRS_ID = "com.privavik.eclipse.ws.jaxrs";
	

	/**
	 * Choices in the version combo. setJAXWS21Enabled falls back to 2.0 when 2.1 is disabled.
	 */
	public static final String JAX_WS_2_0 = "2.0";
	public static final String JAX_WS_2_1 = "2.1";
	
	private MESelectionButtonDialogFieldGroup frameworkDF;

	private IDialogFieldListener listener;

	private String label;

	/**
	 * Number of buttons, fixed by doFillIntoGrid. It is the modulus used in setWSFrameworkId.
	 */
	private int nFrameworks;

	private IWebServiceFramework[] frameworkArray;

	/**
	 * Two-way map from String id to Integer position and from Integer position to String id. Both
	 * fit in one map because the key types differ; a duplicate id would overwrite the earlier
	 * position.
	 */
	private HashMap idPositionMap = new HashMap();

	/**
	 * Selection requested before the group existed, applied at the end of doFillIntoGrid.
	 */
	private String initFrameworkId;

	/**
	 * Mode 0 includes JAX-RS; any other value removes it.
	 */
	private int mode;
	
	private ComboDialogField jaxwsVersionDF;
	
	/**
	 * Read while the buttons are created, so it only takes effect if set before doFillIntoGrid.
	 */
	private boolean showJAXWSVersion = true;

	public WSFrameworkSelectionHelper(IDialogFieldListener listener,
			String label, int mode) {
		this.listener = listener;
		this.label = label;
		this.mode = mode;
	}

	public MESelectionButtonDialogFieldGroup doFillIntoGrid(Composite parent,
			int span) {
		WSFrameworkManager manager = XFireCore.getDefault()
				.getWSFrameworkManager();
		
		// The order of the buttons depends on how they are put in this list
		List frameworks = new ArrayList();
		// The new list lets the removal below leave the manager's own collection alone.
		frameworks.addAll(manager.getFrameworks());

		// JAX-RS is only offered in mode 0
		if (mode != 0) {
			IWebServiceFramework jaxRSFramework = manager
					.getFramework(WSFrameworkSelectionHelper.JAXRS_ID);
			// If the manager has no such framework, remove(null) finds nothing to remove unless
			// the list holds a null.
			frameworks.remove(jaxRSFramework);
		}

		this.nFrameworks = frameworks.size();
		String[] frameworkNames = new String[this.nFrameworks];
		frameworkArray = new IWebServiceFramework[this.nFrameworks];
		int i = 0;
		for (Iterator iter = frameworks.iterator(); iter.hasNext();) {
			IWebServiceFramework framework = (IWebServiceFramework) iter.next();
			Integer temp = Integer.valueOf(i);
			frameworkNames[i] = framework.getName();
			frameworkArray[i++] = framework;
			idPositionMap.put(framework.getId(), temp);
			idPositionMap.put(temp, framework.getId());
		}
		// Position that gets the deprecation link, given the list order. For example, with isBlue
		// true it is 4 in mode 0 and 3 otherwise; with isBlue false it is 2 in mode 0 and 1
		// otherwise.
		final int xFireIndex = (XFireCore.isBlue() ? 4 : 2)
				- (mode != 0 ? 1 : 0);
		frameworkDF = new MESelectionButtonDialogFieldGroup(SWT.RADIO,
				frameworkNames, 5) {
			public void dialogFieldChanged() {
				// Drops change events while no button is selected, such as between the
				// deselections in setWSFrameworkId.
				if (getSelectedIndex() >= 0) {
					super.dialogFieldChanged();
				}
			}

			protected Button createSelectionButton(int index, Composite group,
					SelectionListener listener) {
				Button button = super.createSelectionButton(index, group,
						listener);
				if (index == xFireIndex) {
					Link link = new Link(group, SWT.NONE);
					link
							.setText(Messages.WSFrameworkSelectionHelper_link_deprecated);
					link.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							PlatformUI
									.getWorkbench()
									.getHelpSystem()
									.displayHelpResource(
											"/com.privavik.myeclipse.doc/html/overview/technical/xfirenotice_20080616.html");
						}
					});
				} else if (index == 1 && showJAXWSVersion && XFireCore.isBlue()) { // show JAX-WS Option
					GridData gd = (GridData) button.getLayoutData();
					gd.horizontalSpan = 2;
					button.setLayoutData(gd);

					jaxwsVersionDF = DialogFieldUtil.createCombo(group,
							WSFrameworkSelectionHelper.this.listener,
							Messages.WSFrameworkSelectionHelper_combo_version,
							new String[]{JAX_WS_2_0, JAX_WS_2_1}, 1, true);
					
					Link link = new Link(group, SWT.NONE);
					link
							.setText(Messages.WSFrameworkSelectionHelper_hyperlink_text);
					link.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							PlatformUI
									.getWorkbench()
									.getHelpSystem()
									.displayHelpResource(
											"/com.privavik.myeclipse.ws.doc/html/quickstarts/webservices_faq/index.html#3");
						}
					});
				}else{
					// Every other button, except the one at xFireIndex, fills the row on its own.
					GridData gd = (GridData) button.getLayoutData();
					gd.horizontalSpan = 5;
					button.setLayoutData(gd);
				}

				return button;
			}
		};

		// With a label, the label and the group share the span. Without one, only the button group
		// is created.
		if (label != null) {
			this.frameworkDF.setLabelText(label);
			this.frameworkDF.doFillIntoGrid(parent, span);

			// Align the label at the beginning instead of the default fill
			GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			this.frameworkDF.getLabelControl(parent).setLayoutData(gd);
		} else {
			this.frameworkDF.getSelectionButtonsGroup(parent);
		}

		this.frameworkDF.setDialogFieldListener(listener);

		// Applies a selection requested before the group was built.
		if (this.initFrameworkId != null) {
			setWSFrameworkId(this.initFrameworkId);
		}

		return this.frameworkDF;
	}

	public IWebServiceFramework getWSFramework() {
		String id = getWSFrameworkId();

		return XFireCore.getDefault().getWSFrameworkManager()
				.getFramework(id);
	}

	public String getWSFrameworkId() {
		// A position with no map entry, such as an index of -1 when no button is selected, gives
		// null.
		return (String) idPositionMap.get(new Integer(this.frameworkDF.getSelectedIndex()));
	}

	
	public ComboDialogField getJAXWSVersionDF() {
		return jaxwsVersionDF;
	}
	
	/**
	 * The combo is null unless position 1 was built with it, so this call may do nothing.
	 */
	public void setJAXWS21Enabled(boolean enableJAXWS21) {
		if (jaxwsVersionDF == null)
			return;
		if (enableJAXWS21) {
			jaxwsVersionDF.setEnabled(true);
		} else {
			// Resets the choice to 2.0 without notifying the listener.
			jaxwsVersionDF.setTextWithoutUpdate(JAX_WS_2_0);
			jaxwsVersionDF.setEnabled(false);
		}
	}
	
	/**
	 * Deselects every other button, then selects the target with notification. For example, with
	 * nFrameworks 4 and select 1, positions 2, 3 and 0 are cleared before 1 is selected. Unknown
	 * ids are ignored.
	 */
	public void setWSFrameworkId(String id) {
		if (this.frameworkDF != null) {
			Integer idPos = (Integer) this.idPositionMap.get(id);
			if (idPos == null) {
				return;
			}
			int select = idPos.intValue();
			for (int i = 1; i < nFrameworks; i++) {
				this.frameworkDF.setSelection((select + i) % nFrameworks,
						false);
			}
			this.frameworkDF.setSelection(select, true);
		} else {
			this.initFrameworkId = id;
		}
	}

	/**
	 * Each of these checks compares the current selection and returns false when nothing is
	 * selected.
	 */
	public boolean isJAXWS() {
		return BLUE_JAXWS_ID.equals(getWSFrameworkId());
	}

	public boolean isJAXRPC() {
		return BLUE_JAXRPC_ID.equals(getWSFrameworkId());
	}

	public boolean isXFire() {
		return XFIRE_ID.equals(getWSFrameworkId());
	}

	public boolean isJAXRS() {
		return JAXRS_ID.equals(getWSFrameworkId());
	}
	
	public void showJAXWSVersion(boolean show){
		this.showJAXWSVersion = show;
	}
}
