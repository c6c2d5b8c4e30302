/*
 * Keeps the Struts model tree for one config editor in step with its XML document, and relays
 * model events to one optional listener. Document changes call update, which marks the tree dirty
 * and, while the manager is active, passes the changed node to the outline page. The tree is
 * rebuilt lazily from the editor's root node the next time getSmeRoot is called. Config queries
 * walk that tree and ask the editor for each element's config holder. Event methods drop events
 * silently when no listener is set.
 */
package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;
import com.privavik.struts.easystruts.core.IStrutsModelEventListener;
import com.privavik.struts.easystruts.core.IStrutsModelManager;

import java.util.ArrayList;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class ModelManager
    implements
      IStrutsModelManager,
      IDocumentListener {

  private StrutsConfigEditor editor;
  /**
   * Starts true. When false, updates still mark the tree dirty but the outline page is not
   * refreshed.
   */
  private boolean isActive = true;
  private boolean isXmlModelDirty;
  private StrutsModelElement smeRoot;
  private StrutsConfigOutlinePage outlinePage;
  private IStrutsModelEventListener listener;

  public ModelManager(StrutsConfigEditor theEditor) {
    super();
    editor = theEditor;
    // Starting dirty makes the first getSmeRoot call build the tree.
    isXmlModelDirty = true;
  }

  public StrutsConfigEditor getStrutsConfigEditor() {
    return editor;
  }

  /**
   * Synchronized with getSmeRoot, so marking the tree dirty and rebuilding it do not interleave on
   * the same instance.
   */
  public synchronized void update(IDOMNode theNode) {
    setXmlModelDirty(true);
    if (isActive() && hasOutlinePage()) {
      getOutlinePage().update(theNode);
    }
  }

  public boolean isActive() {
    return isActive;
  }

  public StrutsConfigEditor getEditor() {
    return editor;
  }

  public boolean isXmlModelDirty() {
    return isXmlModelDirty;
  }

  public StrutsConfigOutlinePage getOutlinePage() {
    return outlinePage;
  }

  public boolean hasOutlinePage() {
    if (getOutlinePage() != null) {
      return true;
    }
    else
      return false;
  }

  public synchronized StrutsModelElement getSmeRoot() {
    // Rebuilds only when dirty, so repeated calls between document changes return the same root
    // object.
    if (isXmlModelDirty()) {
      updateSME();
    }
    return smeRoot;
  }

  public IDOMNode getXmlRootNode() {
    return getEditor().getRootNode();
  }

  public void setXmlModelDirty(boolean theB) {
    isXmlModelDirty = theB;
  }

  public void setOutlinePage(StrutsConfigOutlinePage thePage) {
    outlinePage = thePage;
  }

  public void setSmeRoot(StrutsModelElement theElement) {
    smeRoot = theElement;
  }

  public void setActive(boolean theB) {
    isActive = theB;
  }

  /**
   * The flag is cleared only after the new root is stored. If building throws, the tree stays
   * dirty and the next getSmeRoot call retries.
   */
  protected void updateSME() {
    StrutsModelElement newRoot = StrutsModelUtils.createStrutsModel(
        getXmlRootNode());
    setSmeRoot(newRoot);
    setXmlModelDirty(false);
  }

  public IStrutsModelEventListener getStrutsModelEventListener() {
    return listener;
  }

  public boolean hasStrutsModelEventListener() {
    if (getStrutsModelEventListener() != null) {
      return true;
    }
    else
      return false;
  }

  public void setStrutsModelEventListener(IStrutsModelEventListener theListener) {
    listener = theListener;
  }

  public ActionConfig[] getActionConfigs() {
    StrutsModelElement[] actionElements = StrutsModelUtils
        .findActions(getSmeRoot());
    ArrayList actionConfigList = new ArrayList(actionElements.length);
    // Elements with no holder, an empty holder or a config of another type are skipped, so the
    // result can be shorter than the number of action elements found.
    for (int i = 0; i < actionElements.length; i++) {
      StrutsModelElement actionElement = actionElements[i];
      ConfigHolder holder = getEditor().getStrutsConfig(actionElement);
      if (holder != null && holder.hasConfig()
          && holder.getConfig() instanceof ActionConfig) {
        actionConfigList.add(holder.getConfig());
      }
    }
    // Passing a typed array makes toArray return an ActionConfig array, so the cast succeeds.
    return (ActionConfig[]) actionConfigList.toArray(new ActionConfig[actionConfigList.size()]);
  }

  public ForwardConfig[] getGlobalForwardConfigs() {
    StrutsModelElement[] forwardElements = StrutsModelUtils
        .findGlobalForwards(getSmeRoot());
    ArrayList forwardConfigList = new ArrayList(forwardElements.length);
    // Only holders whose config is a ForwardConfig contribute, kept in the order
    // findGlobalForwards returns.
    for (int i = 0; i < forwardElements.length; i++) {
      StrutsModelElement forwardElement = forwardElements[i];
      ConfigHolder holder = getEditor().getStrutsConfig(forwardElement);
      if (holder.hasConfig()) {
        if (holder.getConfig() instanceof ForwardConfig) {
          forwardConfigList.add(holder.getConfig());
        }
      }
    }
    return (ForwardConfig[]) forwardConfigList.toArray(new ForwardConfig[forwardConfigList.size()]);
  }

  public void deletedConfig(ConfigHolder configHolder) {
    if (!hasStrutsModelEventListener())
      return;
    // Actions and global forwards go to their own listener callbacks; any other config reaches the
    // listener's generic deletedConfig.
    if (configHolder.getConfig() instanceof ActionConfig)
      deletedActionConfig((ActionConfig) configHolder.getConfig());
    else if (configHolder.getConfig() instanceof ForwardConfig)
      deletedGlobalForwardConfig((ForwardConfig) configHolder.getConfig());
    else
      getStrutsModelEventListener().deletedConfig(configHolder);
  }

  public void createdActionConfig(ActionConfig action) {
    if (!hasStrutsModelEventListener())
      return;
    getStrutsModelEventListener().createdActionConfig(action);
  }

  public void deletedActionConfig(ActionConfig action) {
    if (!hasStrutsModelEventListener())
      return;
    getStrutsModelEventListener().deletedActionConfig(action);
  }

  public void updatedConfig(ConfigHolder configHolder) {
    // Configs that are neither actions nor forwards produce no event here. The listener check
    // happens in the delegated methods.
    if (configHolder.getConfig() instanceof ActionConfig)
      updatedActionConfig((ActionConfig) configHolder.getConfig());
    else if (configHolder.getConfig() instanceof ForwardConfig)
      updatedGlobalForwardConfig((ForwardConfig) configHolder.getConfig());

  }

  public void updatedActionConfig(ActionConfig action) {
    if (!hasStrutsModelEventListener())
      return;
    getStrutsModelEventListener().updatedActionConfig(action);
  }

  public void createdGlobalForwardConfig(ForwardConfig theForwardConfig) {
    if (!hasStrutsModelEventListener())
      return;
    getStrutsModelEventListener().createdGlobalForwardConfig(theForwardConfig);
  }

  public void deletedGlobalForwardConfig(ForwardConfig theForwardConfig) {
    if (!hasStrutsModelEventListener())
      return;
    getStrutsModelEventListener().deletedGlobalForwardConfig(theForwardConfig);
  }

  public void updatedGlobalForwardConfig(ForwardConfig theForwardConfig) {
    if (!hasStrutsModelEventListener())
      return;
    getStrutsModelEventListener().updatedGlobalForwardConfig(theForwardConfig);
  }

  public void documentAboutToBeChanged(DocumentEvent event) {
    // do nothing
  }

  public void documentChanged(DocumentEvent event) {
    // Any text edit marks the whole tree stale rather than patching it, with the editor's root
    // node passed as the changed node.
    update(getEditor().getRootNode());
  }

  public ForwardConfig[] getForwardConfigs() {
    return null;
  }

  /**
   * Page creation is relayed only when a listener is set.
   */
  public void createdPage(IPath thePath) {
    if (hasStrutsModelEventListener()) {
      getStrutsModelEventListener().createdPage(thePath);
    }
  }

}
