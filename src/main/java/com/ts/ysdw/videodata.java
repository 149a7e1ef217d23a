package com.ts.ysdw;

/**
 * What a finished load hands to its OnFinishListener.
 */
public class videodata {
}
