package Protocols.HypISO;

/**
 * The decoded transaction that a protocol builds from incoming data.
 */
public class Request {
}
