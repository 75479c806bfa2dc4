/*
 * Holds jobs waiting for workers in 15 concurrent queues indexed by priority, and hands them out
 * to worker threads. Producers add jobs through putJobGroup or putJob and report counts to a
 * PendingJobsControl, which workers block on in waitJob to learn the highest priority that has
 * work. waitJob counts idle workers around that wait and asks the WorkerExtender to check when no
 * other worker is left waiting. After shutDown clears the running flag, waitJob returns null.
 */
package com.dalvelia.event.internal.worker;

import com.dalvelia.event.EventPriority;
import com.dalvelia.event.internal.DiscardControl;
import com.dalvelia.event.internal.Event;
import com.dalvelia.event.internal.job.Job;
import com.dalvelia.event.internal.job.JobGroup;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class PendingJobs {

  /**
   * One queue per index 0 to 14; an event's priority value is used directly as the index, so it
   * must stay in that range.
   */
  @SuppressWarnings("unchecked")
  private Queue<Job>[] priorityTable = new Queue[15];

  private boolean running = true;
  private PendingJobsControl control = new PendingJobsControl();
  private AtomicInteger idleWorkers = new AtomicInteger();
  private WorkerExtender extender;

  public PendingJobs(WorkerExtender extender) {
    this.extender = extender;
    for (int i = 0; i < priorityTable.length; i++)
      priorityTable[i] = new ConcurrentLinkedQueue<Job>();
  }

  public void putJobGroup(JobGroup jg) {
    Event e = jg.e;

    // A priority of -1 is filled in here: an event sent from a worker gets one level above that
    // worker's current job, capped at 14 (a worker at 3 gives 4, one at 14 stays 14); any other
    // thread gets Normal.
    if (e.priority == -1) {
      Thread sendingThread = Thread.currentThread();
      if (sendingThread instanceof WorkerThread)
        e.priority = Math.min(((WorkerThread) sendingThread).getCurrentPriority() + 1, priorityTable.length - 1);
      else
        e.priority = EventPriority.Normal.getIntValue();
    }

    // put all jobs of job group together in one priority
    int priority = jg.e.priority;
    int count = 0;
    // The walk starts after jg.head, so head itself is never queued.
    Job job = jg.head.nextInJobGroup;
    while (job != null) {
      DiscardControl dc = (DiscardControl) job.h.provideAccessControl();
      // A job taken by its handler's DiscardControl is held there instead and not counted; with
      // three jobs and one held, the control is told 2.
      if (dc == null || !dc.enqueueIfPossible(job)) {
        /* not synchronized, the queues are concurrent */
        priorityTable[priority].add(job);
        count++;
      }
      job = job.nextInJobGroup;
    }
    // Reported once after every add, so a woken worker finds the whole group already queued.
    control.updatePriorityToWork(priority, count);
  }

  public void putJob(Job job) {
    int priority = job.e.priority;
    priorityTable[job.jobGroup.e.priority].add(job);
    control.updatePriorityToWork(priority, 1);
  }

  /* called by workers only */
  public Job waitJob() {
    while (running) {
      int priority;
      // The counter covers only the blocking wait; a result of 0 after decrementing means no other
      // worker is waiting, so the extender is asked to check whether more workers are needed.
      idleWorkers.incrementAndGet();
      priority = control.waitHighestPriority();
      int idle = idleWorkers.decrementAndGet();

      if (!running)
        break;

      Job toProcess = null;
      if (idle == 0)
        extender.check();
      while (true) {
        if (priority == PendingJobsControl.Nothing)
          break;
        // Polling and marking a priority finished happen under the control lock, so workers
        // draining the same queue do not interleave those steps.
        synchronized (control) {
          toProcess = priorityTable[priority].poll();
          if (toProcess == null) {
            /* no job with this priority left,
             * move on to the next highest priority */
            control.updatePriorityFinished(priority);
            // An empty queue is marked finished and the next highest priority is tried, until the
            // control reports Nothing and the outer loop waits again.
            priority = control.getHighestPriority();
          } else {
            break;
          }
        }
      }
      if (toProcess != null)
        return toProcess;
    }
    // Reached only once running is false.
    return null;
  }

  /**
   * Number of workers currently blocked in waitJob.
   */
  public int getIdle() {
    return idleWorkers.get();
  }

  public void shutDown() {
    running = false;
    control.shutDown();
  }

  @SuppressWarnings("unused")
  private void dbgDumpTable(Job toProcess) {
    StringBuffer buff = new StringBuffer(80);
    for (int i = 0; i < priorityTable.length; i++) {
      buff.append(priorityTable[i].size());
      buff.append(' ');
    }
    buff.append('(');
    buff.append(toProcess.e.priority);
    buff.append(") ");
    buff.append(toProcess);
    System.out.println(buff.toString());
  }
}
