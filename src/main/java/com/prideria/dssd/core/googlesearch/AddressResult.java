package com.prideria.dssd.core.googlesearch;

import com.google.gson.annotations.SerializedName;

/** One result of the Google geocoding web service. */
public class AddressResult {
    @SerializedName("formatted_address")
    private String formattedAddress;

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
