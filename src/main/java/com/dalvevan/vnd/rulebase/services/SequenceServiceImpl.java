package com.dalvevan.vnd.rulebase.services;

import com.google.inject.Inject;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.NameSequence;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vnd.entity.facility.NameSequenceFacadeLocal;

import java.util.HashSet;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.annotation.Resource;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

import org.apache.log4j.Logger;

/**
 * Service for handling sequences of designators.
 */
@Stateless
public class SequenceServiceImpl implements SequenceService {

	private static final Logger log = Logger.getLogger(SequenceServiceImpl.class);

	/** Interface to NameSequence database calls */
	@EJB
	@Inject
	private NameSequenceFacadeLocal nameSequenceFacade;

	/** Registry of the current transaction, used to release locks after completion */
	@Resource
	private TransactionSynchronizationRegistry txRegistry;
    
	/** 
	 * Set of lock ids currently held, so that only one process at a time
	 * creates a sequence for a given container and scope.
	 */
	private static HashSet<String> locks = new HashSet<String>();


	//
	// Settings
	//

	/** Pad character for designator sequence numbers */
	private Character padCharacter = '0';

	/** Number of characters for designator sequence numbers */
	private int numChars = 3;

	/** True to generate uppercase designators */
	boolean uppercase = false;

	/**
	 * Constructor
	 */
	public SequenceServiceImpl() {
	}

	/** {@inheritDoc} */
	@Override
	public void setPadCharacter(Character padCharacter) {
		// These settings are applied only when a sequence is created. A sequence that already
		// exists is returned unchanged.
		this.padCharacter = padCharacter;
	}

	/** {@inheritDoc} */
	@Override
	public void setNumChars(int numChars) {
		this.numChars = numChars;
	}

	/** {@inheritDoc} */
	@Override
	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}

	/** {@inheritDoc} */
	@Override
	public NameSequence findOrCreateSequence(Object parent, String scope, NameSequence.SequenceType type) {
		// A VfdContainer is used directly and an elevation maps to its plan. Any other parent
		// leaves container null, which is still used for lookup and locking.
		VfdContainer container = null;
        
		if (parent instanceof VfdContainer) {
			container = (VfdContainer)parent;
		} else if (parent instanceof Elevation) {   // use the plan the elevation belongs to
			container = ((Elevation)parent).getPlan();
		}

		NameSequence nameSequence = null;

		// A first lookup without the lock keeps the common case cheap. The second lookup under the
		// lock stops two callers from both creating a sequence.
		nameSequence = nameSequenceFacade.findByContainerAndScope(container, scope, true);

		if (nameSequence != null) {
			// already have one
			return nameSequence;
		} else {
			String lockId = lock(container, scope);
			try {
				// try again with lock
				nameSequence = nameSequenceFacade.findByContainerAndScope(container, scope, true);
				
				// still not existing, create a new one
				if (nameSequence == null) {
					nameSequence = nameSequenceFacade.create().with(type, padCharacter, numChars, uppercase, scope);
					nameSequence.setContainer(container);
				}
			} finally {
				// Released once the transaction completes, including on rollback, so a failed
				// create does not leave the key blocked.
				unlockAfterCompletion(lockId);
			}
		}
		return nameSequence;

	}

	private void unlockAfterCompletion(final String lockId) {
		try {
			if (txRegistry != null && txRegistry.getTransactionKey() != null) {
				txRegistry.registerInterposedSynchronization(new Synchronization() {
					public void beforeCompletion() {
					}
					public void afterCompletion(int status) {
						unlock(lockId);
					}
				});
				return;
			}
		} catch (IllegalStateException e) {
			log.error("Could not defer release of lock for " + lockId);
		}
		unlock(lockId);
	}

	/**
	 * Locks a unique lock based on container and scope parameters
	 * so that only one process can generate designators for a given
	 * container and scope at a time
	 * @param container Container to lock for
	 * @param scope Scope to lock for
	 * @return a unique lockId for the lock, or null if interrupted while waiting
	 */
	private static String lock(VfdContainer container, String scope) {
		// The loop rechecks the set after every wake or 50-second timeout. Only removal of the id
		// lets a waiter proceed; a timeout alone does not.
		final String lockId = getLockId(container, scope);
		synchronized (locks) {
			while (locks.contains(lockId)) {
				try {
					locks.wait(50000);
				} catch (InterruptedException e) {
					log.error("Could not obtain lock for "+lockId);
					return null;
				}
			}
			locks.add(lockId);
			return lockId;
		}
	}

	/**
	 * Unlocks a unique lock based on container and scope parameters
	 * so that other queued processes can generate the next designators for 
	 * a given container and scope.
	 * @param lockId LockId of unique lock to release
	 */
	private static void unlock(String lockId) {
		synchronized (locks) {
			locks.remove(lockId);
			// notifyAll is needed because waiters for different ids share one monitor. Each waiter
			// rechecks its own id.
			locks.notifyAll();
		}
	}

	/**
	 * Generates a unique lock based on container and scope parameters
	 * @param container Container to lock for
	 * @param scope Scope to lock for
	 * @return a unique lockId for the lock
	 */
	private static String getLockId(VfdContainer container, String scope) {
		// The key is scope, a colon, then container id, e.g. "rack:42". A null scope becomes
		// "null", and a null container leaves the id empty, e.g. "rack:".
		String key = (scope == null) ? "null" : scope ;
        key += ":";
        if (container != null) {
        	key += container.getId().toString();
		}
		return key;
	}

}
