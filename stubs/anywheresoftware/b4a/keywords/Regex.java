// Stand-in for the B4A runtime class Regex (anywheresoftware.b4a.keywords), written from its callers in this project.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
	/** True when the whole text matches the pattern. */
	public static boolean IsMatch(String pattern, String text) {
		return Pattern.matches(pattern, text);
	}
}
