/*
 * Coordinates workers with pending jobs by tracking the highest priority that has work (the
 * cursor) and the lowest priority seen. Producers raise the cursor and wake waiters, workers block
 * in waitHighestPriority, and shutDown releases every waiter.
 */
package com.dalvelia.event.internal.worker;

public class PendingJobsControl {

  public final static int Nothing = -1;

  /**
   * Nothing in both fields means no priority has pending work.
   */
  private int putPriorityCursor = Nothing;
  private int lowerBoundary = Nothing;
  private boolean running = true;

  /**
   * With the cursor at Nothing, priority 5 sets both cursor and boundary to 5; a later priority 2
   * keeps the cursor at 5 and lowers the boundary to 2. One or two jobs wake that many waiters,
   * three or more wake all.
   */
  public synchronized void updatePriorityToWork(int priority, int count) {
    if (priority > putPriorityCursor) {
      if (putPriorityCursor == Nothing)
        lowerBoundary = priority;
      putPriorityCursor = priority;
    }
    if (priority < lowerBoundary)
      lowerBoundary = priority;
    if (count < 3) {
      for (int i = 0; i < count; i++)
        notify();
    } else {
      notifyAll();
    }
  }

  public void updatePriorityFinished(int priority) {
    if (priority != putPriorityCursor)
      return;
    // The cursor steps down one level per finished top priority and becomes Nothing once it drops
    // below the boundary.
    if (putPriorityCursor < lowerBoundary) {
      putPriorityCursor = Nothing;
    } else {
      putPriorityCursor--;
    }
  }

  public int getHighestPriority() {
    return putPriorityCursor;
  }

  /**
   * Waits only while nothing is pending and the control is running; after a notify or the timeout
   * it returns the cursor, which may still be Nothing.
   */
  public synchronized int waitHighestPriority() {
    if (putPriorityCursor == Nothing) {
      try {
        if (!running)
          return Nothing;
        wait(600000); // 10 minutes
      } catch (InterruptedException | ThreadDeath sht) {
      }
    }
    return getHighestPriority();
  }

  public synchronized void shutDown() {
    running = false;
    notifyAll();
  }
}
