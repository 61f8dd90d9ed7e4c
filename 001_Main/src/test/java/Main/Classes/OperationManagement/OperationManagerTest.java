/*
 * Drives the OperationManager singleton through one user's (4711) life cycle. addOperation hands
 * back the same status with an id set, and that id finds it again. abortThread reaches the
 * OperationThread put under that id, and removing the user's operations leaves null, not an empty
 * list.
 */
package Main.Classes.OperationManagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * Per-user registry of long operations: register, find, abort, remove.
 */
class OperationManagerTest {

	@Test
	void registerFindAbortRemove() {
		OperationManager om = OperationManager.getInstance();
		OperationStatus st = new OperationSimpleStatus() {
		};
		assertSame(st, om.addOperation(4711, st));
		Long id = st.getOperationId();
		assertNotNull(id);
		assertSame(st, om.getOperationStatus(4711, id));
		assertEquals(1, om.getAllOperationsForUser(4711).size());

		AtomicBoolean aborted = new AtomicBoolean();
		// putThread keys the thread by operation id alone, while abortThread is given the user as
		// well.
		om.putThread(id, new OperationThread(st) {
			@Override
			public void abort() {
				aborted.set(true);
			}
		});
		om.abortThread(4711, id);
		assertTrue(aborted.get());

		om.removeAllUserOperationStatus(4711);
		assertNull(om.getAllOperationsForUser(4711));
	}
}
