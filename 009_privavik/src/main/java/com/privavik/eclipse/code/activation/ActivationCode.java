package com.privavik.eclipse.code.activation;

import java.util.Date;

/**
 * An activation code as the activation server answers it. The answer is signed by the server;
 * no key for reading it ships with this build, so every code is refused as unreadable and no
 * activation is ever granted here.
 */
public class ActivationCode {

	private ActivationCode() {
	}

	public static ActivationCode fromCode(String code) throws InvalidSystemDataException {
		throw new InvalidSystemDataException("The activation code cannot be verified");
	}

	public String getActivationServerResponse() {
		return null;
	}

	public boolean isExpired() {
		return true;
	}

	public String getLicenseCode() {
		return null;
	}

	public SystemId getSystemId() {
		return null;
	}

	public Date getExpirationDate() {
		return new Date(0L);
	}
}
