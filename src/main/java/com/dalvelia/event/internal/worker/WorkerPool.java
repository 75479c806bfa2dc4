/*
 * Creates and holds worker threads that share one thread group, pending-jobs source and session
 * id, numbering each from a running count. The constructor starts with the processor count capped
 * at four, and alloc adds more under the pool lock. Interrupting and forced stopping walk the list
 * under that same lock but spare the calling thread, so a worker may call them; shutDown waits for
 * each worker in turn and then drops the list.
 */
package com.dalvelia.event.internal.worker;

import java.util.LinkedList;
import java.util.List;

/** Provides working threads and their creation and synchronizes them with pending jobs. */
public class WorkerPool {

  private ThreadGroup tg;
  private PendingJobs pending;
  private String sessionId;

  /**
   * Prints the thread's stack before Thread.stop; the ThreadDeath catch covers the case where the
   * target is the calling thread itself.
   */
  public static void killThread(Thread bt) {
    System.out.println("force thread shutdown: " + bt.getName());
    dumpStacktrace(bt);
    try {
      bt.stop();
    } catch (ThreadDeath td) {
    }
  }

  public static void dumpStacktrace(Thread bt) {
    StackTraceElement[] stack = bt.getStackTrace();
    for (StackTraceElement s : stack) {
      System.out.println("  " + s.toString() + '(' + s.getFileName() + ':' + s.getLineNumber());
    }
  }

  protected int currentThreadCount = 0;

  protected List<WorkerThread> workers = new LinkedList<WorkerThread>();

  public WorkerPool(ThreadGroup tg, PendingJobs pending, String sessionId) {
    this.tg = tg;
    this.pending = pending;
    this.sessionId = sessionId;

    // Eight processors give four threads, two processors give two.
    int initialThreadCount = Math.min(Runtime.getRuntime().availableProcessors(), 4);
    for (int i = 0; i < initialThreadCount; i++)
      alloc();
    currentThreadCount = initialThreadCount;
  }

  public List<WorkerThread> getWorkers() {
    return workers;
  }

  public synchronized void alloc() {
    // The post-increment gives the new thread the old count as its number, so the first four
    // threads get 0 to 3.
    workers.add(new WorkerThread(tg, pending, sessionId, currentThreadCount++));
    if (currentThreadCount > 30)
      System.out.println("Warning: " + currentThreadCount + " allocated.");
  }

  public void interruptRunningThreads() {
    // the calling thread itself is not interrupted
    Thread thread = Thread.currentThread();
    synchronized (this) {
      for (int i = 0; i < workers.size(); i++) {
        WorkerThread bt = workers.get(i);
        if (thread != bt)
          bt.interrupt();
      }
    }
  }

  public void stopRunningThreads() {
    // the calling thread itself is not stopped
    Thread thread = Thread.currentThread();
    synchronized (this) {
      for (int i = 0; i < workers.size(); i++) {
        WorkerThread bt = workers.get(i);
        if (thread != bt)
          killThread(bt);
      }
    }
  }

  public void shutDown() {
    for (int i = 0; i < workers.size(); i++) {
      WorkerThread bt = workers.get(i);
      bt.shutDownAndWait();
    }
    // After this, getWorkers returns null.
    workers = null;
  }
}
