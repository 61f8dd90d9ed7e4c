package com.solsaza.ecr2eftweb.reqbuilder;

import com.solsaza.ecr2eftweb.exceptions.IncorrectFormatException;
import com.solsaza.ecr2eftweb.fleet.TagBuffer;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

/**
 * This component is responsible for converting {@code Ecr2EftStructure} requests into
 * their wire form. Converting direction is from ``user-friendly``
 * mask into fully formatted string.
 */
public interface iRequestBuilder {

    /**
     * Converts given {@code Ecr2EftStructure} into ``user-ready`` string.
     * @param structure user friendly structure form
     * @return string representation of RQ, ready to be sent to pinpad
     */
    String build(final Ecr2EftStructure structure) throws IncorrectFormatException;

    /**
     * Converts given {@code TagBuffer} to ``user-ready`` string.
     * @param buffer to be converted
     * @return string representation of buffer
     */
    String build(final TagBuffer buffer);
}
