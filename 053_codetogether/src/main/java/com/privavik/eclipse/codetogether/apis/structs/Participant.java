/*
 * Session participant with id, name, location, control flag and follow links; equals and hashCode
 * define value identity, while sameUser checks only id and name.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import com.google.common.base.Objects;

public class Participant {
	public String id;
	public String session;
	public String name;
	public String location;
	public boolean control;
	public Participant[] followers;
	public String following;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Participant))
			return false;
		Participant o = (Participant) obj;
		if (!o.id.equals(id))
			return false;
		if (!o.name.equals(name))
			return false;
		if (o.control != control)
			return false;
		if (!Objects.equal(location, o.location))
			return false;
		if (!Objects.equal(following, o.following))
			return false;
		
		if (followers == null && o.followers == null) 
			return true;

		if (followers != null && o.followers == null) { 
			if (followers.length == 0)
				return true;
			return false;
		}
		if (o.followers != null && followers == null) {
			if (o.followers.length == 0)
				return true;
			return false;			
		}

		if (o.followers.length != followers.length)
			return false;

		return true;
	}
	
	@Override
	public int hashCode() {
		return id.hashCode() * 17 + name.hashCode() * 13 + (location != null ? location.hashCode() : 0) * 7 + (control ? 1 : 0);
	}
	
	/**
	 * Null gives false; otherwise matches on id and name alone, ignoring control, location and
	 * follow data.
	 */
	public boolean sameUser(Participant controlledBy) {
		if (controlledBy == null) {
			return false;
		}		
		if (!id.equals(controlledBy.id))
			return false;
		if (!name.equals(controlledBy.name))
			return false;
		return true;
	}
}
