/*
 * Turns an EftStructure of field values into an EftRequest for one protocol version.
 */
package com.solsaza.eft.protocol;

import com.solsaza.eft.protocol.structures.EftStructure;

public interface EftRequestBuilder {

	EftRequest build(EftStructure eftStruct);
}
