/*
 * Carries a username and a list of sign-in entries, each a username with a check time. Both
 * classes implement Serializable, but the field is typed as the List interface, so serializing a
 * SiteInfo succeeds only if the list object actually set is serializable, as ArrayList is.
 */
package com.zalmeren.eClass.bean;

import java.io.Serializable;
import java.util.List;

public class SiteInfo implements Serializable {
    private List<SignInBean> signIn;
    private String username;

    public List<SignInBean> getSignIn() {
        return signIn;
    }

    public void setSignIn(List<SignInBean> signIn) {
        this.signIn = signIn;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public static class SignInBean implements Serializable {
        private long checkTime;
        private String username;

        public long getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(long checkTime) {
            this.checkTime = checkTime;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
