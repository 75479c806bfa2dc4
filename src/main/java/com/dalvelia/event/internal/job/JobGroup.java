/*
 * Builds, at construction, a linked list of jobs, one per handler that a provider yields for the
 * event and its path, and counts them in jobCount. The head is an empty sentinel job with null
 * event and handler, so real jobs start at head.nextInJobGroup and a group with no handlers has
 * jobCount 0. notifyFinished does nothing here and is overridden by subclasses.
 */
package com.dalvelia.event.internal.job;

import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.internal.Event;

import java.util.Iterator;

public class JobGroup {
	public Job head;
	public Event e;
	public IResultInfo resultInfo;
	public int jobCount;
	
	public JobGroup(Event e) {
		this(e, (IResultInfo) null);
	}
	
	protected JobGroup(Event e, IResultInfo resultInfo) {
		this.e = e;
		this.resultInfo = resultInfo;
		
		JobCache cache = JobCache.getInstance();
		// The sentinel lets the loop append through tail without treating the first job as a
		// special case.
		Job tail = head = cache.createJob(null, null, this);

		Iterator<? extends IEventHandler> itr = e.prov.get().iterator(e, e.path);
		while (itr.hasNext()) {
			IEventHandler h = itr.next();
			Job d = cache.createJob(e, h, this);
			
			// chain to job list
			tail.hookInJobGroup(d);
			tail = d;
			jobCount++;
		}
	}

	// massendispatcher
	public JobGroup(Event e, IEventHandlerProvider<? extends IEventHandler> prov) {
		// Uses the given provider instead of the event's own and leaves resultInfo null.
		this.e = e;
		
		JobCache cache = JobCache.getInstance();
		Job tail = head = cache.createJob(null, null, this);

		Iterator<? extends IEventHandler> itr = prov.iterator(e, e.path);
		while (itr.hasNext()) {
			IEventHandler h = itr.next();
			Job d = cache.createJob(e, h, this);
			
			// chain to job list
			tail.hookInJobGroup(d);
			tail = d;
			jobCount++;
		}
	}
	
	public void notifyFinished() {
		// specialized
	}
}
