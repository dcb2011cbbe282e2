/*
 * Holds a user row as an integer id and a first and last name, all private and reached only
 * through the getter and setter pairs below, with no checks on the values set.
 */
package cn.seltador.ease.storage.dao;

/**
 * Table `User` (UserDao).
 */
public class User {
    private int uid;
    private String firstName;
    private String lastName;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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
