// Stand-in for the B4A runtime class Colors (anywheresoftware.b4a.keywords.constants), written from its callers in this project.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Color;

public class Colors {
	public static final int Black = Color.BLACK, White = Color.WHITE, Gray = Color.GRAY, DarkGray = Color.DKGRAY,
			Transparent = Color.TRANSPARENT;

	public static int ARGB(int a, int r, int g, int b) {
		return Color.argb(a, r, g, b);
	}

	public static int RGB(int r, int g, int b) {
		return Color.rgb(r, g, b);
	}
}
