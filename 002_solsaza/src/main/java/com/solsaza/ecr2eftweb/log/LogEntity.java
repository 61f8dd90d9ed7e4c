/*
 * Tags log lines with a transaction number that is taken from a process-wide counter when each
 * instance is created.
 */
package com.solsaza.ecr2eftweb.log;

public class LogEntity {

    private long nubmerTrxn = generateTrxnNumber();

    private String trxnName;

    public LogEntity() {
    }

    public LogEntity(String trxnName) {
        this.trxnName = trxnName;
    }

    /**
     * For example, the third instance created formats "done" as "Trxn 3: done".
     */
    public String toString(String message) {
        return String.format("Trxn %d: %s", nubmerTrxn, message);
    }

    static long NUMBER = 1;

    /**
     * Synchronized so that instances created at the same time still receive distinct numbers; the
     * counter starts at 1.
     */
    private static synchronized long generateTrxnNumber() {
        return NUMBER++;
    }

    public String getTrxnName() {
		return trxnName;
	}
}
