/*
 * Checked exception for malformed extension declarations, paired with static helpers that log a
 * message naming the contributing plugin, the element and the missing attribute or child.
 * reportMissingAttribute only logs, while the throw variants log and then throw an InitException
 * carrying no message.
 */
package com.privavik.copilot4eclipse.preprocess;

import org.eclipse.core.runtime.IConfigurationElement;

public class InitException extends Exception {
  private static final long serialVersionUID = 7213148198078664293L;

  public static void reportMissingAttribute(IConfigurationElement ce, String attributeName) {
    PreprocessorPlugin.log("An extension element <{1}> in plugin {0} is missing a required attribute {2}.", ce.getContributor().getName(), ce.getName(), attributeName);
  }

  public static void throwMissingAttribute(IConfigurationElement ce, String attributeName) throws InitException {
    PreprocessorPlugin.log("An extension element <{1}> in plugin {0} is missing a required attribute {2}.", ce.getContributor().getName(), ce.getName(), attributeName);
    throw new InitException();
  }

  public static void throwMissingChildElement(IConfigurationElement ce, String childName) throws InitException {
    PreprocessorPlugin.log("An extension element <{1}> in plugin {0} is missing a required child element <{2}>.", ce.getContributor().getName(), ce.getName(), childName);
    throw new InitException();
  }

}
