/*
 * Adds a finished-job counter and a volatile done flag; the flag is read without locking on the
 * fast path of waitForFinished.
 */
package com.dalvelia.event.internal.job;

import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.internal.Event;

public abstract class JobGroupSynced  extends JobGroup {
	protected int jobsFinished = 0;
	protected volatile boolean jobsDone = false;
	
	public JobGroupSynced(Event e, IResultInfo resultInfo) {
		super(e, resultInfo);
	}
}
