package Main.Classes.Util;

/**
 * This class implements functionality of communication platform independent messages. The basic idea of implementation is to specify all possible fields of
 * the message and define their transformation into the binary format.<br>
 * Structure can be parsed from the binary message or built for transfer to other platforms.
 */
public abstract class FieldDefinedMessage {

	/**
	 * Parsed message structure
	 */
	private FieldDefinition[] currentFieldTable = null;
	/**
	 * Holds one value per field, at the same index as currentFieldTable.
	 */
	private Object[] currentFieldValues = null;

	/**
	 * This function needs to be overridden by concrete implementation of higher family of classes. It parses binary message to the array of fields
	 * 
	 * 
	 * @param message - Binary representation of message
	 * @return - Fields definitions, with field types and names, so the transfer system can transform or pick up values from this fields
	 */
	protected abstract FieldDefinition[] getFiledDefinitionTable(byte[] message) throws FieldDefinitionException;

	/**
	 * Parses message to the structure table in the constructor.
	 * 
	 * @param message binary representation of message
	 */
	public FieldDefinedMessage(byte[] message) throws FieldDefinitionException {
		// Runs the overridable getFiledDefinitionTable before subclass field initializers. The
		// override must not rely on subclass instance fields.
		parseMessage(message);
	}

	/**
	 * Builds a message in which each value starts at its field's default. The table is kept by
	 * reference.
	 */
	protected FieldDefinedMessage(FieldDefinition[] currentStartingTable) {
		currentFieldValues = new Object[currentStartingTable.length];
		currentFieldTable = currentStartingTable;
		for (int i = 0; i < currentFieldValues.length; i++) {
			currentFieldValues[i] = currentFieldTable[i].getDefault();
		}
	}

	/**
	 * Extracts message to the binary representation. First all fields are transformed to the set of byte arrays, then they are copies to some resulting array
	 * 
	 * @return Binary representation of the defined-fields message structure
	 * @throws FieldDefinitionException
	 */
	public byte[] getMessage() throws FieldDefinitionException {
		byte[] message = null;
		// Two passes: first each field's bytes are built to learn the total size, then they are
		// copied into one array in table order.
		byte[][] messageArray = new byte[currentFieldTable.length][];
		int totalSize = 0;
		for (int i = 0; i < currentFieldTable.length; i++) {
			messageArray[i] = currentFieldTable[i].getBytes(currentFieldValues[i]);
			totalSize += messageArray[i].length;
		}
		message = new byte[totalSize];
		int currentOffset = 0;
		for (int i = 0; i < messageArray.length; i++) {
			System.arraycopy(messageArray[i], 0, message, currentOffset, messageArray[i].length);
			currentOffset += messageArray[i].length;
		}
		return message;
	}

	/**
	 * Parses binary image into the array of fields and obtain each fields value one by one.
	 * 
	 * @param message Binary message
	 * @throws FieldDefinitionException
	 */
	protected void parseMessage(byte[] message) throws FieldDefinitionException {
		currentFieldTable = getFiledDefinitionTable(message);
		currentFieldValues = new Object[currentFieldTable.length];
		int currentOffset = 0;
		for (int i = 0; i < currentFieldTable.length; i++) {
			// Each field is parsed from where the previous one ended, starting at offset 0, so
			// table order must match byte order.
			FieldReturn returnedValue = currentFieldTable[i].parseField(message, currentOffset);
			currentFieldValues[i] = returnedValue.getFieldValue();
			currentOffset = returnedValue.getNextOffset();
		}
	}

	/**
	 * Sets one of the message's fields with an new value
	 * 
	 * @param fieldIndex index of the field in the table of fields
	 * @param value new value that need to be set with specified field
	 */
	protected void setField(int fieldIndex, Object value) {
		// There is no type check. An index outside the table throws
		// ArrayIndexOutOfBoundsException.
		currentFieldValues[fieldIndex] = value;
	}

	/**
	 * Returns current value for the specified field
	 * 
	 * @param fieldIndex index of field that required to get value for
	 * @return current value set for the field
	 */
	protected Object getField(int fieldIndex) {
		return currentFieldValues[fieldIndex];
	}
}
