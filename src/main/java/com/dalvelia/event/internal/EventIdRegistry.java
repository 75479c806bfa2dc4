/*
 * Assigns ascending int ids to event names on first lookup and maps ids back to names.
 */
package com.dalvelia.event.internal;

import com.dalvelia.utils.IntHashtable;

import java.util.Hashtable;

public class EventIdRegistry{

    protected Hashtable<String, Integer> name2id = new Hashtable<>();
    protected IntHashtable<String> id2name = new IntHashtable<>();
    protected int newId = 0;

    public int getEventId(String name){
        Integer id = name2id.get(name);
        if(id==null){
            // The first lookup runs without the lock; the second, under the lock, stops two
            // threads from giving one name two ids.
            synchronized(name2id){
                id = name2id.get(name);
                if(id==null){
                    name2id.put(name, id = newId++);
                    id2name.put(id, name);
                }
            }
        }
        return id;
    }

    public String getEventName(int id){
        return id2name.get(id);
    }
}
