/*
 * Converts one fixed-width string field to and from bytes. getBytes writes exactly width bytes,
 * and parseField reads width bytes after skipping offsetFromPrevious and returns the offset where
 * the next field starts.
 */
package Main.Classes.Util;

/**
 * строковое поле фиксированной ширины
 */
public class FixedWidthStringFieldDefinition implements FieldDefinition {

    private int width = 0;
    private int offsetFromPrevious = 0;
    private byte fillCharacter = (byte) 0;
    private String defaultValue = "";

    /** Creates a new instance of FixedWidthStringFieldDefinition
     */
    public FixedWidthStringFieldDefinition( int width, String defaultValue, byte fillCharacter, int offsetFromPrevious ) {
        this.width = width;
        this.offsetFromPrevious = offsetFromPrevious;
        this.fillCharacter = fillCharacter;
        this.defaultValue = defaultValue;
    }//--- end FixedWidthStringFieldDefinition() -----------------------------------------------------

    /**
     * Each char is cast to a byte, keeping only its low 8 bits. Shorter values are padded with
     * fillCharacter and longer ones are cut at width: width 5, fill space and "AB" give A, B and
     * three spaces, while null gives all fill bytes.
     */
    public byte[] getBytes( Object value ) throws FieldDefinitionException {

        byte[] returnValue = new byte[width];
        String valueString = "";

        if ( value != null )
            valueString = value.toString();

        int valueStringLen = valueString.length();
        for ( int i = 0; i < returnValue.length; i++ ) {
            if ( i >= valueStringLen )
                returnValue[i] = fillCharacter;
            else
                returnValue[i] = (byte) valueString.charAt( i );
        }
        return returnValue;

    }//--- end byte[] getBytes() --------------------------------------------------------------------

    public FieldReturn parseField( byte[] message, int currentOffset ) throws FieldDefinitionException {

        String value = new String();

        // With offset 10, offsetFromPrevious 2 and width 4, bytes 12 to 15 are read and 16 is
        // returned. Fill bytes stay in the value, and a message shorter than that range throws
        // ArrayIndexOutOfBoundsException.
        currentOffset += offsetFromPrevious;

        for ( int i = currentOffset; i < currentOffset + width; i++ ) {
            value += (char) message[i];
        }
        currentOffset += width;

        return new FieldReturn( value, currentOffset );

    }//--- end FieldReturn parseField() --------------------------------------------------------------

    public Object getDefault() {
        return defaultValue;
    }
}
