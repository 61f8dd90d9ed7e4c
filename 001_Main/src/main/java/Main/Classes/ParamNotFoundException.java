package Main.Classes;

/**
 * Thrown when a plug-in has no parameter of the requested name.
 */
public class ParamNotFoundException extends Exception {

	static final long serialVersionUID = 1L;

	public ParamNotFoundException(String str) {
		super(str);
	}
}
