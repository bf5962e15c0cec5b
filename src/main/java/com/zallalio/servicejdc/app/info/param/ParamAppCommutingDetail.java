/*
 * Parses a JSON text into a single-field request object with Gson, using StringAdapterFactory for
 * type adapters; a null input yields null, while malformed text throws instead of returning null.
 */
package com.zallalio.servicejdc.app.info.param;

import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

public class ParamAppCommutingDetail {

    private String year;

	public static ParamAppCommutingDetail convStringToItem(String jSonData) {
        ParamAppCommutingDetail item = new GsonBuilder().
                registerTypeAdapterFactory(new StringAdapterFactory()).
                create().fromJson(jSonData, ParamAppCommutingDetail.class);
		return item;
	}

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
