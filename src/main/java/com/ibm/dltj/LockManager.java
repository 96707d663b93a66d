package com.ibm.dltj;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A native Java lock manager allowing several readers or a single writer. Prior to performing any operation, the
 * object must be locked for the correct operation type.
 * <p>
 * There is no upgrade from a read lock to a write lock.
 * 
 */
public class LockManager {

    /**
     * Once set, it is never cleared again, so this manager takes no new locks after lockClose.
     */
    private boolean isClosing = false;

    /**
     * Whether a WriteLock is set.
     */
    private boolean isWriteLock;

    /**
     * set of {@link Thread} objects that hold locks currently
     */
    HashSet owners = new HashSet(11);

    /**
     * A private synchronization object used to put <code>wait()</code> and <code>notify()</code> calls so that any
     * pending readers can check the locking state again and may be given CPU time.
     * 
     * @see #unlockRead()
     * @see #unlockWrite()
     * @see #releaseLock()
     */
    Object readLockObject = new Object();

    /**
     * A private synchronization object used to put <code>wait()</code> and <code>notify()</code> calls so that any
     * pending writers can check the locking state again and may be given CPU time, if we have no currently held locks.
     * 
     * @see #unlockRead()
     * @see #unlockWrite()
     * @see #releaseLock()
     */
    Object writeLockObject = new Object();

