/*
 * Holds the person list Gson reads from the profile reply, plus a success flag that DmmApi sets
 * after a 200 reply.
 */
package com.galratix.asdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * プロフィール取得のレスポンスです。
 */
public class DmmPeopleResponse {
    private List<DmmPerson> persons = new ArrayList<DmmPerson>();
    /**
     * transient keeps Gson from reading or writing this flag.
     */
    private transient boolean success;

    /**
     * プラットフォームが200を返した場合にtrueです。
     */
    public boolean isSuccess() {
        return success;
    }

    public List<DmmPerson> getPersons() {
        return persons;
    }

    void setSuccess(final boolean success) {
        this.success = success;
    }
}
