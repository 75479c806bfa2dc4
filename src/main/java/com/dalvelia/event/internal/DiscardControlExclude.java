/*
 * Adds path-prefix exclusion: a job whose event path starts with any listed prefix is refused from
 * the queue without setting the busy flag.
 */
package com.dalvelia.event.internal;

import com.dalvelia.event.internal.job.Job;

public class DiscardControlExclude extends DiscardControl{

    protected String[] exclude;

    public DiscardControlExclude(String[] exclude){
        this.exclude = exclude;
    }

    @Override
    public synchronized boolean enqueueIfPossible(Job job){
        // A null path skips the prefix check.
        if(job.e.path != null){
            for(int i=0;i<exclude.length;i++){
                if(job.e.path.startsWith(exclude[i])){
                    return false;
                }
            }
        }
        return super.enqueueIfPossible(job);
    }
}
