package Main.Classes.Network;

/**
 * Constants of the host link. No constant is used yet.
 */
public interface iNetworkControllerConst {
}
