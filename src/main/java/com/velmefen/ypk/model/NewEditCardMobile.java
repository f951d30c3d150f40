/*
 * Models a response holding a new-user flag and a nested user map with login state, old-user
 * state, an API token and a pay-code state, all plain fields with accessors. The doc comments show
 * a sample payload that has no payCodeState, so a payload without that key leaves it false. The
 * nested entity can be written through Java serialization on its own, while the enclosing class
 * cannot.
 */
package com.velmefen.ypk.model;

public class NewEditCardMobile {
    /**
     * userMap : {"loginState":true,"oldUser":true,"apiToken":"<API_TOKEN>"}
     * isNewUser : true
     */

    private UserMapEntity userMap;
    private boolean isNewUser;

    public void setUserMap(UserMapEntity userMap) {
        this.userMap = userMap;
    }

    /**
     * The field keeps its is prefix, which gives the accessor names setIsNewUser and isIsNewUser.
     * A mapper that binds by field name expects the key isNewUser.
     */
    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public UserMapEntity getUserMap() {
        return userMap;
    }

    public boolean isIsNewUser() {
        return isNewUser;
    }

    public static class UserMapEntity implements java.io.Serializable {
        /**
         * loginState : true
         * oldUser : true
         * apiToken : <API_TOKEN>
         */

        private boolean loginState;
        private boolean oldUser;
        private String apiToken;
        private boolean payCodeState;
        public void setLoginState(boolean loginState) {
            this.loginState = loginState;
        }

        public void setOldUser(boolean oldUser) {
            this.oldUser = oldUser;
        }

        public void setApiToken(String apiToken) {
            this.apiToken = apiToken;
        }

        public void setPayCodeState(boolean payCodeState) {
            this.payCodeState = payCodeState;
        }

        public boolean isLoginState() {
            return loginState;
        }

        public boolean isOldUser() {
            return oldUser;
        }

        public String getApiToken() {
            return apiToken;
        }

        public boolean isPayCodeState() {
            return payCodeState;
        }


    }
}
