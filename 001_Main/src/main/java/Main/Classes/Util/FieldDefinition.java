package Main.Classes.Util;

/**
 * One field of a field defined message.
 */
public interface FieldDefinition {

	public byte[] getBytes(Object value) throws FieldDefinitionException;

	public FieldReturn parseField(byte[] message, int currentOffset) throws FieldDefinitionException;

	public Object getDefault();
}
