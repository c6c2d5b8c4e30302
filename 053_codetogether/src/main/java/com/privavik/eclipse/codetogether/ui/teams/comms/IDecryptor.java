/*
 * One-method contract that turns a data string into its decrypted string.
 */
package com.privavik.eclipse.codetogether.ui.teams.comms;

public interface IDecryptor
{
	String decrypt( String data );
}
