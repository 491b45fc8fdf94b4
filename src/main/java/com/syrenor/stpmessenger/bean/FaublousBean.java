/*
 * Serializable pair of a friend's name and user number, with identity defined by the user number
 * alone. equals and hashCode both ignore the name, so two entries with the same number but
 * different names count as equal in sets and maps.
 */
package com.syrenor.stpmessenger.bean;

import java.io.Serializable;

/**
 * 學生的好友實體類
 *
 */
public class FaublousBean implements Serializable {

    private String name;
    private String userNo;

    public FaublousBean() {
        super();
    }

    public FaublousBean(String name, String userNo) {
        super();
        this.name = name;
        this.userNo = userNo;
    }

    public String getName() {
        return name;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    @Override
    public String toString() {
        return "FaublousBean [name=" + name + ", userNo=" + userNo + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FaublousBean) {
            FaublousBean bean = (FaublousBean) o;
            // Two null numbers also count as equal, and the name is never compared.
            if ((userNo == null && bean.userNo == null)
                    || (userNo != null && userNo.equals(bean.userNo))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: userNo only.
        return userNo == null ? 0 : userNo.hashCode();
    }
}
