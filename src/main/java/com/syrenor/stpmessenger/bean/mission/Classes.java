package com.syrenor.stpmessenger.bean.mission;

/**
 * A class a task went to. toString gives "id-name", the form the detail screens parse back.
 */
public class Classes {
	private String classesId;
	private String classesName;

	public Classes() {
	}

	public Classes(String classesId, String classesName) {
		this.classesId = classesId;
		this.classesName = classesName;
	}

	public String getClassesId() {
		return classesId;
	}

	public void setClassesId(String classesId) {
		this.classesId = classesId;
	}

	public String getClassesName() {
		return classesName;
	}

	public void setClassesName(String classesName) {
		this.classesName = classesName;
	}

	@Override
	public String toString() {
		return classesId + "-" + classesName;
	}
}
