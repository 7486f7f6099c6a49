// Stand-in for the iFlytek "sunflower" analytics SDK: the user description passed to bindUser.
package com.iflytek.sunflower.entity;

public class UserEntity {

    private String uId;
    private String uNumber;
    private String uName;
    private String uType;

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setUNumber(String uNumber) {
        this.uNumber = uNumber;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public void setUtype(String uType) {
        this.uType = uType;
    }
}
