/*
 * Identifies one DOM element by deployment, file and element number, and converts between three
 * forms: the fields, a string such as wc3-5-7, and a single long key from toKey, which fromKey
 * reverses. toFileID drops the element part to give the matching LPFileID.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;

import java.io.Serializable;

import org.eclipse.core.runtime.Status;

public class LPElementID implements Serializable {

  private static final long serialVersionUID = -6835353239404763154L;

  // key bits: deployment 10, element 27, file 27
  private int fileID;
  private int elementID;
  private int deploymentID;

  /**
   * Create a new live preview element id. This ID indicates a single DOM element within a file. It is a
   * composite of the deployment id, the file id and the element id.
   */
  public LPElementID(int deploymentID, int fileID, int elementID) {
    this.deploymentID = deploymentID;
    this.fileID = fileID;
    this.elementID = elementID;
  }

  /**
   * Parses the toString form by splitting the text on hyphens, dropping the first two characters
   * of the first part and reading the three parts as ints. Null or empty input is logged before
   * the throw, and a missing part or a non-number is wrapped in the same exception.
   */
  public LPElementID(String lpIDAsString) throws LivePreviewCoreException {
    if (lpIDAsString == null || lpIDAsString.isEmpty()) {
      Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.privavik.eclipse.code.livepreview", "Empty string"));
      throw new LivePreviewCoreException("malformed element ID", null);
    }
    try {
      String[] split = lpIDAsString.split("-");
      deploymentID = Integer.valueOf(split[0].substring("wc".length()));
      fileID = Integer.valueOf(split[1]);
      elementID = Integer.valueOf(split[2]);
    } catch (Exception e) {
      throw new LivePreviewCoreException("malformed element ID", e);
    }

  }

  public int getFileID() {
    return fileID;

  }

  public int getElementID() {
    return elementID;
  }

  public int getDeploymentID() {
    return deploymentID;
  }

  /**
   * File goes to bits 37 and up, element to bits 10 to 36 and deployment to bits 0 to 9; for
   * deployment 3, file 5, element 7 the key is 5<<37 | 7<<10 | 3 = 687194774531. A value wider
   * than its field spills into its neighbour, so the round trip holds only for deployment 0 to
   * 1023 and the other two 0 to 134217727.
   */
  public long toKey() {
    return (((long) fileID << 37) | ((long) elementID << 10) | deploymentID);
  }

  public static LPElementID fromKey(Long key) {
    if (key == null) {
      return null;
    }
    int fileID = (int) ((key >> 37) & (long)0x7FFFFFF);
    int elementID = (int) ((key >> 10) & (long)0x7FFFFFF);
    int deploymentID = (int) (key & (long)0x3FF);
    return new LPElementID(deploymentID, fileID, elementID);
  }
  
  public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("wc");
	    sb.append(String.valueOf(this.getDeploymentID()));
	    sb.append("-");
	    sb.append(String.valueOf(this.getFileID()));
	    sb.append("-");
	    sb.append(String.valueOf(this.getElementID()));
	    return sb.toString();
  }

  public boolean equals(Object obj) {
	  if (!(obj instanceof LPElementID)) {
		  return false;
	  }
	  LPElementID other = (LPElementID) obj;
	  if (other.getDeploymentID() != this.getDeploymentID()) {
		  return false;
	  }
	  if (other.getFileID() != this.getFileID()) {
		  return false;
	  }
	  if (other.getElementID() != this.getElementID()) {
		  return false;
	  }
	  return true;
  }
  
  public int hashCode() {
	  int result = 1;
	  result = result * 31 + deploymentID;
	  result = result * 31 + fileID;
	  result = result * 31 + elementID;
	  return result;
  }
  
  public LPFileID toFileID() {
	  return new LPFileID(getDeploymentID(), getFileID());
  }
  
}
