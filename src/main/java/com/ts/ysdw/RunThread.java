/*
 * A Thread that runs the given Runnable and adds no behaviour.
 */
package com.ts.ysdw;

public class RunThread extends Thread {
	public RunThread(Runnable run)
	{
		super(run);
	}
}
