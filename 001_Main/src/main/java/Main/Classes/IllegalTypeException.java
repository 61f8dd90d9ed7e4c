package Main.Classes;

/**
 * Thrown when a plug-in parameter is read as a type it does not have.
 */
public class IllegalTypeException extends Exception {

	static final long serialVersionUID = 1L;

	public IllegalTypeException(String str) {
		super(str);
	}
}
