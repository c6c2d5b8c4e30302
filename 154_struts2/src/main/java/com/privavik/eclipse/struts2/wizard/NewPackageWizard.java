package com.privavik.eclipse.struts2.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adds a &lt;package&gt; to a struts.xml file, or edits one (editStandalone: the element is the
 * package tag). A new package goes into the parent element, or the file's root tag when that is
 * null.
 */
public class NewPackageWizard extends NewCoreWizard {

  /** Whether the wizard writes a new package or edits the given one. */
  public enum PKG_WIZ_MODE {
    newStandalone, editStandalone
  }

  private final IDOMModel model;
  private final Element parentElement;
  private final Element element;
  private final PKG_WIZ_MODE mode;
  private NewPackageWizardPage page;
  private Struts2Package strutsPackage;

  public NewPackageWizard(IDOMModel model, Element parentElement, Element element, PKG_WIZ_MODE mode) {
    this.model = model;
    this.parentElement = parentElement;
    this.element = element;
    this.mode = mode;
    setWindowTitle(mode == PKG_WIZ_MODE.editStandalone ? "Edit Struts 2 Package" : "New Struts 2 Package");
  }

  @Override
  protected void preAddPages() {
    Set<String> otherNames = new LinkedHashSet<String>();
    NodeList packages = model.getDocument().getElementsByTagName("package");
    for (int i = 0; i < packages.getLength(); i++) {
      if (packages.item(i) != element)
        otherNames.add(Struts2Tags.getAttrValue((Element) packages.item(i), "name"));
    }
    page = new NewPackageWizardPage(getWindowTitle(), otherNames);
    if (mode == PKG_WIZ_MODE.editStandalone) {
      page.setValue(NewPackageWizardPage.NAME, Struts2Tags.getAttrValue(element, "name"));
      page.setValue(NewPackageWizardPage.NAMESPACE, Struts2Tags.getAttrValue(element, "namespace"));
      page.setValue(NewPackageWizardPage.EXTENDS, Struts2Tags.getAttrValue(element, "extends"));
    } else {
      page.setValue(NewPackageWizardPage.EXTENDS, "struts-default");
    }
    addPage(page);
  }

  public NewPackageWizardPage getPage() {
    return page;
  }

  @Override
  protected void finishPage(IProgressMonitor monitor) {
    model.beginRecording(this, getWindowTitle());
    try {
      Element pkg = mode == PKG_WIZ_MODE.editStandalone ? element : model.getDocument().createElement("package");
      Struts2Tags.setAttrValue(pkg, "name", page.getValue(NewPackageWizardPage.NAME));
      Struts2Tags.setAttrValue(pkg, "namespace", page.getValue(NewPackageWizardPage.NAMESPACE));
      Struts2Tags.setAttrValue(pkg, "extends", page.getValue(NewPackageWizardPage.EXTENDS));
      if (mode == PKG_WIZ_MODE.newStandalone)
        (parentElement != null ? parentElement : model.getDocument().getDocumentElement()).appendChild(pkg);
      strutsPackage = Struts2Package.fromXML(pkg);
    } finally {
      model.endRecording(this);
    }
  }

  /** The package the wizard wrote, null until it finished. */
  public Struts2Package getStrutsPackage() {
    return strutsPackage;
  }
}
