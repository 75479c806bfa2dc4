package com.dalvelia.event.internal.worker;

import java.util.List;

/**
 * Lock free communication with {@link PendingJobs put} and distribute thread.
 */
public class WorkerExtender extends Thread {

  private WorkerPool pool;
  private PendingJobs pending;

  private Object comm = new Object();
  private boolean stopped = false;
  private boolean running = true;

  private boolean checking = false;
  private ThreadLocal<Boolean> notifying = ThreadLocal.withInitial(() -> false);

  public WorkerExtender(ThreadGroup tg, String sessionId) {
    super(tg, "WS." + sessionId);
    // keep low so that more queued jobs results in more
    // idle workers (joint them to more jobs).
    setPriority(Thread.MIN_PRIORITY);
  }

  public void setPoolAndPending(WorkerPool pool, PendingJobs pending) {
    this.pool = pool;
    this.pending = pending;
    start();
  }

  /** called by a worker only */
  public void check() {

    // When in one enqueue already ever a check is made,
    // do not do any check.
    // This prevents too much context switches.
    if (checking)
      return;

    // avoid nested call only.
    // Nested 'check'-call can be of thread itself only and
    // should return ever.
    if (notifying.get())
      return;

    notifying.set(true);

    synchronized (this) {
      checking = true;
      notify();
    }

    notifying.set(false);
  }

  @Override
  public void run() {
    boolean checking_ = false;
    while (running) {
      synchronized (this) {
        // A true result from the previous pass sets checking again, so the check repeats without
        // waiting for a worker's notify.
        checking |= checking_;

        // only one 'real' thread access it.
        while (!checking && running) {
          try {
            // The timeout only re-tests the loop condition. shutDown clears running and
            // interrupts.
            wait(600000);
          } catch (Throwable immediately) {
          }
        }
        checking = false;
      }
      checking_ = handleOutOfAvailableThread();
    }
    synchronized (this) {
      stopped = true;
      notify();
    }
  }

  /**
   * Returns true when it only paused and wants another pass. Returns false when a worker is idle
   * or one was allocated.
   */
  protected boolean handleOutOfAvailableThread() {
    if (pending.getIdle() > 0)
      return false;

    List<WorkerThread> workers = pool.getWorkers();
    int runningThreads = 4;
    int index = 0;
    // Scans until four workers count as running. A worker flagged sending counts as running
    // whatever its thread state.
    while (runningThreads > 0 && index < workers.size()) {
      WorkerThread thread = workers.get(index);
      if (thread.sending) {
        runningThreads--;
        index++;
        continue;
      }
      Thread.State state = thread.getState();
      if (state != Thread.State.BLOCKED
          && state != Thread.State.WAITING
          && state != Thread.State.TIMED_WAITING) {
        runningThreads--;
      }
      index++;
    }

    // If four are running, pause 10 ms and repeat the check. If fewer scanned workers are running
    // because the rest are blocked or waiting, a new worker is allocated.
    if (runningThreads == 0) {
      synchronized (comm) {
        try {
          // probably this is a deadlock scenario. Give
          // working thread a bit time to finish
          // and to reduce overhead based on context switches.
          comm.wait(10);
        } catch (InterruptedException bt) {
        }
      }
      return true;
    } else
      pool.alloc();
    return false;
  }

  /**
   * Waits up to 5 s for run to set stopped.
   */
  public void shutDown() {
    running = false;
    interrupt();
    synchronized (this) {
      try {
        if (stopped)
          return;
        wait(5000);
      } catch (InterruptedException bt) {
        bt.printStackTrace();
      }
    }
    if (!stopped)
      System.out.println("not stopped: " + this.getName());
  }
}
