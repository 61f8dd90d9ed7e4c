/*
 * Contract for reading, stamping and wiping revision strings kept per id.
 */
package Main.Classes.DBConnector.monitor;

public interface iChangesMonitor {
    public String getRevision(String id);

    public String revise(String id);

    public void clear();
}
