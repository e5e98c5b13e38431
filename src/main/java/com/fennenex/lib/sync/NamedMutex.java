/*
 * Provides one lock per fixed name, each created on first request and kept in a static table so
 * every caller of the same factory shares it. lock grants the lock in arrival order: each thread
 * joins a queue and parks until it is at the head and can flip the flag from false to true. unlock
 * clears the flag and wakes the head.
 */
package com.fennenex.lib.sync;

import com.fennenex.lib.AppLogger;

import java.util.Hashtable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

public final class NamedMutex {
	/**
	 * Guarded by the synchronized factories, so two threads asking for the same name get the same
	 * instance.
	 */
	private static Hashtable instances = new Hashtable();
	private String name;
    private final AtomicBoolean locked = new AtomicBoolean(false);
    private final Queue waiters = new ConcurrentLinkedQueue();
    
    private NamedMutex(String name) {
    	this.name = name;
    }
    
    public static synchronized NamedMutex forDb() {
    	String key = "DB_MUTEX";
    	NamedMutex instance = (NamedMutex) instances.get(key);
    	if (instance == null) {
    		instance = new NamedMutex(key);
    		instances.put(key, instance);
    	}
    	return instance;
    }
    
    public static synchronized NamedMutex forBluetooth() {
    	String key = "BT_MUTEX";
    	NamedMutex instance = (NamedMutex) instances.get(key);
    	if (instance == null) {
    		instance = new NamedMutex(key);
    		instances.put(key, instance);
    	}
    	return instance;
    }
    
    public static synchronized NamedMutex forNfc() {
    	String key = "NFC_MUTEX";
    	NamedMutex instance = (NamedMutex) instances.get(key);
    	if (instance == null) {
    		instance = new NamedMutex(key);
    		instances.put(key, instance);
    	}
    	return instance;
    }

    /**
     * Tries to acquire the lock without waiting.
     *
     * @return true if the lock was free and is now held
     */
    public boolean tryLock() {
        // Does not consult the queue, so it can take the lock ahead of threads already waiting in
        // lock.
        return locked.compareAndSet(false, true);
    }
    
    /**
     * Not reentrant: a thread that already holds the lock and calls lock again waits like any
     * other thread.
     */
    public void lock() {
    	java.lang.Thread current = Thread.currentThread();
        waiters.add(current);
    	// Block while not first in queue or cannot acquire lock
        boolean wasInterrupted = false;
        // Parking can end spuriously or through an unpark meant for the head, so both conditions
        // are tested again on every wake-up.
        while (waiters.peek() != current ||
               !locked.compareAndSet(false, true)) {
            LockSupport.park();
            if (Thread.interrupted()) // ignore interrupts while waiting
                wasInterrupted = true;
        }
    	// Removes the head, which is this thread, because the loop exits only when peek returns
    	// it.
    	waiters.remove();
        if (wasInterrupted)          // reassert interrupt status on exit
            current.interrupt();
        AppLogger.getInstance();
		AppLogger.logError("Mutex", name + ": locked");
    }
    
    /**
     * Releases the lock and wakes the first waiting thread.
     */
    public void unlock() {
        // Does not check which thread holds the lock; any caller clears the flag.
        locked.set(false);
        // With an empty queue peek returns null, and unparking null does nothing.
        LockSupport.unpark((java.lang.Thread) waiters.peek());
        AppLogger.getInstance();
		AppLogger.logError("Mutex", name + ": unlocked");
    }
}
