/*
 * Keeps a String.format template and its argument list apart and joins them only in toString.
 */
package Main.Classes.Util;

import java.util.ArrayList;
import java.util.List;

public class TranslatableMessage
{
	private String template = null;
	private List<Object> arr = new ArrayList<Object>();

	public TranslatableMessage(String template, Object... args)
	{
		this.template = template;
		append(args);
	}

	public TranslatableMessage()
	{
	}

	public void append(Object... args)
	{
		if (args != null)
			for (Object s : args)
				arr.add(s);
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	public String getTemplate()
	{
		return template;
	}

	public List<Object> get()
	{
		return arr;
	}

	@SuppressWarnings("nls")
	public String toString()
	{
		// With no arguments or no template the raw template (possibly null) is returned; a format
		// error, such as too few arguments, also falls back to the raw template instead of
		// throwing.
		if (arr.isEmpty() || (template == null))
			return template;
		try
		{
			return String.format(template, arr.toArray(new Object[arr.size()]));
		}
		catch (Exception e)
		{
			return template;
		}
	}
}
