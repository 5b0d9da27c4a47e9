package com.albelix.gsClass;

import android.app.DialogFragment;

/** Holder of the payment-success dialog fragment that schedule screens create. */
public class GSActivityScheduleDetails {

    public static class PaymentSuccessInfo extends DialogFragment {
    }
}
