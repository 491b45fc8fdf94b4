package com.syrenor.stpmessenger.bean.mission;

import java.io.Serializable;

/**
 * A task the teacher published (table teacherMission). done counts those still to hand in, all the
 * whole; classes holds a List<Classes> as its toString, "[id-name, id-name]"; question 1 means the
 * task has scores to chart.
 */
public class MissionTeacher implements Serializable {
	private int id;
	private String subject;
	private String week;
	private long publishTime;
	private String title;
	private String describe;
	private int done;
	private int all;
	private String classes;
	private int question;

	public MissionTeacher() {
	}

	public MissionTeacher(int id, String subject, String week, long publishTime, String title,
			String describe, int done, int all, String classes, int question) {
		this.id = id;
		this.subject = subject;
		this.week = week;
		this.publishTime = publishTime;
		this.title = title;
		this.describe = describe;
		this.done = done;
		this.all = all;
		this.classes = classes;
		this.question = question;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
	}

	public int getAll() {
		return all;
	}

	public void setAll(int all) {
		this.all = all;
	}

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public int getQuestion() {
		return question;
	}

	public void setQuestion(int question) {
		this.question = question;
	}
}
