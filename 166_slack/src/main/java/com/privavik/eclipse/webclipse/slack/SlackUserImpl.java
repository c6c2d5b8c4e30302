/*
 * Mutable holder pairing a Slack user id with an IM channel id; the user name is optional and set
 * later.
 */
package com.privavik.eclipse.webclipse.slack;

public class SlackUserImpl{

    private String imChannelID;
    private String userID;
    private String userName;

    @Override
    public String toString() {
        return "SlackUserImpl{" +
                "userName='" + userID + '\'' +
                '}';
    }

    /**
     * Package-private, so only code in this package creates instances; userName stays null until
     * setUserName is called.
     */
    SlackUserImpl(String userID, String imChannelID) {
        this.userID = userID;
        this.imChannelID = imChannelID;
    }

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
        return userName;
    }
}
