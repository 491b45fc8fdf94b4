package com.syrenor.stpmessenger.bean.mission;

/**
 * A subject of the task filter; id 0 stands for all subjects.
 */
public class Subject {
	private int subjectId;
	private String subjectName;

	public Subject() {
	}

	public Subject(int subjectId, String subjectName) {
		this.subjectId = subjectId;
		this.subjectName = subjectName;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
