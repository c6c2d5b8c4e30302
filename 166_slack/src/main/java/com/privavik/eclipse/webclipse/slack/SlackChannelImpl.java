package com.privavik.eclipse.webclipse.slack;

/**
 * A Slack channel, group or multi-party conversation as listed by the Slack API. The topic and
 * purpose hold the JSON text of their objects, or null.
 */
public class SlackChannelImpl {

    private final String id, name, topic, purpose;
    private final boolean privateChannel;

    public SlackChannelImpl(String id, String name, String topic, String purpose, boolean privateChannel) {
        this.id = id;
        this.name = name;
        this.topic = topic;
        this.purpose = purpose;
        this.privateChannel = privateChannel;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public String getPurpose() {
        return purpose;
    }

    public boolean isPrivate() {
        return privateChannel;
    }

    @Override
    public String toString() {
        return name;
    }
}
