/*
 * Bundles an FcmPayload with an optional Bitmap image, which defaults to null.
 */
package fcm

import android.graphics.Bitmap

class PushNotificationEvent(val payload: FcmPayload, val image: Bitmap? = null)
