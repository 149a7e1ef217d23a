// Stand-in for the feedback SDK (com.feedback), which cannot be had here: no replies arrive.
package com.feedback;

import android.content.Context;

public class UMFeedbackService {
	public static void enableNewReplyNotification(Context ctx, NotificationType type) {}
}
