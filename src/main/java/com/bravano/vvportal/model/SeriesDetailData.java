package com.bravano.vvportal.model;

/**
 * The series detail page's data: the series with its books.
 */
public class SeriesDetailData {
    public Series series;
    public int offset;
    public String extraInfo;
    /** The server's result code (1 is success). */
    public int status;

    /**
     * Nothing here ties series to status, so check status before using series.
     */
    public SeriesDetailData(Series series, int offset, String extraInfo, int status) {
        this.series = series;
        this.offset = offset;
        this.extraInfo = extraInfo;
        this.status = status;
    }
}
