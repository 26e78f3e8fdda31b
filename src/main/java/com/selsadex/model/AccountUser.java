/*
 * Holds one user of an account: numeric ids, name and email strings, date strings, five boolean
 * flags and raw image bytes. It describes itself to XtrSQLWrapper with sixteen field names and
 * userId as the key, and getInstance supplies blank copies. AccountUserList uses a new instance to
 * parse a server reply into users.
 */
package com.selsadex.model;

public class AccountUser extends XtrSQLWrapper {
    private long userId;
    private long photoSize;
    private long accountId;
    private long personId;
    private long genderId;
    private String userName;
    private String fname;
    private String lname;
    private String dateCreated;
    private String accountEndDate;
    private String personalEmail;
    /**
     * Each boolean field is named isX, while its getter is isX() and its setter is setX(); for
     * example, isExpire is set by setExpire.
     */
    private boolean isExpire;
    private boolean isNewDevice;
    private boolean isActive;
    private boolean isErxEnable;
    private boolean isBirthDateApproximate;
    /**
     * Not among getPojoFields, so the image bytes are kept only in memory on this object; the
     * setter stores the array itself, not a copy.
     */
    private byte[] userImageBytes;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userid) {
        this.userId = userid;
    }

    public long getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(long photosize) {
        this.photoSize = photosize;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public boolean isExpire() {
        return isExpire;
    }

    public void setExpire(boolean expire) {
        isExpire = expire;
    }

    public boolean isNewDevice() {
        return isNewDevice;
    }

    public void setNewDevice(boolean newDevice) {
        isNewDevice = newDevice;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isErxEnable() {
        return isErxEnable;
    }

    public void setErxEnable(boolean erxEnable) {
        isErxEnable = erxEnable;
    }

    public boolean isBirthDateApproximate() {
        return isBirthDateApproximate;
    }

    public void setBirthDateApproximate(boolean birthDateApproximate) {
        isBirthDateApproximate = birthDateApproximate;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getAccountEndDate() {
        return accountEndDate;
    }

    public void setAccountEndDate(String accountEndDate) {
        this.accountEndDate = accountEndDate;
    }

    public String getPersonalEmail() {
        return personalEmail;
    }

    public void setPersonalEmail(String personalEmail) {
        this.personalEmail = personalEmail;
    }

    public long getGenderId() {
        return genderId;
    }

    public void setGenderId(long genderId) {
        this.genderId = genderId;
    }

    public byte[] getUserImageBytes() {
        return userImageBytes;
    }

    public void setUserImageBytes(byte[] userImageBytes) {
        this.userImageBytes = userImageBytes;
    }


    @Override
    public String[] getPojoFields() {
        // Sixteen names, each matching a field; genderId sits after accountEndDate, and
        // userImageBytes is left out.
        return new String[]{"userId","photoSize","accountId","personId","userName","dateCreated","accountEndDate",
                "genderId","personalEmail","fname","lname","isExpire","isNewDevice","isActive","isErxEnable",
                "isBirthDateApproximate"
        };
    }

    @Override
    public String getPrimaryKey() {
        return "userId";
    }

    @Override
    public String getPrimaryKeyValue() {
        // Converts the long key to text, so 42 becomes "42" and an unset id gives "0".
        return String.valueOf(userId);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new AccountUser();
    }
}
