package com.privavik.eclipse.server.core;

/** A server delegate of the product's application-server types. */
public interface IPrivavikAppServer {
}
