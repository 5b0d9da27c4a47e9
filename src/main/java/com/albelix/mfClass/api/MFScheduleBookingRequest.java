package com.albelix.mfClass.api;

import com.albelix.mfClass.model.MFScheduleItem;

/** The answer of a direct booking: the session as booked. */
public class MFScheduleBookingRequest {

    public MFScheduleItem item;
}
