/*
 * Identifies one file within a deployment and converts between the fields, a string such as wc3-5
 * and a long key laid out like LPElementID's with the element bits left zero, so the key shares
 * its file and deployment bits with its elements' keys.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;

import java.io.Serializable;

/**
 * Id of a specific file in a deployment
 */
public class LPFileID implements Serializable {
  private static final long serialVersionUID = -6835353239404763154L;
  
  private int fileID;
  private int deploymentID;

  public LPFileID(int deploymentID, int fileID) {
    this.deploymentID = deploymentID;
    this.fileID = fileID;
  }

  /**
   * Parses the toString form by splitting on hyphens and dropping the first two characters of the
   * first part; extra parts are ignored, so an element string like wc3-5-7 yields file wc3-5.
   */
  public LPFileID(String stringId) throws LivePreviewCoreException {
    if (stringId == null || stringId.isEmpty()) {
      throw new LivePreviewCoreException("Empty file ID");

    }
    try {
      String[] split = stringId.split("-");
      deploymentID = Integer.valueOf(split[0].substring("wc".length()));
      fileID = Integer.valueOf(split[1]);
    } catch (Exception e) {
      throw new LivePreviewCoreException("malformed file ID", e);
    }
  }

  public int getFileID() {
    return fileID; 
  }
  
  public int getDeploymentID() {
    return deploymentID;
  }
  
  /**
   * The addition binds before the shift, so the file number is widened to long and moved to bit 37
   * before the deployment is OR-ed into the low bits.
   */
  public long toKey() {
    return (((long) 0 + fileID << 37) |     
                         deploymentID);
  } 
  
  public static LPFileID fromKey(Long key) {
    if (key == null) {
      return null;
    }
    int fileID = (int) ((key >> 37) & (long)0x7FFFFFF);
    int deploymentID = (int) (key & (long)0x3FF);
    return new LPFileID(deploymentID, fileID);
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("wc");
    sb.append(String.valueOf(this.getDeploymentID()));
    sb.append("-");
    sb.append(String.valueOf(this.getFileID()));
    return sb.toString();
  }
  
  public boolean equals(Object obj) {
    if (!(obj instanceof LPFileID)) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    LPFileID o = (LPFileID)obj;
    if (o.deploymentID == deploymentID && o.fileID == fileID) {
      return true;
    }
    return false;
  }
  
  public int hashCode() {
    return toString().hashCode();
  }
}
