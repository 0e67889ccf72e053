/*
 * Plain data object that Gson fills from one entry of the profile reply's person list; fields
 * match JSON keys by name.
 */
package com.galratix.asdk.api;

/**
 * プラットフォームのプロフィールが返すユーザーです。
 */
public class DmmPerson {
    private String id;
    private String grade;
    private boolean adult;

    public String getId() {
        return id;
    }

    /**
     * 会員のグレードを返します。"1"はゲストです。
     */
    public String getGrade() {
        return grade;
    }

    public boolean isAdult() {
        return adult;
    }
}
