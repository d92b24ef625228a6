package org.springframework.social.facebook.api;

import java.io.Serializable;

/**
 * Models a single work entry.
 * Used as a field in the {@link User} class.
 */
public class WorkEntry implements Serializable {

	private final Reference employer;
	
	private final String startDate;
	
	private final String endDate;
	
	public WorkEntry(Reference employer, String startDate, String endDate) {
		this.employer = employer;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Returns identifier, name, and type of employer.
	 */
	public Reference getEmployer() {
		return employer;
	}

	/**
	 * Returns the time that the user started work at this employer.
	 */
	public String getStartDate() {
		return startDate;
	}
	
	/**
	 * Returns the time that the user ended work at this employer.
	 */
	public String getEndDate() {
		return endDate;
	}
	
}
