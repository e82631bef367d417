// Stand-in for the B4A runtime class ConcreteViewWrapper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.view.View;

/** Wraps any view. */
public class ConcreteViewWrapper extends ViewWrapper<View> {
}
