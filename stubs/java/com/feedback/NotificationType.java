// Stand-in for the feedback SDK (com.feedback), which cannot be had here.
package com.feedback;

public enum NotificationType {
	AlertDialog
}
