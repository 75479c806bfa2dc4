/*
 * Hashtable of string-keyed results, created for each callback or synchronous send and read
 * through IResultInfo.
 */
package com.dalvelia.event.internal;

import com.dalvelia.event.IResultInfo;

import java.util.Hashtable;

public class ResultInfo extends Hashtable<String, Object> implements IResultInfo{

    @Override
    public Object get(String key){
        return super.get(key);
    }
}
