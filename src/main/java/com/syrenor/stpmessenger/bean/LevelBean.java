/*
 * Mutable pair of a level name and the integral (points) value tied to it. It can be built empty
 * and filled through setters, or built with both values at once.
 */
package com.syrenor.stpmessenger.bean;

public class LevelBean {

    private String level;
    private int integral;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public LevelBean(String level, int integral) {
        super();
        this.level = level;
        this.integral = integral;
    }

    public LevelBean() {
        super();
    }

    @Override
    public String toString() {
        return "LevelBean [level=" + level + ", integral=" + integral + "]";
    }

}
