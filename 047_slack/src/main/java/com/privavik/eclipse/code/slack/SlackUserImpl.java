/*
 * Holds a user id fixed at construction, an IM channel id that can be replaced, and a user name
 * that stays null until setUserName is called. Only this package can construct it, and toString
 * prints the id under the userName label.
 */
package com.privavik.eclipse.code.slack;

/**
 * Represents a Slack user. 
 */
public class SlackUserImpl {
	
	@Override
	public String toString() {
	return "SlackUserImpl{"
			+ "userName='" + userID + '\'' + '}';
	}
	
	SlackUserImpl(String userID, String imChannelID) {
		this.userID = userID;
		this.imChannelID = imChannelID;
	}
	
	private String imChannelID;
	private String userID;
	private String userName;
	
    public String getIMChannelID() {
    	return imChannelID;
    }
    
    public void setIMChannelID(String id) {
    	this.imChannelID = id;
    }

    public String getUserId() {
    	return userID;
    }
    
    public void setUserName(String userName) {
    	this.userName = userName;
    }
    
    public String getUserName() {
    	return this.userName;
    }
}
