/*
 * Extends the base account (user number, role, password, head image URL, id) with the profile
 * fields either kind of user may carry. These cover name, sex and subject, the relationship to a
 * child with that child's name and id, grade-and-class GC entries, phone, level, rank, points,
 * email and student numbers. It can be built from a bare base account, copied from another detail
 * record, or made from user number, role and password. baseAccountInfo goes the other way and
 * produces a fresh base object holding only the base fields.
 */
package com.syrenor.stpmessenger.bean;

import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.Cons;

import java.util.Arrays;

/**
 * @Description 包含了所有账户信息的详细重量级Bean，有关账户信息不用过于深究区分学生老师，直接用这个类就好
 */
public class DetailAccountInfo extends BaseAccountInfo {
    protected String name;
    protected String sexuality = null;
    protected String subject = null;
    protected String relationShip = null;
    protected String relatedName = null;
    /**
     * Starts at Cons.NO_ID to mark that no child is linked, while lv, rank, integral, perNo and
     * type start at zero.
     */
    protected int relateId = Cons.NO_ID;
    protected GC[] gcs;
    protected String phone = null;
    protected int lv;
    protected int rank;
    protected int integral;
    protected String perName;
    protected int perNo;
    protected String email;// 电子邮箱
    protected String stuId;// 学籍号;
    protected String stuNo;// 学号
    protected String childrenName;// 孩子称号

    /**
     * Only the base fields are taken from the argument. Every detail field keeps its declared
     * default: null strings, relateId NO_ID and zero numbers.
     */
    public DetailAccountInfo(BaseAccountInfo baseAccountInfo) {
        super(baseAccountInfo);
    }

    /**
     * Copies the base (userNo, role, passWord, headUrl, id) and every detail field. gcs
     * gets a new array holding the same GC objects, so editing an element shows in both copies
     * while replacing one does not. A null gcs stays null.
     */
    public DetailAccountInfo(DetailAccountInfo info) {
        super(info);
        this.name = info.name;
        this.sexuality = info.sexuality;
        this.subject = info.subject;
        this.relationShip = info.relationShip;
        this.relatedName = info.relatedName;
        this.relateId = info.relateId;
        this.phone = info.phone;
        this.lv = info.lv;
        this.rank = info.rank;
        this.integral = info.integral;
        this.perName = info.perName;
        this.perNo = info.perNo;
        this.email = info.email;
        this.stuId = info.stuId;
        this.stuNo = info.stuNo;
        this.childrenName = info.childrenName;
        this.type = info.type;
        if (info.gcs != null) {
            this.gcs = new GC[info.gcs.length];
            System.arraycopy(info.gcs, 0, this.gcs, 0, info.gcs.length);
        }
    }

    /**
     * Detail fields start at their declared defaults, the same as when wrapping a base account.
     */
    public DetailAccountInfo(String userNo, AccountRole role, String passWord) {
        super(userNo, role, passWord);
    }

    /**
     * @return 姓名
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 性别
     */
    public String getSexuality() {
        return sexuality;
    }

    /**
     * @return 主教科目
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @return 和孩子关系
     */
    public String getRelationShip() {
        return relationShip;
    }

    /**
     * @return 孩子姓名
     */
    public String getRelatedName() {
        return relatedName;
    }

    /**
     * @return 孩子id
     */
    public int getRelateId() {
        return relateId;
    }

    /**
     * @return 所有Grade和班级封装成的GC数组，可能为null
     */
    public GC[] getGcs() {
        // Returns the stored array itself, not a copy, so changes made through the returned array
        // are seen by this object.
        return gcs;
    }

    /**
     * @return 手机号
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param sexuality
     *            填入自定义字符串
     */
    public void setSexuality(String sexuality) {
        this.sexuality = sexuality;
    }

    /**
     * @param subject
     *            填入自定义字符串
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @param relationShip
     *            填入自定义字符串
     */
    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public void setRelatedName(String relatedName) {
        this.relatedName = relatedName;
    }

    public void setRelateId(int relateId) {
        this.relateId = relateId;
    }

    /**
     * @param gcs
     *            包含Grade和班级的GC数组
     */
    public void setGcs(GC[] gcs) {
        // Keeps the caller's array reference, so later changes the caller makes to that array show
        // up here.
        this.gcs = gcs;
    }

    /**
     * @param phone
     *            填入自定义字符串
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * @return 学生等级
     */
    public int getLv() {
        return lv;
    }

    /**
     * @return 学生排名
     */
    public int getRank() {
        return rank;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * @return 用户积分
     */
    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getPerName() {
        return perName;
    }

    public int getPerNo() {
        return perNo;
    }

    public void setPerName(String perName) {
        this.perName = perName;
    }

    public void setPerNo(int perNo) {
        this.perNo = perNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStuId() {
        return stuId;
    }

    public void setStuId(String stuId) {
        this.stuId = stuId;
    }

    public String getStuNo() {
        return stuNo;
    }

    public void setStuNo(String stuNo) {
        this.stuNo = stuNo;
    }

    public String getChildrenName() {
        return childrenName;
    }

    public void setChildrenName(String childrenName) {
        this.childrenName = childrenName;
    }

    /**
     * @return 从DetailAccountInfo中生成BaseAccountInfo
     */
    public BaseAccountInfo baseAccountInfo() {
        // Only userNo, role, passWord, headUrl and id are carried over, and none of the detail
        // fields reach the new object. It is a separate instance, so setters called on it leave
        // this object unchanged.
        BaseAccountInfo info = new BaseAccountInfo(userNo, role, passWord);
        info.setHeadUrl(headUrl);
        info.setId(id);
        return info;
    }
    
    /**
     * An integer whose meaning is not enforced here; the copy constructor carries it over along
     * with the other fields.
     */
    protected int type;
    
    public void setType(int type) {
        this.type = type;
    }
    
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // gcs is printed element by element through Arrays.toString, which gives null for a null
        // array. childrenName and the inherited base fields are not included.
        return "DetailAccountInfo [name=" + name + ", sexuality=" + sexuality
                + ", subject=" + subject + ", relationShip=" + relationShip
                + ", relatedName=" + relatedName + ", relateId=" + relateId
                + ", gcs=" + Arrays.toString(gcs) + ", phone=" + phone
                + ", lv=" + lv + ", rank=" + rank + ", integral=" + integral
                + ", perName=" + perName + ", perNo=" + perNo + ", type="
                + type + ", email=" + email + ", stuId=" + stuId + ", stuNo"
                + stuNo + "]";
    }

}
