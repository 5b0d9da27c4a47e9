package com.albelix.utils;

import org.parceler.Parcel;

/**
 * Where a screen was opened from; it travels with the intent under "SourceInfo_PARCEL_KEY".
 */
@Parcel
public class SourceInfo {

    Integer sourceType = 0;
    String sourceId;
    String meta1;

    public SourceInfo() {
    }

    public SourceInfo(Integer sourceType, String sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getMeta1() {
        return meta1;
    }

    public void setMeta1(String meta1) {
        this.meta1 = meta1;
    }
}
