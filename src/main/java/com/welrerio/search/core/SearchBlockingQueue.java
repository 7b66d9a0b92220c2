/*
 * Declares a queue that can be cleared, committed, polled and checked for emptiness;
 * LargeDataItemManager backs it with SQLite.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.OperationFailedException;

public interface SearchBlockingQueue<T> {

	void clear() throws OperationFailedException;
	
	void commit() throws OperationFailedException;

	T poll() throws InterruptedException, OperationFailedException;

	boolean isEmpty() throws OperationFailedException;
	
}
