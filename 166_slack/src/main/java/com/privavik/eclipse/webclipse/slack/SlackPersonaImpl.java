/*
 * Immutable value holder for a Slack member: id, user name, and whether the account is deleted or
 * an admin, all fixed at construction.
 */
package com.privavik.eclipse.webclipse.slack;

public class SlackPersonaImpl {

    final String id, userName;
    final boolean deleted, admin;

    public SlackPersonaImpl(String id, String userName, boolean deleted, boolean admin) {
        this.id = id;
        this.userName = userName;
        this.deleted = deleted;
        this.admin = admin;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isAdmin() {
        return admin;
    }
}
