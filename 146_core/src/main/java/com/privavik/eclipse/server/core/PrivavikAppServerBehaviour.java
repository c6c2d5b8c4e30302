package com.privavik.eclipse.server.core;

/**
 * The behaviour of a server of the product's application-server types: launching and stopping as
 * PrivavikServerBehaviour does; its deployment processors run for it.
 */
public abstract class PrivavikAppServerBehaviour extends PrivavikServerBehaviour {
}
