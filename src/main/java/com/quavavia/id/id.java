package com.quavavia.id;

import android.app.AlertDialog;
import android.content.DialogInterface;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;

@BA.ActivityObject @BA.Version(1f) @BA.Author("example_author") @BA.ShortName("id")
public class id {

	/**
	 * Modal list of the items' texts under the title. Returns the 0-based index of the chosen
	 * item, or DialogResponse.CANCEL when the list is closed without a choice.
	 */
	public static int InputList1(List items, String title, BA ba) {
		final int[] result = { Common.DialogResponse.CANCEL };
		CharSequence[] texts = new CharSequence[items.getSize()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = BA.ObjectToString(items.Get(i));
		AlertDialog dialog = new AlertDialog.Builder(ba.context).setTitle(title)
				.setItems(texts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						result[0] = which;
						d.dismiss();
					}
				}).setCancelable(true).create();
		Msgbox.waitFor(dialog);
		return result[0];
	}
}
