/*
 * Runs one worker: the constructor starts the thread and blocks until run signals it has begun;
 * the loop then takes jobs from PendingJobs, passes each to its handler, reports the group
 * finished and hands over jobs queued behind the handler's DiscardControl. A null job from waitJob
 * ends the loop.
 */
package com.dalvelia.event.internal.worker;

import com.dalvelia.event.internal.DiscardControl;
import com.dalvelia.event.internal.EventSystem;
import com.dalvelia.event.internal.job.Job;

public class WorkerThread extends Thread {

  private Job currentJob;

  private PendingJobs pending;
  private boolean running = true;
  private boolean stopped = false;
  private boolean working = false;

  /**
   * Read by WorkerExtender, which counts a sending worker as running whatever its thread state.
   */
  public boolean sending = false;

  public WorkerThread(ThreadGroup tg, PendingJobs pending, String sessionId, int nr) {
    super(tg, "WT." + sessionId + '.' + nr);
    this.pending = pending;
    // Ensure the workers have a higher priority then the extender
    setPriority(3);
    start();
    // working is set in run under this same lock, so checking it first avoids waiting for a notify
    // that was already sent.
    synchronized (this) {
      if (!working)
        try {
          wait();
        } catch (Throwable bt) {
        }
    }
  }

  /**
   * Valid only while a job is being handled; putJobGroup uses it for events sent from inside a
   * handler.
   */
  public int getCurrentPriority() {
    return currentJob.e.priority;
  }

  public EventSystem getCurrentSystem() {
    return currentJob.e.sys.get();
  }

  @Override
  public void run() {
    synchronized (this) {
      // inform the constructor that thread is started now
      working = true;
      notify();
    }

    while (running) {
      currentJob = pending.waitJob();
      if (currentJob == null) {
        running = false;
        continue;
      }

      try {
        currentJob.h.handleEvent(currentJob.e, currentJob.u, currentJob.jobGroup.resultInfo);
      } catch (ThreadDeath td) {
        running = false;
      } catch (Throwable th) {
        th.printStackTrace();
      }
      // Runs even when the handler threw, so the group still learns this job is done.
      currentJob.jobGroup.notifyFinished();

      if (!running)
        break;

      // hand over jobs that were queued behind the access controlled handler
      DiscardControl dc = (DiscardControl) currentJob.h.provideAccessControl();
      if (dc != null)
        dc.handleQueuedJobs(pending);

      currentJob = null;
    }

    synchronized (this) {
      stopped = true;
      notify();
    }
  }

  public void shutDownAndWait() {
    running = false;
    interrupt();
    synchronized (this) {
      if (stopped)
        return;
      try {
        // Waits at most ten seconds for run to set stopped.
        wait(10000);
      } catch (Throwable bt) {
      }
    }
    if (!stopped)
      System.out.println("not stopped: " + this.getName());
  }
}
