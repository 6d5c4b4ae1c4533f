// Stand-in for the Tmall Genie host sign-in service (com.alibaba.genie.waft /
// com.alibaba.ailabs.genie.authservice), an outside service not rebuilt here; not the real one.
package com.alibaba.ailabs.genie.authservice.api;

public class AuthResponse {

    private final boolean success;
    private final Data data;

    public AuthResponse(boolean success, Data data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AuthResponse{success=" + success + ", data=" + data + "}";
    }

    /** The granted access. */
    public static class Data {
        private final String apiAccessToken;

        public Data(String apiAccessToken) {
            this.apiAccessToken = apiAccessToken;
        }

        public String getApiAccessToken() {
            return apiAccessToken;
        }

        @Override
        public String toString() {
            return "Data{apiAccessToken=" + apiAccessToken + "}";
        }
    }
}
