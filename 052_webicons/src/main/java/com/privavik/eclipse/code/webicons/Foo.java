/*
 * Declares an empty public class with no members.
 */
package com.privavik.eclipse.code.webicons;

public class Foo {
}
