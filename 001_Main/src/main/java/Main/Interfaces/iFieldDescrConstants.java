package Main.Interfaces;

/**
 * Constants of field descriptions. No constant is used yet.
 */
public interface iFieldDescrConstants {
}
