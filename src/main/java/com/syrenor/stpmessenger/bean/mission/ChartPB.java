package com.syrenor.stpmessenger.bean.mission;

/**
 * One class's chart data for one task: handed in on time (pay), late (repay), not (unpay) out of
 * all; the counts of the five score bands A (<60) to E (>=90), with all2 the bars' maximum.
 */
public class ChartPB {
	private int pay;
	private int repay;
	private int unpay;
	private int all;
	private int all2;
	private int scoreA;
	private int scoreB;
	private int scoreC;
	private int scoreD;
	private int scoreE;

	public void setPay(int pay) {
		this.pay = pay;
	}

	public int getRepay() {
		return repay;
	}

	public void setRepay(int repay) {
		this.repay = repay;
	}

	public int getUnpay() {
		return unpay;
	}

	public void setUnpay(int unpay) {
		this.unpay = unpay;
	}

	public int getAll() {
		return all;
	}

	public void setAll(int all) {
		this.all = all;
	}

	public int getAll2() {
		return all2;
	}

	public void setAll2(int all2) {
		this.all2 = all2;
	}

	public int getScoreA() {
		return scoreA;
	}

	public void setScoreA(int scoreA) {
		this.scoreA = scoreA;
	}

	public int getScoreB() {
		return scoreB;
	}

	public void setScoreB(int scoreB) {
		this.scoreB = scoreB;
	}

	public int getScoreC() {
		return scoreC;
	}

	public void setScoreC(int scoreC) {
		this.scoreC = scoreC;
	}

	public int getScoreD() {
		return scoreD;
	}

	public void setScoreD(int scoreD) {
		this.scoreD = scoreD;
	}

	public int getScoreE() {
		return scoreE;
	}

	public void setScoreE(int scoreE) {
		this.scoreE = scoreE;
	}
}
