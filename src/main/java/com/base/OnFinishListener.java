/*
 * Completion callback; RtspData's reads call it with null.
 */
package com.base;

import com.ts.ysdw.videodata;

public interface OnFinishListener {
	int OnFinish(videodata video);
}
