/* Stand-in for the sign-in and system setup client library (sign-in and system setup service), which no registry serves: a plain stand-in that lets the plug-in run; it never signs anyone in. */
package com.codetogether.hq.auth;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import com.codetogether.hq.IAuthListener;
import com.codetogether.hq.model.AuthDetails;
import com.codetogether.hq.model.AuthResult;

/**
 * Sign-in to sign-in service. The sign-in service cannot be reached, so nobody is ever signed in:
 * a request to sign in or out tells the listeners OFFLINE_NOT_AUTHORIZED.
 */
public class AuthenticationService {
	private static final AuthenticationService INSTANCE = new AuthenticationService();
	private final List<IAuthListener> listeners = new CopyOnWriteArrayList<>();

	public static AuthenticationService forContext(String context) {
		return INSTANCE;
	}

	public boolean isAuthenticated() {
		return false;
	}

	public AuthDetails getAuthDetails() {
		return new AuthDetails();
	}

	public Optional<String> getToken() {
		return Optional.empty();
	}

	public Optional<String> getCtgid() {
		return Optional.empty();
	}

	public void addAuthListener(IAuthListener listener) {
		listeners.add(listener);
	}

	public void requestAuth() {
		notifyListeners();
	}

	public void logout() {
		notifyListeners();
	}

	private void notifyListeners() {
		for (IAuthListener l : listeners)
			l.authStateChanged(AuthResult.OFFLINE_NOT_AUTHORIZED, getAuthDetails());
	}
}
