/*
 * Revision identifier made of an origin string and a sequence number, with value-based equality,
 * hashing and a bracketed text form.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import java.util.Objects;

public class RevisionId {
	public String origin;
	public int seq = 0;
	
	public RevisionId() {
	}

	public RevisionId(String origin, int seq) {
		super();
		this.origin = origin;
		this.seq = seq;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(origin, seq);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RevisionId))
			return false;
		RevisionId other = (RevisionId) obj;
		// origin is compared null-safely, so two ids with null origin and the same seq are equal,
		// matching Objects.hash in hashCode.
		return Objects.equals(origin, other.origin) && seq == other.seq;		
	}
	
	@Override
	public String toString() {
		// Origin "h" with seq 3 prints as [h.3]; a null origin prints as [null.3].
		return "["+origin+"."+seq+"]";
	}
	
	
}
