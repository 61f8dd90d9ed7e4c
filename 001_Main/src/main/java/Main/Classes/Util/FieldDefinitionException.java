package Main.Classes.Util;

/**
 * Thrown when a field cannot be built or parsed.
 */
public class FieldDefinitionException extends Exception {

	static final long serialVersionUID = 1L;
}
