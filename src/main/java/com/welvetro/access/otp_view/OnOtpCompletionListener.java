/*
 * Callback that receives the entered one-time code once input completes.
 */
package com.welvetro.access.otp_view;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
