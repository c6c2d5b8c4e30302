/* Stand-in for the sign-in and system setup client library (sign-in and system setup service), which no registry serves: a plain stand-in that lets the plug-in run; it never signs anyone in. */
package com.codetogether.hq;

import com.codetogether.hq.model.AuthDetails;
import com.codetogether.hq.model.AuthResult;

public interface IAuthListener {
	void authStateChanged(AuthResult authResult, AuthDetails authDetails);
}
