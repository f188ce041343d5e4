package com.prideria.dssd.core.googlesearch;

import java.util.ArrayList;
import java.util.List;

/** The Google geocoding web service's JSON reply: status and results. */
public class GeocodeResponse {
    private String status;
    private List<AddressResult> results = new ArrayList<AddressResult>();

    public boolean isSuccess() {
        return "OK".equals(status);
    }

    public List<AddressResult> getResults() {
        return results;
    }
}
