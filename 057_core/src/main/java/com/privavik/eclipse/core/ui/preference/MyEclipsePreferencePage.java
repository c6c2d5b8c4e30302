/*
 * Preference page that shows the product's about image, its about text and the installation root
 * folder, each on its own row of a single-column grid with 10-pixel margins and spacing. The about
 * image is created when the contents are built and kept in aboutImage, so dispose can release it.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.ProductProperties;

public class MyEclipsePreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Owned by this page: created from the product's image descriptor in createContents and
	 * released in dispose. It is null when no descriptor exists.
	 */
	Image aboutImage;

	public MyEclipsePreferencePage() {
		super(
				ViperCore.getDefault().getResourceString("MyEclipsePreferencePage_title")); //$NON-NLS-1$
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginHeight = 10;
		gridLayout.horizontalSpacing = 0;
		composite.setLayout(gridLayout);

		// The running product supplies the about image, the about text and the defining bundle
		// used for the installation path below.
		IProduct product = Platform.getProduct();
		
		//Create and set image
		CLabel imageCanvas = new CLabel(composite, SWT.NONE);
		imageCanvas.setEnabled(false);
		ImageDescriptor aboutImageDescriptor = ProductProperties.getAboutImage(product);
		// The descriptor is null when the product defines no about image; setImage then receives
		// null and the label shows no image.
		aboutImage = aboutImageDescriptor == null ? null : aboutImageDescriptor.createImage();
		imageCanvas.setImage(aboutImage);
		GridData spec = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		imageCanvas.setLayoutData(spec);
		
		//Create and set textField
		Label textField = new Label(composite, SWT.NONE);
		GridData textData = new GridData();
		textData.horizontalIndent = 5;
		textField.setLayoutData(textData);
		textField.setText(ProductProperties.getAboutText(product));
		
		Label rootText = new Label(composite, SWT.NONE);
		GridData rootTextData = new GridData();
		rootTextData.horizontalIndent = 5;
		rootText.setLayoutData(rootTextData);
		// The installation root is the defining bundle's OS path with its last two segments
		// removed. For example, /opt/ide/plugins/core becomes /opt/ide, and that path fills the
		// first placeholder of the resource string.
		rootText
				.setText(MessageFormat
						.format(
								ViperCore
										.getDefault()
										.getResourceString(
												"MyEclipsePreferencePage_label_installationRoot"), //$NON-NLS-1$
								new Object[] { PlatformUtil.getPluginOSPath(
										product.getDefiningBundle(), null)
										.removeLastSegments(2) // bundle's path
										// to root
										.toOSString() }));
		return composite;
	}

	public void init(IWorkbench workbench) {
		// Removes the Restore Defaults and Apply buttons, since the page only displays
		// information.
		noDefaultAndApplyButton();
	}

	@Override
	public void dispose() {
		// Null if createContents never ran or the product defines no about image.
		if (aboutImage != null) {
			aboutImage.dispose();
		}
		super.dispose();
	}
}
