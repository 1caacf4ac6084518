// Stand-in for the Baidu search SDK reverse geocode result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Address and city stay null, unlike SDK results.
 */
public class ReverseGeoCodeResult extends SearchResult {
    private String mAddress;
    private AddressComponent mAddressDetail = new AddressComponent();

    public String getAddress() {
        return mAddress;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    public static class AddressComponent {
        public String city;
    }
}
