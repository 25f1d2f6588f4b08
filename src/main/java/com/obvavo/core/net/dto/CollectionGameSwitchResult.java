/*
 * Gson fills code and data by their serialized names, and turns each list item into a DataDTO that
 * holds a package name, a version string and an int status.
 */
package com.obvavo.core.net.dto;

import com.google.gson.annotations.SerializedName;
import com.obvavo.core.net.Result;

import java.util.List;

/**
 * Reply of the collection game switch request: one entry per package and version.
 */
public class CollectionGameSwitchResult extends Result {

    /**
     * Stays 0 when the reply has no code field, since Gson leaves missing fields at their
     * defaults.
     */
    @SerializedName("code")
    private int code;
    /**
     * Null, not an empty list, when the reply has no data field; callers of getData must allow for
     * that.
     */
    @SerializedName("data")
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {

        @SerializedName("pacName")
        private String pacName;
        @SerializedName("version")
        private String version;
        @SerializedName("status")
        private int status;

        public String getPacName() {
            return pacName;
        }

        public String getVersion() {
            return version;
        }

        public int getStatus() {
            return status;
        }
    }
}
