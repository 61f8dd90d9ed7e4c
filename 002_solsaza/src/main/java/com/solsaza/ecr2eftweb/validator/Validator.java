/*
 * Checks a structure's values against its field descriptions and builds its four-character
 * msgOptions value. validate first calls checkOptBytes. For each option byte 1 to 4, that method
 * gathers the option values of filled fields and of empty fields, rejects conflicts, and keeps one
 * digit per byte. validate then checks each described field for presence, length, character format
 * and, for amount, decimal form. It writes msgOptions back only when the layout includes that
 * field. The first problem found throws IncorrectFormatException.
 */
package com.solsaza.ecr2eftweb.validator;

import com.solsaza.ecr2eftweb.exceptions.IncorrectFormatException;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;
import com.solsaza.ecr2eftweb.structures.FieldFormatType;
import com.solsaza.ecr2eftweb.structures.FieldStructure;
import com.solsaza.ecr2eftweb.structures.FieldType;
import com.solsaza.ecr2eftweb.structures.iTrxnConsants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Validator implements iValidator, iTrxnConsants {

	private static Logger log = LoggerFactory.getLogger(Validator.class);

	@Override
	public void validate(Ecr2EftStructure str) throws IncorrectFormatException {
		boolean isMsgOptSet = false;
		// Computed before the field loop, so an option conflict is reported ahead of any field
		// error.
		String msgOptions = checkOptBytes(str);

		for (FieldStructure fs : str.getDescribeStructure()) {

			if (fs.getName().equals("msgOptions")) {
				isMsgOptSet = true;
			}

			// sessionId is not checked, and msgOptions is skipped because it is overwritten at the
			// end.
			if (fs.getName().equals("sessionId") || fs.getName().equals("msgOptions")) {
				continue;
			}

			String value = str.getFields().get(fs.getName());
			// An empty optional field passes without length or format checks.
			if (isFilled(value) == false) {
				if (fs.getIsMandatory() == FieldType.MANDATORY) {
					log.error(fs.getName() + " is empty");
					throw new IncorrectFormatException(fs.getName() + " should be set.");
				}
			} else if (isSetTrueLength(value, fs.getMinLength(), fs.getMaxLength()) == false
					|| checkFormatField(value, fs.getFieldType()) == false) {
				// Thrown when either the inclusive length bounds or the character format fail.
				log.error(fs.getName() + " value has incorrect name");
				throw new IncorrectFormatException(fs.getName() + " length must be "
						+ fs.getMinLength() + ".." + fs.getMaxLength() + fs.getFieldType().getStrType());
			} else if (fs.getName().equals("amount")) {
				// additional check for amount
				if (value.matches("\\d+[.]{1}\\d\\d") == false) {
					// String.matches must cover the whole value: "12.50" passes, while "12.5",
					// "12" and "1,00" fail.
					log.error(fs.getName() + " has incorrect amount format");
					throw new IncorrectFormatException(
							"Amount must be contains dot(ASCII46) and two symbols after dot");
				}
			}
		}

		// set msgOptions
		if (isMsgOptSet) {
			// Any value the caller put in msgOptions is replaced.
			str.getFields().put("msgOptions", msgOptions);
		}
	}

	/**
	 * Returns one digit per byte, with "0" for a byte where no tagged field is filled. Example:
	 * byte 1 gives {1}, byte 3 gives {4} and the others are empty, so the result is "1040".
	 */
	private String checkOptBytes(Ecr2EftStructure str) throws IncorrectFormatException {

		// An empty array means no option value has been seen yet.
		Integer[] b1set = new Integer[0];
		Integer[] b1notset = new Integer[0];

		Integer[] b2set = new Integer[0];
		Integer[] b2notset = new Integer[0];

		Integer[] b3set = new Integer[0];
		Integer[] b3notset = new Integer[0];

		Integer[] b4set = new Integer[0];
		Integer[] b4notset = new Integer[0];

		for (FieldStructure fs : str.getDescribeStructure()) {

			String value = str.getFields().get(fs.getName());

			// Only fields tagged for option byte 1 count here.
			if (fs.getMsgOptNumByte() != 1) {
				continue;
			}

			if (isFilled(value)) {
				b1set = union(b1set, fs.getMsgOptValue());
			} else {
				b1notset = union(b1notset, fs.getMsgOptValue());
			}
		}

		if (b1set.length > 0) {
			// Byte one differs from the others. A single filled value with no empty fields is
			// accepted as it is. Otherwise the remainder must be one value, or two values with one
			// of them 1 or 2.
			if ((b1set.length == 1 && b1notset.length == 0) == false) {
				// Example: filled fields give {1,3} and empty fields give {3}. They share 3, so
				// this throws.
				if (intersect(b1set, b1notset).length != 0) {
					log.error("Format conflict in first byte of MSG_OPT");
					throw new IncorrectFormatException("Conflicts for msgOpt in first byte.");
				} else {
					b1set = except(b1set, b1notset);
					if (b1set.length == 0) {
						log.error("Format conflict in first byte of MSG_OPT");
						throw new IncorrectFormatException("Conflicts for msgOpt in first byte.");
					} else if (b1set.length == 2 && (b1set[0] == 1 || b1set[0] == 2 || b1set[1] == 1 || b1set[1] == 2)) {
						// Example: filled {1,4} and empty {} collapse to {1}. Both positions are
						// tested because the HashSet result has no fixed order.
						b1set = new Integer[] { 1 };
					} else if (b1set.length > 1) {
						log.error("Format conflict in first byte of MSG_OPT");
						throw new IncorrectFormatException("Conflicts for msgOpt in first byte.");
					}
				}
			}
		}

		for (FieldStructure fs : str.getDescribeStructure()) {

			String value = str.getField(fs.getName());

			if (fs.getMsgOptNumByte() != 2) {
				continue;
			}

			if (isFilled(value)) {
				b2set = union(b2set, fs.getMsgOptValue());
			} else {
				b2notset = union(b2notset, fs.getMsgOptValue());
			}
		}

		// Bytes 2 to 4 are stricter than byte 1: exactly one value must remain. So two filled
		// fields with different values, such as {2,5}, always throw. Filled {2} with empty {5}
		// gives digit 2.
		if (b2set.length > 0) {
			if (intersect(b2set, b2notset).length != 0) {
				log.error("Format conflict in second byte of MSG_OPT");
				throw new IncorrectFormatException("Conflicts for msgOpt in second byte.");
			} else {
				b2set = except(b2set, b2notset);
				if (b2set.length == 0 || b2set.length > 1) {
					log.error("Format conflict in second byte of MSG_OPT");
					throw new IncorrectFormatException("Conflicts for msgOpt in second byte.");
				}
			}
		}

		for (FieldStructure fs : str.getDescribeStructure()) {

			String value = str.getFields().get(fs.getName());

			if (fs.getMsgOptNumByte() != 3) {
				continue;
			}

			if (isFilled(value)) {
				b3set = union(b3set, fs.getMsgOptValue());
			} else {
				b3notset = union(b3notset, fs.getMsgOptValue());
			}
		}

		if (b3set.length > 0) {
			if (intersect(b3set, b3notset).length != 0) {
				log.error("Format conflict in third byte of MSG_OPT");
				throw new IncorrectFormatException("Conflicts for msgOpt in third byte.");
			} else {
				b3set = except(b3set, b3notset);
				if (b3set.length == 0 || b3set.length > 1) {
					log.error("Format conflict in third byte of MSG_OPT");
					throw new IncorrectFormatException("Conflicts for msgOpt in third byte.");
				}
			}
		}

		for (FieldStructure fs : str.getDescribeStructure()) {

			String value = str.getFields().get(fs.getName());

			if (fs.getMsgOptNumByte() != 4) {
				continue;
			}

			if (isFilled(value)) {
				b4set = union(b4set, fs.getMsgOptValue());
			} else {
				b4notset = union(b4notset, fs.getMsgOptValue());
			}
		}

		if (b4set.length > 0) {
			if (intersect(b4set, b4notset).length != 0) {
				log.error("Format conflict in fourth byte of MSG_OPT");
				throw new IncorrectFormatException("Conflicts for msgOpt in fourth byte.");
			} else {
				b4set = except(b4set, b4notset);
				if (b4set.length == 0 || b4set.length > 1) {
					log.error("Format conflict in fourth byte of MSG_OPT");
					throw new IncorrectFormatException("Conflicts for msgOpt in fourth byte.");
				}
			}

		}

		// bind values
		return new StringBuilder().append(b1set.length == 0 ? "0" : b1set[0]).append(b2set.length == 0 ? "0" : b2set[0])
				.append(b3set.length == 0 ? "0" : b3set[0]).append(b4set.length == 0 ? "0" : b4set[0]).toString();
	}

	/**
	 * Only types n, a and an are checked; every other type passes.
	 */
	private boolean checkFormatField(String field, FieldFormatType fft) {

		switch (fft) {
		case n:
			return isNumeric(field);
		case a:
			return isAlphabetic(field);
		case an:
			return isAlphabeticNumeric(field);
		default:
			return true;
		}
	}

	/**
	 * Allows an optional sign, digits, an optional dot and at least one trailing digit: "-12.5"
	 * and ".5" pass, "12." fails.
	 */
	private boolean isNumeric(String field) {
		if (field != null) {
			return (field != null && field.matches("[-+]?\\d*\\.?\\d+"));

		} else {
			return false;
		}
	}

	private boolean isAlphabetic(String field) {
		if (field != null) {
			// Java reads the nested brackets as one character class, so any non-empty run of
			// letters, whitespace, '.', '+' or '*' matches. "Cape Town" passes and "O'Neil" fails.
			return (field != null && field.matches("[[a-zA-Z]+\\s*[a-zA-Z]+[.]*]+"));

		} else {
			return false;
		}
	}

	private boolean isAlphabeticNumeric(String field) {
		if (field != null) {
			// Any non-empty text passes, including punctuation.
			return field.isEmpty() == false;

		} else {
			return false;
		}
	}

	/**
	 * Both null and "" count as not filled.
	 */
	private boolean isFilled(String field) {
		if (field != null && field.isEmpty() == false) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isSetTrueLength(String field, int minLegth, int maxLength) {
		// Both bounds are inclusive: with min 2 and max 4, "ab" and "abcd" pass and "a" fails.
		if (field != null && field.length() >= minLegth && field.length() <= maxLength) {
			return true;
		} else
			return false;

	}

	private Integer checkFirstByte(Integer curentValueByte, Integer valueMsgOptField) {
		if (curentValueByte.equals(0)) {
			return valueMsgOptField;
		} else {
			return null;
		}
	}

	/**
	 * Set difference: duplicates collapse and the result order is not fixed.
	 */
	private Integer[] except(Integer[] array1, Integer[] array2) {
		Set<Integer> s1 = new HashSet<>(Arrays.asList(array1));
		Set<Integer> s2 = new HashSet<>(Arrays.asList(array2));
		s1.removeAll(s2);
		return s1.toArray(new Integer[s1.size()]);
	}

	/**
	 * Set intersection: values in both arrays, without duplicates.
	 */
	private Integer[] intersect(Integer[] array1, Integer[] array2) {
		Set<Integer> s1 = new HashSet<>(Arrays.asList(array1));
		Set<Integer> s2 = new HashSet<>(Arrays.asList(array2));
		s1.retainAll(s2);
		return s1.toArray(new Integer[s1.size()]);
	}

	/**
	 * Set union: values from either array, without duplicates.
	 */
	private Integer[] union(Integer[] array1, Integer[] array2) {
		Set<Integer> s1 = new HashSet<>(Arrays.asList(array1));
		Set<Integer> s2 = new HashSet<>(Arrays.asList(array2));
		s1.addAll(s2);
		return s1.toArray(new Integer[s1.size()]);
	}

	private List<Integer[]> union2(List<Integer[]> set, Integer[] array) {
		set.add(array);
		return set;

	}
}
