/*
 * Plain mutable holder of eight strings with no parsing; on failure error carries the code in
 * place of the profile values.
 */
package com.lenovo.lsf.lenovoid.net;

/** The user's key info from the uki service, or the error code. */
public class UKIResult {
    private String error;
    private String username;
    /**
     * Gender and birthday stay strings as sent; no format is checked or converted here.
     */
    private String gender;
    private String nickname;
    private String address;
    private String birthday;
    /**
     * firstName and lastName are kept apart from nickname, and nothing here derives one from the
     * others.
     */
    private String firstName;
    private String lastName;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
