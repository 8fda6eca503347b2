/*
 * Matches dotted class names against a pattern split into dot-separated sections, where a section
 * equal to "**" stands for a run of whole sections and other sections may hold single-star
 * wildcards. The constructor classifies the pattern once by where its lone "**" sits. match
 * branches on that type, comparing the fixed sections from the front, the back, or both.
 * checkSection decides each single section, with mySubString locating the pieces between stars. A
 * pattern with more than one "**" is rejected as soon as it is constructed.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.Util;

import java.util.StringTokenizer;

/**
* A class that collects information about a pattern and can check if a 
* class matches.
*/
public class Pattern
{
	String						string;
	String[]					parts;
	/**
	 * One of the TYPE_ constants, set in the constructor and never changed afterwards; match
	 * dispatches on it.
	 */
	int							glob_type;
	/**
	 * True when any '*' appears, including single-star sections, so it can be true while glob_type
	 * is TYPE_NOGLOB, for example for "com.*".
	 */
	boolean						is_glob;

	static final int			TYPE_ALLGLOB = 0;
	static final int			TYPE_NOGLOB = 1;
	static final int			TYPE_STARTGLOB = 2;
	static final int			TYPE_ENDGLOB = 3;
	static final int			TYPE_MIDGLOB = 4;

	public Pattern (String pattern)
	{
		string = pattern;
		parts = Util.split (pattern, ".");

		is_glob = pattern.indexOf ('*') >= 0;

		int	num_globs = 0;
		int	num_parts = parts.length;
		for (int i = 0; i < num_parts; i++)
		{
			if (parts [i].equals ("**"))
			{
				num_globs++;

				// With more than one "**" the last one would win here, but that case is rejected
				// after the loop.
				if (i == 0)
					glob_type = TYPE_STARTGLOB;
				else if (i == num_parts - 1)
					glob_type = TYPE_ENDGLOB;
				else
					glob_type = TYPE_MIDGLOB;
			}
		}

		if (num_globs == 0)
			glob_type = TYPE_NOGLOB;
		else if (num_globs == 1)
		{
			// A pattern of just "**" matches every name; the loop above had set TYPE_STARTGLOB for
			// it, which this overrides.
			if (num_parts == 1)
				glob_type = TYPE_ALLGLOB;
		}
		else
			throw	new RuntimeException ("Multiple globs not supported: " + pattern);
	}

	public boolean isGlob ()
	{
		return is_glob;
	}

	public boolean match (String class_name)
	{
		String[]	pkgs = Util.split (class_name, ".");

		if (glob_type == TYPE_ALLGLOB)
			return true;

		if (glob_type == TYPE_NOGLOB)
		{
			// Without "**" the sections are matched pairwise, so the counts must be equal: "a.*"
			// matches "a.B" but not "a.b.C".
			if (pkgs.length != parts.length)
				return false;

			for (int i = 0; i < parts.length; i++)
				if (!checkSection (pkgs [i], parts [i]))
					return false;

			return true;
		}
		else if (glob_type == TYPE_STARTGLOB)
		{
			// Requiring at least as many name sections as pattern sections makes "**" cover one or
			// more sections: "**.Foo" matches "a.Foo" and "a.b.Foo" but not "Foo".
			if (pkgs.length < parts.length)
				return false;

			if (pkgs.length == 1)
				return false;

			// Match the parts after the glob from the end of the name
			for (int j = pkgs.length - 1, i = parts.length - 1; i > 0; i--, j--)
				if (!checkSection (pkgs [j], parts [i]))
					return false;

			return true;
		}
		else if (glob_type == TYPE_ENDGLOB)
		{
			if (pkgs.length < parts.length)
				return false;

			if (pkgs.length == 1)
				return false;

			// Only the sections before the trailing "**" are compared, so "com.**" matches "com.A"
			// and "com.x.A" but not "com".
			for (int i = 0; i < parts.length - 1; i++)
				if (!checkSection (pkgs [i], parts [i]))
					return false;

			return true;
		}
		else if (glob_type == TYPE_MIDGLOB)
		{
			if (pkgs.length < parts.length)
				return false;

			// Fixed sections before the "**" are compared from the front, then those after it from
			// the back; because the name has at least as many sections, the two scans never
			// overlap, e.g. "a.**.C" matches "a.b.C" and "a.b.d.C".
			int glob_pos = 0;

			for (int i = 0; i < parts.length; i++)
			{
				if (parts [i].equals ("**"))
				{
					glob_pos = i;
					break;
				}

				if (!checkSection (pkgs [i], parts [i]))
					return false;
			}

			// Iterate backwards
			for (int j = pkgs.length - 1, i = parts.length - 1; i > glob_pos; i--, j--)
				if (!checkSection (pkgs [j], parts [i]))
					return false;

			return true;
		}
		else
			throw	new RuntimeException ("Unknown glob type: " + glob_type);
	}

