/*
 * Contract for checking an Ecr2EftStructure, which signals the first problem by throwing
 * IncorrectFormatException.
 */
package com.solsaza.ecr2eftweb.validator;

import com.solsaza.ecr2eftweb.exceptions.IncorrectFormatException;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public interface iValidator {

	public void validate(Ecr2EftStructure str) throws IncorrectFormatException;

}
