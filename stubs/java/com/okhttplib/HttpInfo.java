// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// One request (built by HttpInfo.Builder) and, once it has run, its result.
package com.okhttplib;

import com.google.gson.Gson;
import com.okhttplib.callback.ProgressCallback;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

public class HttpInfo {

    // Values of getRetCode().
    static final int SUCCESSFUL = 1;          // answered with HTTP 2xx
    static final int SERVER_ERROR = 2;        // answered with another status
    static final int NET_ERROR = 3;           // no answer (no network, refused, I/O error)
    static final int CONNECTION_TIMEOUT = 4;  // no answer in time
    static final int REQUEST_ERROR = 5;       // the request could not be made (bad URL, no file)

    private final String url;
    private final Map<String, String> params;
    private final String paramJson;
    private final Map<String, String> heads;
    private final String uploadFieldName;
    private final String uploadFilePath;
    private final ProgressCallback progressCallback;

    private int retCode;
    private int netCode;
    private String retDetail;
    private Response response;

    private HttpInfo(Builder builder) {
        this.url = builder.url;
        this.params = new LinkedHashMap<>(builder.params);
        this.paramJson = builder.paramJson;
        this.heads = new LinkedHashMap<>(builder.heads);
        this.uploadFieldName = builder.uploadFieldName;
        this.uploadFilePath = builder.uploadFilePath;
        this.progressCallback = builder.progressCallback;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getParamJson() {
        return paramJson;
    }

    /** The response body on success, a readable error text on failure. */
    public String getRetDetail() {
        return retDetail;
    }

    /** The response body parsed with Gson into the given type. */
    public <T> T getRetDetail(Type type) {
        return new Gson().fromJson(retDetail, type);
    }

    /** HTTP status of the answer, 0 when there was none. */
    public int getNetCode() {
        return netCode;
    }

    public int getRetCode() {
        return retCode;
    }

    /** The okhttp response (body already read), null when there was no answer. */
    public Response getResponse() {
        return response;
    }

    Map<String, String> getHeads() {
        return heads;
    }

    String getUploadFieldName() {
        return uploadFieldName;
    }

    String getUploadFilePath() {
        return uploadFilePath;
    }

    ProgressCallback getProgressCallback() {
        return progressCallback;
    }

    void setResult(int retCode, int netCode, String retDetail, Response response) {
        this.retCode = retCode;
        this.netCode = netCode;
        this.retDetail = retDetail;
        this.response = response;
    }

    /**
     * Collects a request. build() copies the current state, so it can be called any number of
     * times; addHeads copies the map it is given.
     */
    public static class Builder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String paramJson;
        private final Map<String, String> heads = new LinkedHashMap<>();
        private String uploadFieldName;
        private String uploadFilePath;
        private ProgressCallback progressCallback;

        public Builder() {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /** Query parameter for GET and DELETE, form field for POST and PUT. */
        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /** JSON body for POST and PUT. */
        public Builder addParamJson(String json) {
            this.paramJson = json;
            return this;
        }

        public Builder addHead(String name, String value) {
            heads.put(name, value);
            return this;
        }

        public Builder addHeads(Map<String, String> headsMap) {
            heads.putAll(headsMap);
            return this;
        }

        /** The file goes in a multipart POST under fieldName; progress and result go to callback. */
        public Builder addUploadFile(String fieldName, String filePath, ProgressCallback callback) {
            this.uploadFieldName = fieldName;
            this.uploadFilePath = filePath;
            this.progressCallback = callback;
            return this;
        }

        public HttpInfo build() {
            return new HttpInfo(this);
        }
    }
}
