/*
 * Calls the callback handler once the count of finished jobs reaches jobCount, or right in the
 * constructor when the group has no jobs.
 */
package com.dalvelia.event.internal.job;

import com.dalvelia.event.ICallbackHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.internal.Event;

public class JobGroupCallback extends JobGroupSynced {
	protected ICallbackHandler handler;
	
	public JobGroupCallback(Event e, IResultInfo resultInfo, ICallbackHandler handler) {
		super(e, resultInfo);
		
		this.handler = handler;

		if (jobCount == 0) {
			// happen, if no event handler defined for this type of event
			jobsDone = true;
			if (handler != null) {
				handler.handleCallback(e, resultInfo);
			}
		}
	}
	
	public void notifyFinished() {
		// The lock makes increment and comparison one step, so concurrent finishes cannot skip the
		// equality check.
		synchronized (this) {
			jobsFinished++;
			if (jobsFinished == jobCount) {
				jobsDone = true;
				if (handler != null) {
					handler.handleCallback(e, resultInfo);
				}
			}
		}
	}
}
