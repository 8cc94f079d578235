/*
 * Plain holder of one profile: id, nickname, sex, age, height and weight, each with a getter and a
 * setter. No range or unit checks are made here. The int fields start at 0 until they are set, so
 * an unset sex reads as man.
 */
package com.vellenia.imcvt.bean;

/**
 * One user profile row of UserInfoDB; sex is 0 for man and 1 for woman (see utils.Constants).
 */
public class UserInfo {
    private int id;
    private String nickName;
    private int sex;
    private int age;
    private int height;
    private int weight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
