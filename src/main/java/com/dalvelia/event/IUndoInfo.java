package com.dalvelia.event;

/**
 * This interface defines the methods of undoable-objects, used in the
 * event distribution infrastructure.
 * The goal is to have an object that is always only called by the same 
 * thread - this makes it easy to ensure a low usage count and prevents from threading
 * issues. These undoable-objects are uses in a two step commitment procedure and
 * they should be according local business logic that shall be kept close together
 * and hands off other actions to be taken on a success or undo event.
 * 
 * Even on deserialization only one client of an undoable instance exists, but important
 * is to notice that during one commitment procedure there can be more than one client.
 * In such case the single call of undo or success handling is destributed over all 
 * involved users and only in case of any failure an undo-call is sent to all the users.
 * The reuse of an instance is especially intended in case the commitment is declined
 * and a retry is done.
 */
public interface IUndoInfo {

}