    /**
     * Trivial method to display the copyright statement
     * 
     * @return copyright text statement
     */
    static String getCopyright() {
	return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Check for owners which are no longer alive, and remove them from the owner set.
     */
    private void removeDeadOwners() {
	if (owners.size() > 0) {
	    for (Iterator it = owners.iterator(); it.hasNext();) {
		if (!((Thread) it.next()).isAlive()) {
		    it.remove();
		}
	    }
	}
    }

    /**
     * Prepare the lock for deallocation.
     * <p>
     * Once lockClose is called <code>{@link #isClosing}</code> is set in order to disallow any more locks; it then
     * waits until all current owners have released their locks or died.
     * 
     * @exception DLTException
     *                if lock prepare for closing fails
     * @see #lockWrite()
     * @see #lockRead()
     */
    public void lockClose() throws DLTException {
	for (;;) {
	    // Set before waiting, so any new lockRead or lockWrite is refused while the current owners
	    // drain.
	    isClosing = true;
	    synchronized (this) {
		if (owners.size() == 0) {
		    break;
		}
		try {
		    // Waits on this object, which the unlock methods never notify, so progress comes from
		    // the one-second timeout and from clearing dead owners.
		    wait(1000);
		} catch (InterruptedException e) {
		}
		removeDeadOwners();
	    }
	}
    }

    /**
     * Prepare the lock for working with write lock. If other readers are currently working on access we are waiting for
     * it.
     * <p>
     * Once this process is successful other methods like {@link #lockRead()} and {@link #lockWrite()} will not work
     * successfully while the write lock is locked.
     * 
     * @exception DLTException
     *                if the lock can not be set or any other exception is thrown.
     * @see #lockRead()
     * @see #unlockWrite()
     */
    public void lockWrite() throws DLTException {
	boolean failure;
	int i = 0;
	synchronized (this) {
	    if (isClosing) {
		throw new DLTException(Messages.getString("lock.closing")); //$NON-NLS-1$
	    }
	}
	for (;;) {
	    synchronized (this) {
		if (owners.size() == 0) {
		    Thread t = Thread.currentThread();
		    // add returns false only if this thread is already in the set; the failure is reported
		    // only after leaving the loop.
		    failure = !owners.add(t);
		    isWriteLock = true;
		    break;
		}
		if (i > 0) {
		    removeDeadOwners();
		}
	    }
	    synchronized (writeLockObject) {
		// the wait() call releases the writeLockObject so another
		// lockWrite() may proceed

		try {
		    // An interrupt while waiting for the write lock aborts with an exception; a reader
		    // that is interrupted just keeps waiting.
		    writeLockObject.wait(10000);
		} catch (InterruptedException e) {
		    throw new DLTException(Messages.getString("lock.get")); //$NON-NLS-1$
		}
		i++;
	    }
	}
	if (failure) {
	    throw new DLTException(Messages.getString("lock.lock")); //$NON-NLS-1$
	}
    }

    /**
     * Prepare the lock for working with read lock. If another writer is currently working on access we are waiting for
     * it.
     * <p>
     * Once this process is successful other methods like {@link #lockWrite()} will not work successfully while a thread
     * has a (native Java) read lock. If another reader thread tries to put a lock, it is welcome.
     * 
     * @exception DLTException
     *                if the lock can not be set or any other exception is thrown.
     * @see #lockWrite()
     * @see #unlockRead()
     */
    public void lockRead() throws DLTException {
	boolean failure;
	int i = 0;
	synchronized (this) {
	    if (isClosing) {
		throw new DLTException(Messages.getString("lock.closing")); //$NON-NLS-1$
	    }
	}
	for (;;) {
	    synchronized (this) {
		// A reader may join while only readers hold the lock; while a writer holds it, this thread
		// waits.
		if (owners.size() == 0 || !isWriteLock) {
		    Thread t = Thread.currentThread();
		    failure = !owners.add(t);
		    isWriteLock = false;
		    // Wakes one more waiting reader, so a group of readers can get in one after another.
		    synchronized (readLockObject) {
			readLockObject.notify();
		    }

		    break;
		}
		// Dead owners are cleared only after at least one wait, so a live holder gets a chance to
		// release first.
		if (i > 0) {
		    removeDeadOwners();
		}
	    }

	    synchronized (readLockObject) {
		try {
		    // The timed wait rechecks the lock every ten seconds even when a notify is missed, for
		    // example when an owner thread died without unlocking.
		    readLockObject.wait(10000);
		} catch (InterruptedException e) {
		}
		i++;
	    }
	}
	if (failure) {
	    throw new DLTException(Messages.getString("lock.lock")); //$NON-NLS-1$
	}
    }

    /**
     * Unlock a read lock, if a search for a word is finished.
     * 
     * @exception DLTException
     * @see #lockRead()
     */
    synchronized public void unlockRead() throws DLTException {
	boolean failure;
	// A read unlock is refused while a write lock is held, whichever thread calls it.
	if (isWriteLock) {
	    throw new DLTException(Messages.getString("lock.read")); //$NON-NLS-1$
	}
	failure = !owners.remove(Thread.currentThread());
	// When the last owner leaves, one waiting writer and one waiting reader are both woken;
	// whichever enters the synchronized block first wins.
	if (owners.size() == 0) {
	    isWriteLock = false;
	    synchronized (writeLockObject) {
		writeLockObject.notify();
	    }
	    synchronized (readLockObject) {
		readLockObject.notify();
	    }
	} else {
	    if (!isWriteLock) {
		synchronized (readLockObject) {
		    readLockObject.notify();
		}
	    }
	}
	if (failure) {
	    throw new DLTException(Messages.getString("lock.unlock")); //$NON-NLS-1$
	}
    }

    /**
     * Unlock a write lock, if a write of a word is finished.
     * 
     * @exception DLTException
     * @see #lockWrite()
     */
    synchronized public void unlockWrite() throws DLTException {
	boolean failure;
	if (!isWriteLock) {
	    throw new DLTException(Messages.getString("lock.write")); //$NON-NLS-1$
	}
	failure = !owners.remove(Thread.currentThread());
	if (owners.size() == 0) {
	    isWriteLock = false;
	    synchronized (writeLockObject) {
		writeLockObject.notify();
	    }
	    synchronized (readLockObject) {
		readLockObject.notify();
	    }
	} else {
	    if (!isWriteLock) {
		synchronized (readLockObject) {
		    readLockObject.notify();
		}
	    }
	}
	if (failure) {
	    throw new DLTException(Messages.getString("lock.unlock")); //$NON-NLS-1$
	}
    }

    /**
     * Release a lock.
     * 
     * @exception DLTException
     * @see #unlockRead()
     * @see #unlockWrite()
     */
    synchronized public void releaseLock() throws DLTException {
	boolean failure;
	// Unlike unlockRead and unlockWrite, this method does not check which kind of lock is held.
	failure = !owners.remove(Thread.currentThread());
	if (owners.size() == 0) {
	    isWriteLock = false;
	    synchronized (writeLockObject) {
		writeLockObject.notify();
	    }
	    synchronized (readLockObject) {
		readLockObject.notify();
	    }
	} else {
	    if (!isWriteLock) {
		synchronized (readLockObject) {
		    readLockObject.notify();
		}
	    }
	}
	if (failure) {
	    throw new DLTException(Messages.getString("lock.unlock")); //$NON-NLS-1$
	}
    }

    /**
     * is the {@link Thread#currentThread()} owner of the lock.
     * 
     * @return whether we are the owner
     */
    synchronized public boolean isOwner() {
	return owners.contains(Thread.currentThread());
    }

    /**
     * check, whether this instance is closing
     * 
     * @return if this instance is closing
     */
    synchronized public boolean isClosing() {
	return this.isClosing;
    }

}
