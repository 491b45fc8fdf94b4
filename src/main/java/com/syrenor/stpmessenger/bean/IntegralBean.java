package com.syrenor.stpmessenger.bean;

import java.util.Comparator;

/**
 * One row of the integral ranking; as a Comparator it orders rows by integral, highest first.
 */
public class IntegralBean implements Comparator<IntegralBean> {
	private String name;
	private String integral;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	@Override
	public int compare(IntegralBean lhs, IntegralBean rhs) {
		return Integer.parseInt(rhs.integral.trim()) - Integer.parseInt(lhs.integral.trim());
	}
}
