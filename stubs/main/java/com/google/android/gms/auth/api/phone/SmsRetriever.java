// Stand-in for Google Play services' SMS User Consent API (play-services-auth-api-phone), which no registry
// here serves. It holds only what the app calls: the request for the next SMS, and the names of the broadcast
// that Play services sends when one arrives. Nothing here receives SMS: a run or a test sends that broadcast.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    /** The sender that the last request waits for ("" for any), or null while nothing is asked. */
    public static String awaitedSender;

    public static SmsRetriever getClient(Activity activity) {
        return new SmsRetriever();
    }

    /**
     * Only records the sender; Play services returns a Task and listens.
     */
    public void startSmsUserConsent(String senderPhoneNumber) {
        awaitedSender = senderPhoneNumber == null ? "" : senderPhoneNumber;
    }
}
