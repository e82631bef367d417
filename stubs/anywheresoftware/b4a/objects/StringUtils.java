// Stand-in for the B4A library class StringUtils (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.text.StaticLayout;
import android.widget.TextView;

public class StringUtils {
	/** Height the TextView needs to show text at its set width (layout params), padding included. */
	public int MeasureMultilineTextHeight(TextView tv, String text) {
		int width = tv.getLayoutParams().width - tv.getPaddingLeft() - tv.getPaddingRight();
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), tv.getPaint(), Math.max(width, 0))
				.setLineSpacing(tv.getLineSpacingExtra(), tv.getLineSpacingMultiplier())
				.setIncludePad(tv.getIncludeFontPadding()).build();
		return layout.getHeight() + tv.getPaddingTop() + tv.getPaddingBottom();
	}
}