	/**
	* Determines whether or not a section matches the section in a package.
	* @param f_str The path section string to check against
	* @param l_str the string with the *'s in.
	*/
	private boolean checkSection (String f_str, String l_str)
	{
		String	m_str = null;
		int		i;
	
		// A section without '*' must equal the name section exactly, case included.
		if (l_str.indexOf ('*') < 0)
			return (f_str.compareTo (l_str) == 0);

		if (l_str.compareTo ("*") == 0)
			return (true);

		// A single trailing star is a prefix test, e.g. "Foo*" against "FooBar"; when the name is
		// no longer than the prefix, as with "Foo", the later tests decide, and they still accept
		// it.
		if (((i = l_str.indexOf ('*')) == l_str.length () - 1) && (i < f_str.length ()))
			return (f_str.startsWith (l_str.substring (0, i)));
				
		String	cmp_str;

		// A single leading star is a suffix test, so "*Impl" matches "FooImpl".
		if ((l_str.charAt (0) == '*') && ((cmp_str = l_str.substring (1)).indexOf ('*') < 0))
			return (f_str.endsWith (cmp_str));

		// One inner star means a prefix and a suffix test, e.g. "Foo*Bar" against "FooXBar".
		if (((i = l_str.indexOf ('*')) > 0) && (l_str.substring (i + 1).indexOf ('*') < 0))
		{
			cmp_str = l_str.substring (0, i);
			m_str = l_str.substring (i + 1);
			return (f_str.startsWith (cmp_str) && f_str.endsWith (m_str));
		}

		// With several stars, the fixed head and tail are checked first, then each star-free piece
		// must occur in order, each search starting after the previous match, e.g. "a*b*c" against
		// "axbyc".
		if ((l_str.charAt (0) != '*') && !f_str.startsWith (l_str.substring (0, l_str.indexOf ('*'))))
			return (false);

		if ((l_str.charAt (l_str.length () - 1) != '*') &&
							!f_str.endsWith (l_str.substring (l_str.lastIndexOf ('*') + 1, l_str.length ())))
			return (false);

		// With returnDelims false, empty tokens are skipped, so consecutive stars act as one.
		StringTokenizer	stok = new StringTokenizer (l_str, "*", false);
		int				offset = 0;

		while (stok.hasMoreTokens ())
		{
			cmp_str = stok.nextToken ();

			if ((i = mySubString (cmp_str, f_str, offset)) < 0)
				return (false);

			// Moving past the end of the match keeps the pieces in order and keeps them from
			// overlapping.
			offset = i + cmp_str.length ();
		}

		return (true);
	}

	/**
	* Returns the index of part in whole at or after offset, or -1 if
	* it does not occur.
	*/
	private int mySubString (String part, String whole, int offset)
	{
		// The bound is the last start index at which part still fits inside whole.
		for (int i = offset; i < whole.length () - part.length () + 1; i++)
			if (whole.substring (i, i + part.length ()).compareTo (part) == 0)
				return (i);

		return (-1);
	}

}
