/*
 * A plain list of TranslatableMessage items with a serial version.
 */
package Main.Classes.Util;

import java.util.ArrayList;

/**
 * List of translatable messages.
 */
public class TranslatableMessageArray extends ArrayList<TranslatableMessage> {

	static final long serialVersionUID = 1L;
}
