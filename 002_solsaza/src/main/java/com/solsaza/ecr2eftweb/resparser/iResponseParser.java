package com.solsaza.ecr2eftweb.resparser;

import com.solsaza.ecr2eftweb.fleet.TagBuffer;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

/**
 * This component is responsible for converting the incoming responses into the waited
 * {@code Ecr2EftStructure} form. Converting direction is from formatted string into
 * ``user-friendly`` mask.
 */
@Deprecated
public interface iResponseParser {

    Ecr2EftStructure parse(String response);

    TagBuffer parseTagBuffer(String response);

    /**
     * In ResponseParser this returns null for anything that is not a HoldOn or WaitOnHost message.
     */
    Ecr2EftStructure parseWait(String response);
}
