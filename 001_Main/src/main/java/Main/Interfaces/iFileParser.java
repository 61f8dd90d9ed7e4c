package Main.Interfaces;

/**
 * Plug-in that imports files into tables (see FileParser).
 */
public interface iFileParser {
}
