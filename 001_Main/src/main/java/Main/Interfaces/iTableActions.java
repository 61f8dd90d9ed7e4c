package Main.Interfaces;

/**
 * Action bound to a table (see TableDescr).
 */
public interface iTableActions {
}
