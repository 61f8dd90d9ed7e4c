package Protocols.HypISO;

/**
 * A keyed list of field 63 sub-fields.
 */
public class Table {
}
