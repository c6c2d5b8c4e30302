/*
 * Marker interface with no methods, implemented by the event, meta and sync model classes.
 */
package com.privavik.eclipse.code.livechat.core.model;

public interface IMessageModel {
}
