/*
 * Holds one entry of a JSON "defaults" array that Gson fills by key, carrying a list of service
 * models; it travels by Java serialization, not Parcel.
 */
package com.welvetro.access.model.yondoo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class YondooDefaultModel implements Serializable {

    @SerializedName("services")
    @Expose
    private List<YondooServiceModel> services = null;


    public List<YondooServiceModel> getServices() {
        return services;
    }

    public void setServices(List<YondooServiceModel> services) {
        this.services = services;
    }

}
