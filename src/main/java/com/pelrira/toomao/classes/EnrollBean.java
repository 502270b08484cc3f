/*
 * Holds one enrolment's ticket title, date range, address and serial as strings that only getters
 * expose; startDate and endDate stay unparsed.
 */
package com.pelrira.toomao.classes;

/**
 * An enrolment of the user in an event.
 */
public class EnrollBean {
	private String ticketTitle;
	private String startDate;
	private String endDate;
	private String address;
	private String serial;

	public String getTicketTitle() {
		return ticketTitle;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getAddress() {
		return address;
	}

	public String getSerial() {
		return serial;
	}
}
