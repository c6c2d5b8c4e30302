/*
 * Plain bean with a raw Map, a Date and a String question id, each set and read through its own
 * getter and setter with no checks or copying.
 */
package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

import java.util.Date;
import java.util.Map;

public class Location {
	private Map other_site;
	private Date on_date;
	private String question_id;
	
	public Map getOther_site() {
		return other_site;
	}
	public void setOther_site(Map otherSite) {
		other_site = otherSite;
	}
	public Date getOn_date() {
		return on_date;
	}
	public void setOn_date(Date onDate) {
		on_date = onDate;
	}
	public String getQuestion_id() {
		return question_id;
	}
	public void setQuestion_id(String questionId) {
		question_id = questionId;
	}
}
