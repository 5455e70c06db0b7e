/*
 * Describes a signed-in account and maps it through ORMLite to the local "user" table. Every field
 * carrying @DatabaseField becomes a column, and userId is a primary key that the caller supplies
 * rather than one the database generates. Objects are filled through the setters and then saved or
 * loaded by a Dao built for this class, and the getters return the stored values unchanged.
 * loginType and officeId are columns but have only setters here, as does company, which carries no
 * @DatabaseField and is not a column at all.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name is fixed here, so renaming it would leave rows saved under the old name unread by
 * a Dao for this class.
 */
@DatabaseTable(tableName = "user")
public class User {
    /**
     * id = true makes userId the primary key. The caller must set it before saving. Saving two
     * objects with the same userId targets one row: createOrUpdate overwrites that row, while a
     * plain create fails on the duplicate key.
     */
    @DatabaseField(id = true)
    private String userId;
    /**
     * Int columns such as adminFlag and teacherFlag default to 0, and 0 is what gets stored when
     * their setter is never called.
     */
    @DatabaseField
    private int adminFlag;
    @DatabaseField
    private int age;
    @DatabaseField
    private int cityId;
    @DatabaseField
    private String description;
    @DatabaseField
    private int faceState;
    @DatabaseField
    private String identitieslevel;
    @DatabaseField
    private int identityCheckFlag;
    @DatabaseField
    private String introduce;
    @DatabaseField
    private String job;
    @DatabaseField
    private String jobnumber;
    @DatabaseField
    private String loginName;
    @DatabaseField
    private String menuList;
    @DatabaseField
    private String name;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String office;
    /**
     * Held in a long, so large values such as millisecond timestamps fit; this class checks or
     * converts no unit.
     */
    @DatabaseField
    private long offlineTime;
    @DatabaseField
    private String openid;
    @DatabaseField
    private String organization;
    @DatabaseField
    private int organizationId;
    @DatabaseField
    private String password;
    @DatabaseField
    private String position;
    @DatabaseField
    private int provinceId;
    @DatabaseField
    private int seniority;
    @DatabaseField
    private int sex;
    @DatabaseField
    private String sfzh;
    @DatabaseField
    private String studyNum;
    @DatabaseField
    private int teacherFlag;
    @DatabaseField
    private String telephone;
    /**
     * The only boolean column; its getter uses the is- prefix, so bean tools see the property as
     * observerFlag.
     */
    @DatabaseField
    private boolean observerFlag;
    /**
     * Has no annotation, so the Dao skips this reference, and it comes back null whenever a User
     * is loaded from the table.
     */
    private Company company;
    /**
     * Persisted like the fields above, but this class exposes it only through a setter; its stored
     * value can still be read by querying its column.
     */
    @DatabaseField
    private int loginType;
    @DatabaseField
    private int officeId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFaceState() {
        return faceState;
    }

    public void setFaceState(int faceState) {
        this.faceState = faceState;
    }

    public String getIdentitieslevel() {
        return identitieslevel;
    }

    public void setIdentitieslevel(String identitieslevel) {
        this.identitieslevel = identitieslevel;
    }

    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getJobnumber() {
        return jobnumber;
    }

    public void setJobnumber(String jobnumber) {
        this.jobnumber = jobnumber;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMenuList() {
        return menuList;
    }

    public void setMenuList(String menuList) {
        this.menuList = menuList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(long offlineTime) {
        this.offlineTime = offlineTime;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getSeniority() {
        return seniority;
    }

    public void setSeniority(int seniority) {
        this.seniority = seniority;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getStudyNum() {
        return studyNum;
    }

    public void setStudyNum(String studyNum) {
        this.studyNum = studyNum;
    }

    public int getTeacherFlag() {
        return teacherFlag;
    }

    public void setTeacherFlag(int teacherFlag) {
        this.teacherFlag = teacherFlag;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public boolean isObserverFlag() {
        return observerFlag;
    }

    public void setObserverFlag(boolean observerFlag) {
        this.observerFlag = observerFlag;
    }

    /**
     * Affects only this object in memory, since company is not a column.
     */
    public void setCompany(Company company) {
        this.company = company;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setOfficeId(int officeId) {
        this.officeId = officeId;
    }
}
