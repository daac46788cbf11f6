/*
 * A mutable holder of the user's profile and session values. Unlike most models here it has
 * setters, so one instance can be filled field by field, for example from a stored row.
 */
package com.briravia.ispritis.model;

/**
 * The signed-in user (or a listed user); fields are named after the JSON keys and the userinfo
 * table columns.
 */
public class UserInfoModel {
    String nickname;
    String head_image;
    int level;
    int integral;
    /**
     * Held as a pair with jifen_end. Both are plain ints with no range check here.
     */
    int jifen_start;
    int jifen_end;
    int count_informs;
    String token;
    /**
     * The getter is named is_qiandao(), not getIs_qiandao(), while the setter keeps the set
     * prefix.
     */
    int is_qiandao;
    /**
     * An int flag rather than a boolean, like is_qiandao.
     */
    int is_vip;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getJifen_start() {
        return jifen_start;
    }

    public void setJifen_start(int jifen_start) {
        this.jifen_start = jifen_start;
    }

    public int getJifen_end() {
        return jifen_end;
    }

    public void setJifen_end(int jifen_end) {
        this.jifen_end = jifen_end;
    }

    public int getCount_informs() {
        return count_informs;
    }

    public void setCount_informs(int count_informs) {
        this.count_informs = count_informs;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int is_qiandao() {
        return is_qiandao;
    }

    public void setIs_qiandao(int is_qiandao) {
        this.is_qiandao = is_qiandao;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }
}
