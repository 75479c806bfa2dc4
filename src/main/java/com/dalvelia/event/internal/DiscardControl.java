/*
 * Serializes jobs behind a busy flag: while idle, a job is refused from the queue and sets the
 * flag, and while busy it is appended to a linked queue. handleQueuedJobs passes one queued job
 * per call to PendingJobs after dropping superseded progress jobs, and clears the flag only when
 * it finds the queue empty.
 */
package com.dalvelia.event.internal;

import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.internal.job.Job;
import com.dalvelia.event.internal.worker.PendingJobs;

public class DiscardControl implements IDiscardControl{

    protected boolean inProcess = false;

    protected Job head;
    protected Job tail;

    public synchronized boolean enqueueIfPossible(Job job){
        if(!inProcess){
            inProcess = true;
            return false;
        }

        if(head==null){
            head = job;
            tail = job;
        }else{
            tail.nextInDiscardQueue = job;
            tail = job;
        }
        return true;
    }

    public synchronized void handleQueuedJobs(PendingJobs pending){
        // The flag is cleared only here; tail is reset too because taking the last job leaves it
        // pointing at that job.
        if(head==null){
            inProcess = false;
            tail = null;
            return;
        }

        // Drop queued progress jobs that are superseded by a later job with the same event id
        boolean lastInQueue = false;
        // For example, with a queue of Progress 5, Progress 7, Progress 5, the first job is
        // dropped and its group notified; Progress 7 then has no follower with its id and is
        // passed on.
        while(!lastInQueue && head.e.type==EventDiscardInfo.Progress && head.nextInDiscardQueue!=null){
            int cleanId = head.e.id;
            Job go = head.nextInDiscardQueue;

            boolean foundFollowUp=false;
            while(!foundFollowUp && go!=null && (go.e.type==EventDiscardInfo.Progress
                    || (go.e.type==EventDiscardInfo.End && go.e.id==cleanId))){
                if(go.e.id==cleanId){
                    foundFollowUp=true;
                }
                go = go.nextInDiscardQueue;
            }

            if(foundFollowUp){
                Job delete = head;
                head = head.nextInDiscardQueue;
                delete.jobGroup.notifyFinished();
            }else{
                lastInQueue=true;
            }
        }

        Job nextToProcess = head;
        head = head.nextInDiscardQueue;
        pending.putJob(nextToProcess);
    }
}
