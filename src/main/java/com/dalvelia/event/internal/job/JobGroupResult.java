/*
 * Lets a caller block until every job of a group has reported back, then returns the group's
 * result info.
 */
package com.dalvelia.event.internal.job;

import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.internal.Event;

public class JobGroupResult extends JobGroupSynced {
	public JobGroupResult(Event e, IResultInfo resultInfo) {
		super(e, resultInfo);

		if (jobCount == 0) {
			// happen, if no event handler defined for this type of event
			jobsDone = true;
		}
	}
	
	public void notifyFinished() {
		synchronized (this) {
			jobsFinished++;
			// The last of the jobCount reports marks the group done, and notify wakes one thread
			// waiting on this object.
			if (jobsFinished == jobCount) {
				jobsDone = true;
				notify();
			}
		}
	}
	
	/**
	 * Interrupts during the wait are remembered and restored afterwards, so an interrupt does not
	 * cut the wait short.
	 */
	public IResultInfo waitForFinished() {
		if (jobsDone) {
			return resultInfo;
		} else {
			// wait
			synchronized (this) {
				boolean interrupted = false;
				while (!jobsDone) {
					try {
						wait();
					} catch(InterruptedException t) {
						interrupted = true;
					}
				}
				if (interrupted) Thread.currentThread().interrupt();
			}
			return resultInfo;
		}
	}
}
