/*
 * Wraps a deployment number as a value key: equality and hash use the number alone, and getID
 * picks the deployment's database file.
 */
package com.privavik.eclipse.code.livepreview.common;

public class LPDeploymentID {

  private int deploymentID;

  /**
   * Create a new live preview deployment id.
   * @param deploymentID
   */
  public LPDeploymentID(int deploymentID) {
    this.deploymentID = deploymentID;
  }
  
  public int getID() {
    return deploymentID;
  }
  
  public int hashCode() {
	  return deploymentID;
  }
  
  public boolean equals(Object obj) {
	  if (!(obj instanceof LPDeploymentID)) {
		  return false;
	  }
	  if (((LPDeploymentID)obj).deploymentID == deploymentID) {
		  return true;
	  }
	  return false;
  }
}
