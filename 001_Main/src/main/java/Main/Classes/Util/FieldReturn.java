package Main.Classes.Util;

/**
 * Value of a parsed field and the offset just past it.
 */
public class FieldReturn {

	private final Object fieldValue;
	private final int nextOffset;

	public FieldReturn(Object fieldValue, int nextOffset) {
		this.fieldValue = fieldValue;
		this.nextOffset = nextOffset;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public int getNextOffset() {
		return nextOffset;
	}
}
