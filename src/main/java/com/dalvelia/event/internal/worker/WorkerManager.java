/*
 * Creates and owns one worker session: a thread group named after the session id, an extender
 * thread, the pending-job queues and the worker pool. Job groups go straight to the pending
 * queues.
 */
package com.dalvelia.event.internal.worker;

import com.dalvelia.event.internal.job.JobGroup;

public class WorkerManager {

  private class WSThreadGroup extends ThreadGroup {
    public WSThreadGroup(ThreadGroup parent, String name) {
      super(parent, name);
    }
  }

  private ThreadGroup tg;
  private PendingJobs pending;
  private WorkerPool pool;
  private WorkerExtender extender;

  public WorkerManager(String sessionId) {
    ThreadGroup parent = Thread.currentThread().getThreadGroup();
    // A manager built from a thread already in such a group puts its new group beside that one
    // instead of nesting it.
    if (parent instanceof WSThreadGroup)
      parent = parent.getParent();
    this.tg = new WSThreadGroup(parent, "TG." + sessionId);

    extender = new WorkerExtender(tg, sessionId);
    pending = new PendingJobs(extender);

    pool = new WorkerPool(tg, pending, sessionId);
    // The extender thread starts only here, once it holds both the pool and the pending queues.
    extender.setPoolAndPending(pool, pending);
  }

  public void putJobGroup(JobGroup jg) {
    pending.putJobGroup(jg);
  }

  public boolean isIdle() {
    // Idle means every pooled worker is blocked in waitJob.
    if (pending.getIdle() == pool.getWorkers().size())
      return true;
    return false;
  }

  public void interruptRunningThreads() {
    pool.interruptRunningThreads();
  }

  public void stopRunningThreads() {
    pool.stopRunningThreads();
  }

  public void shutDown() {
    extender.shutDown();
    pending.shutDown();
    pool.shutDown();
    extender = null;
    pending = null;
    pool = null;
  }
}
