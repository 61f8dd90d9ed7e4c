package Protocols.ConnectivityTestResponder;

/**
 * Marks the parties of the connectivity test; each declares its own constants.
 */
public interface iCommonConsts {
}
