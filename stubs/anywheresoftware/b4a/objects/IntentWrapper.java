// Stand-in for the B4A runtime class IntentWrapper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import java.io.Serializable;

public class IntentWrapper {
	public static final String ACTION_SEND = Intent.ACTION_SEND;
	public static final String ACTION_VIEW = Intent.ACTION_VIEW;
	private Intent intent;

	public Intent getObject() {
		return intent;
	}

	public void setObject(Intent o) {
		intent = o;
	}

	/** An intent with the action and, unless uri is "", the data URI. */
	public void Initialize(String action, String uri) {
		intent = new Intent(action);
		if (uri.length() > 0)
			intent.setData(Uri.parse(uri));
	}

	public void setAction(String action) {
		intent.setAction(action);
	}

	public void AddCategory(String category) {
		intent.addCategory(category);
	}

	public void SetType(String type) {
		intent.setType(type);
	}

	public void PutExtra(String name, Object value) {
		if (value instanceof Parcelable)
			intent.putExtra(name, (Parcelable) value);
		else if (value instanceof Serializable)
			intent.putExtra(name, (Serializable) value);
		else
			intent.putExtra(name, String.valueOf(value));
	}

	public boolean HasExtra(String name) {
		return intent.hasExtra(name);
	}

	public Object GetExtra(String name) {
		return intent.getExtras().get(name);
	}

	/** The extras as text, or "no extras" when there are none. */
	public String ExtrasToString() {
		Bundle b = intent.getExtras();
		if (b == null || b.isEmpty())
			return "no extras";
		return b.toString();
	}

	public void WrapAsIntentChooser(String title) {
		intent = Intent.createChooser(intent, title);
	}
}
