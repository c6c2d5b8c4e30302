package com.privavik.eclipse.struts2.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;

/**
 * Adds a &lt;result&gt; to an action, or edits one: given an &lt;action&gt; tag the wizard
 * appends a new result to it, given a &lt;result&gt; tag it rewrites that tag.
 */
public class NewStruts2ResultWizard extends NewCoreWizard {

  private final IDOMModel model;
  private final Element element;
  private final boolean editMode;
  private NewStruts2ResultWizardPage page;
  private Struts2ActionResult actionResult;

  public NewStruts2ResultWizard(IDOMModel model, Element element) {
    this.model = model;
    this.element = element;
    this.editMode = Struts2Tags.isNodeName(element, "result");
    setWindowTitle(editMode ? "Edit Struts 2 Result" : "New Struts 2 Result");
  }

  @Override
  protected void preAddPages() {
    page = new NewStruts2ResultWizardPage(getWindowTitle());
    if (editMode) {
      Struts2ActionResult result = Struts2ActionResult.fromXML(element);
      page.setValue(NewStruts2ResultWizardPage.NAME, result.getName());
      page.setValue(NewStruts2ResultWizardPage.TYPE, result.getType());
      page.setValue(NewStruts2ResultWizardPage.LOCATION, Struts2Tags.getNodeText(element).trim());
    } else {
      page.setValue(NewStruts2ResultWizardPage.NAME, NewStruts2ResultWizardPage.RESULT_NAMES.success.toString());
    }
    addPage(page);
  }

  public NewStruts2ResultWizardPage getPage() {
    return page;
  }

  @Override
  protected void finishPage(IProgressMonitor monitor) {
    model.beginRecording(this, getWindowTitle());
    try {
      Element result = editMode ? element : element.getOwnerDocument().createElement("result");
      Struts2Tags.setAttrValue(result, "name", page.getValue(NewStruts2ResultWizardPage.NAME));
      Struts2Tags.setAttrValue(result, "type", page.getValue(NewStruts2ResultWizardPage.TYPE));
      Struts2Tags.setNodeValue(result, page.getValue(NewStruts2ResultWizardPage.LOCATION));
      if (!editMode)
        element.appendChild(result);
      actionResult = Struts2ActionResult.fromXML(result);
    } finally {
      model.endRecording(this);
    }
  }

  /** The result the wizard wrote, null until it finished. */
  public Struts2ActionResult getActionResult() {
    return actionResult;
  }
}
