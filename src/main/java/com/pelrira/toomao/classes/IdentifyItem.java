/*
 * Holds one certification as received: images is a list of picture strings, and status and
 * auditNote are plain strings for a screen to show.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

/**
 * One certification of the shop: who applied, its pictures, status and audit note.
 */
public class IdentifyItem {
	private String applicantName;
	private ArrayList<String> images;
	private String status;
	private String auditNote;

	public String getApplicantName() {
		return applicantName;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getStatus() {
		return status;
	}

	public String getAuditNote() {
		return auditNote;
	}
}
