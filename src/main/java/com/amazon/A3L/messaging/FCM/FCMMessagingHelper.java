package com.amazon.A3L.messaging.FCM;

import android.content.Context;
import android.content.Intent;

import com.amazon.A3L.messaging.Notification;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingHelper {

    /**
     * Returns a boolean indicating whether FCM can be used for the specified Context.
     *
     * @param context the Context on which the check will be performed
     * @return a boolean indicating whether FCM can be used with the specified Context
     */
    public boolean isFCMAvailable(Context context) {
        // The light client only reports Play services status; anything other than SUCCESS,
        // including an out-of-date or disabled install, counts as unavailable.
        GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailabilityLight.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Returns an {@link Intent} representing the received {@link RemoteMessage}.
     *
     * @param remoteMessage the received RemoteMessage
     * @return the Intent representing the received RemoteMessage
     */
    public Intent transformFCMMessageIntoIntent(RemoteMessage remoteMessage) {
        Intent sourceMessageIntent = new Intent();
        // This marker tells downstream handlers the extras hold an FCM RemoteMessage rather than
        // another platform's payload.
        sourceMessageIntent.putExtra("MESSAGE_PLATFORM_TYPE", "FCM_REMOTE_MESSAGE");
        // the original FCM message is carried along in the intent
        sourceMessageIntent.putExtra("ORIGINAL_FCM_REMOTE_MESSAGE", remoteMessage);
        return sourceMessageIntent;
    }

    /**
     * Returns an A3L {@link Notification} built with a
     * {@link com.amazon.A3L.messaging.Notification.NotificationBuilder} from the contents of
     * the incoming FCM Notification object.
     *
     * @param firebaseNotification the received Notification data
     * @return the transformed Notification object, or null if there is no notification
     */
    public static Notification transformFCMNotificationToA3LNotification(RemoteMessage.Notification firebaseNotification) {
        // Data-only FCM messages carry no notification object, so null here is expected.
        if(firebaseNotification == null)
            return null;
        return new Notification.NotificationBuilder()
                .setTitle(firebaseNotification.getTitle())
                .setBody(firebaseNotification.getBody())
                .setIcon(firebaseNotification.getIcon())
                .setSound(firebaseNotification.getSound())
                .setVisibility(firebaseNotification.getVisibility())
                .setTitleLocKey(firebaseNotification.getTitleLocalizationKey())
                .setTitleLocArgs(firebaseNotification.getTitleLocalizationArgs())
                .setBodyLocKey(firebaseNotification.getBodyLocalizationKey())
                .setBodyLocArgs(firebaseNotification.getBodyLocalizationArgs())
                .setTag(firebaseNotification.getTag())
                .setSticky(firebaseNotification.getSticky())
                .setImage(firebaseNotification.getImageUrl())
                .setColor(firebaseNotification.getColor())
                .setChannelId(firebaseNotification.getChannelId())
                .setClickAction(firebaseNotification.getClickAction())
                .setDefaultSound(firebaseNotification.getDefaultSound())
                .setEventTime(firebaseNotification.getEventTime())
                .setNotificationCount(firebaseNotification.getNotificationCount())
                .setNotificationPriority(firebaseNotification.getNotificationPriority())
                .setLocalOnly(firebaseNotification.getLocalOnly())
                .createNotification();
    }
}
