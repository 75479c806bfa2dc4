/*
 * Pairs one event with one handler as a job of a JobGroup; the group's constructors chain jobs
 * into a singly linked list through nextInJobGroup.
 */
package com.dalvelia.event.internal.job;

import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.event.internal.Event;

public class Job {
	public Event e;
	public IEventHandler h;
	// hint: for undo mechnism
	public IUndoInfo u;
	public JobGroup jobGroup;
	public Job nextInJobGroup;
	public Job nextInDiscardQueue;
	
	public Job(Event e, IEventHandler h, JobGroup jobGroup) {
		this.e = e;
		this.h = h;
		this.jobGroup = jobGroup;
	}

	/**
	 * Sets only the forward link; the caller must advance its own tail reference itself.
	 */
	public void hookInJobGroup(Job nextInJobGroup) {
		this.nextInJobGroup = nextInJobGroup;
	}
	
	public String toString() {
		return "(" + e + " -> " + h + ")";
	}
}
