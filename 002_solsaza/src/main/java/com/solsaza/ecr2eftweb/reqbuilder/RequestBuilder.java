package com.solsaza.ecr2eftweb.reqbuilder;

import com.solsaza.ecr2eftweb.exceptions.IncorrectFormatException;
import com.solsaza.ecr2eftweb.fleet.TagBuffer;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;
import com.solsaza.ecr2eftweb.structures.FieldStructure;
import com.solsaza.ecr2eftweb.structures.FieldType;

import java.util.Locale;

import org.springframework.stereotype.Component;

/**
 * This component is responsible for converting {@code Ecr2EftStructure} requests into
 * their wire form. Converting direction is from ``user-friendly``
 * mask into fully formatted string.
 */
@Component
@SuppressWarnings("squid:S1126")
public class RequestBuilder implements iRequestBuilder {

    /**
     * The four-digit prefix 0007 is the length of "|800|00", which is seven characters.
     */
    private static final String CONNECTION_REQUEST = "0007|800|00";

    /**
     * Creates a formatted string from the structure's fields: every field is prefixed with ``|``
     * and the whole message is prefixed with its length as four digits.
     *
     * @param structure user friendly structure form
     * @return fully-formatted rq
     */
    @Override
    public String build(final Ecr2EftStructure structure) throws IncorrectFormatException {
        final StringBuilder builder = new StringBuilder();

        // Connection requests skip the field loop and the msgType check below, and always return
        // the fixed string.
        if (structure.getMsgType().equals("800") && structure.getMsgCode().equals("00"))
        // if CONNECTION request
        {
            return CONNECTION_REQUEST;
        }

        if (structure.getFields().get("msgType").endsWith("10"))
        // message types ending in "10" are rejected as requests
        {
            throw new IncorrectFormatException();
        }

        for (final FieldStructure fs : structure.getDescribeStructure()) {
            String value = structure.getFields().get(fs.getName());

            // msgOptions-dependent fields without a value leave no separator. Other null fields
            // keep their position as an empty value between separators.
            final boolean isMsgOpt = fs.getIsMandatory().equals(FieldType.MSGOPT);
            if (value == null && isMsgOpt)
            // msgOptions-dependent fields without a value are omitted entirely
            {
                continue;
            }

            if (value == null)
            // because value can be equal to null
            {
                value = "";
            }

            builder.append("|").append(value);
        }

        // The length excludes the prefix itself, so "|200|00" gives "0007|200|00". Lengths above
        // 9999 produce a prefix longer than four digits.
        final String l = String.format(Locale.getDefault(), "%04d", builder.length());
        builder.insert(0, l);

        return builder.toString();
    }

    /**
     * This method <b>not validates</b> fields' parameters; the buffer encodes itself.
     *
     * @param buffer to be converted
     * @return {@code String} representation of buffer
     */
    @Override
    public String build(final TagBuffer buffer) {
        final String retVal = buffer.encodeTagBuffer();
        return retVal;
    }

}
