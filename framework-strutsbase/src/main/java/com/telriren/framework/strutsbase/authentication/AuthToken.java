/*
 * Holds two authentication flags for a caller. Both start false and are set independently, and a
 * strong authentication also counts as a weak one.
 */
package com.telriren.framework.strutsbase.authentication;

public class AuthToken {
	private boolean _isWeaklyAuthenticated = false;
	private boolean _isStronglyAuthenticated = false;

	public boolean isWeaklyAuthenticated() {
		// Returns true when either flag is set, so setStronglyAuthenticated(true) alone makes this
		// true, and setWeaklyAuthenticated(false) cannot clear it.
		return _isWeaklyAuthenticated || _isStronglyAuthenticated;
	}

	public void setWeaklyAuthenticated(boolean weaklyAuthenticated) {
		_isWeaklyAuthenticated = weaklyAuthenticated;
	}

	public boolean isStronglyAuthenticated() {
		return _isStronglyAuthenticated;
	}

	public void setStronglyAuthenticated(boolean stronglyAuthenticated) {
		_isStronglyAuthenticated = stronglyAuthenticated;
	}

	@Override
	public String toString() {
		// Produces e.g. AuthToken{_isWeaklyAuthenticated=false, _isStronglyAuthenticated=true},
		// showing the raw weak flag rather than the combined isWeaklyAuthenticated result.
		final StringBuilder sb = new StringBuilder();
		sb.append("AuthToken");
		sb.append("{_isWeaklyAuthenticated=").append(_isWeaklyAuthenticated);
		sb.append(", _isStronglyAuthenticated=").append(_isStronglyAuthenticated);
		sb.append('}');
		return sb.toString();
	}

}
