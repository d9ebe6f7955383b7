package com.lanvotra.huodongji.model;

import java.io.Serializable;

/**
 * Plain holder passed between the school screens as a Serializable extra ("school"). Ids and
 * years default to 0 and the name to null until assigned.
 */
public class SchoolEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int schoolId;
	public int schoolLevel;
	public String schoolName;
	public int startYear;
	public int graduateYear;

	public SchoolEntity() {}
}
