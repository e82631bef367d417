// Stand-in for the B4A runtime class DialogResponse (anywheresoftware.b4a.keywords.constants), written from its callers in this project.
package anywheresoftware.b4a.keywords.constants;

import android.content.DialogInterface;

/** Dialog results: Android's button ids. */
public class DialogResponse {
	public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE, CANCEL = DialogInterface.BUTTON_NEUTRAL;
}
