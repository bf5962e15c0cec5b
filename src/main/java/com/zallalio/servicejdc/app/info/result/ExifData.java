/*
 * Holds a date-time string and its offset string, both public and set through the constructor.
 */
package com.zallalio.servicejdc.app.info.result;

public class ExifData {

    public String dateTime;

    public String offsetTime;

    public ExifData(String dateTime, String offsetTime) {
        this.dateTime = dateTime;
        this.offsetTime = offsetTime;
    }
}
