package com.syrenor.stpmessenger.bean.mission;

/**
 * A task of the child as the parent sees it (table parentMission). complete 1 = the child has
 * completed it; isSign "0"/"1" = the parent has not / has signed it.
 */
public class MissionPatriarch extends MissionStudent {
	private int complete;
	private String isSign;
	private String endTime;

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public String getIsSign() {
		return isSign;
	}

	public void setIsSign(String isSign) {
		this.isSign = isSign;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
