/*
 * One-method contract that turns a string into its encrypted form.
 */
package com.privavik.eclipse.codetogether.ui.teams.comms;

public interface IEncryptor
{
	String encrypt( String data );
}
