/*
 * Pairs a grade-and-class label with a numeric id. Ordering depends on the id alone, so sorting GC
 * values arranges them by ascending id. clone builds a new GC through the constructor instead of
 * Object.clone. makeString joins label and id with a comma.
 */
package com.syrenor.stpmessenger.bean;

import com.syrenor.stpmessenger.constant.Cons;

import java.io.Serializable;

public class GC implements Cloneable, Comparable<GC>, Serializable {

    public GC(String classAndGrade, int id) {
        super();
        this.classAndGrade = classAndGrade;
        this.id = id;
    }

    private String classAndGrade;

    private int id = Cons.NO_ID;

    public String getClassAndGrade() {
        return classAndGrade;
    }

    public int getId() {
        return id;
    }

    public void setClassAndGrade(String classAndGrade) {
        this.classAndGrade = classAndGrade;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return 格式：GC[classAndGrade=?,id=?]
     */
    @Override
    public String toString() {
        return "GC[classAndGrade=" + classAndGrade + ",id=" + id + "]";
    }

    public String makeString() {
        return classAndGrade + "," + id;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new GC(classAndGrade, id);
    }

    @Override
    public int compareTo(GC another) {
        // The result is 0 only for equal ids and labels are ignored; for example, ids 2 and 5
        // compare as -1.
        return id > another.id ? 1 : id == another.id ? 0 : -1;
    }

}
