/*
 * Maps a protocol version string to a new parser for that version, building a fresh instance on
 * each call.
 */
package com.solsaza.eft.protocol.response.parsers;

import com.solsaza.eft.protocol.EftResponseParser;

public class EftResponseParsers {
    public static EftResponseParser getParser(String eftVersion)
    {
        switch (eftVersion)
        {
            case "1.20": return new EftResponseParserImplVersion20();
            case "3.0":  return new EftResponseParserImplVersion30();
            case "6.0":  return new EftResponseParserImplVersion60();
            // Matching is exact, so "1.2" or "6" land here; a null version throws
            // NullPointerException from the switch instead.
            default:     throw new RuntimeException("Version of protocol unsuported");
        }
    }

}
