/*
 * Single shared factory through which JobGroup builds its jobs; each createJob call returns a new
 * Job.
 */
package com.dalvelia.event.internal.job;

import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.internal.Event;

public class JobCache {
	public static JobCache instance = new JobCache();
	public static JobCache getInstance() {
		return instance;
	}
	
	private JobCache() { }
	
	public Job createJob(Event e, IEventHandler h, JobGroup jobGroup) {
		return new Job(e, h, jobGroup);
	}
}
