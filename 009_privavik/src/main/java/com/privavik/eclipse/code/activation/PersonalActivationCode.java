package com.privavik.eclipse.code.activation;

import java.util.Date;

/**
 * A personal licence's activation code as the licence server answers it. The answer is signed by
 * the server; no key for reading it ships with this build, so every code is refused as unreadable
 * and no personal licence is ever granted here.
 */
public class PersonalActivationCode {

	private PersonalActivationCode() {
	}

	public static PersonalActivationCode fromCode(String code) throws InvalidSystemDataException {
		throw new InvalidSystemDataException("The personal activation code cannot be verified");
	}

	public Date getLicenseExpirationDate() {
		return new Date(0L);
	}

	public Date getExpirationDate() {
		return new Date(0L);
	}

	public boolean isExpired() {
		return true;
	}

	public String getSystemUID() {
		return null;
	}
}
