/*
 * Holds Gson's parse of the catch-up events reply so a caller can check the status code and then
 * walk the programme list, reading each programme's title, description, start and end. Nothing is
 * converted here: the times stay as text for the caller to parse, and only the nested getters
 * guard against null.
 */
package com.welvetro.access.model.catchup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import static com.welvetro.access.activities.MasterActivity.checkStringIsNull;

/**
 * Gson model of the catch-up events reply: a status code and the programmes of one channel around
 * the requested time. programstart and programend use the EPG form "MM/dd/yyyy HH:mm:ss".
 */
public class CatchUpDataPojo {

    /**
     * Compare this with equals, or unbox it only after a null check, because unboxing a null
     * Integer throws NullPointerException.
     */
    @SerializedName("status_code")
    @Expose
    private Integer statusCode;
    /**
     * Stays null when the reply has no response_object, so callers must check getResponseObject
     * for null before iterating. An empty JSON array gives an empty list instead.
     */
    @SerializedName("response_object")
    @Expose
    private List<ResponseObject> responseObject = null;

    /**
     * Boxed, so it is null when the key is absent.
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    public List<ResponseObject> getResponseObject() {
        return responseObject;
    }

    /**
     * One programme; the getters return "" in place of a missing value.
     */
    public static class ResponseObject {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("programstart")
        @Expose
        private String programstart;
        @SerializedName("programend")
        @Expose
        private String programend;

        public String getTitle() {
            return checkStringIsNull(title);
        }

        public String getDescription() {
            return checkStringIsNull(description);
        }

        public String getProgramstart() {
            return checkStringIsNull(programstart);
        }

        public String getProgramend() {
            return checkStringIsNull(programend);
        }
    }
}
