/*
 * Mutable data holder for one survey question: its id, prompt text, the labels of its two answer
 * links and the user type it targets.
 */
package com.privavik.eclipse.webclipse.evergreen.survey;

public class SurveyQuestion {

    /**
     * Used for lookup and as the suffix of the preference keys that record scheduling and display,
     * so questions sharing an id share that state.
     */
    private String id;
    private String text;
    /**
     * Label of the first answer link, which gets answer index 0; the dislike message is the second
     * link, index 1.
     */
    private String likeMessage;
    private String dislikeMessage;
    private UserType userType;
    
    public SurveyQuestion(String id, String text, String likeMessage, String dislikeMessage, UserType userType) {
        this.id = id;
        this.text = text;
        this.likeMessage = likeMessage;
        this.dislikeMessage = dislikeMessage;
        this.userType = userType;
    }

    /**
     * Questions created without an explicit type target FREE users.
     */
    public SurveyQuestion(String id, String text, String likeMessage, String dislikeMessage) {
        this(id, text, likeMessage, dislikeMessage, UserType.FREE);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLikeMessage() {
        return likeMessage;
    }

    public void setLikeMessage(String likeMessage) {
        this.likeMessage = likeMessage;
    }

    public String getDislikeMessage() {
        return dislikeMessage;
    }

    public void setDislikeMessage(String dislikeMessage) {
        this.dislikeMessage = dislikeMessage;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

}
