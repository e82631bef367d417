// Stand-in for the B4A runtime class ServiceHelper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.app.Service;

/** Created by every generated service with its Service (handed to the shell CREATE event). */
public class ServiceHelper {
	public ServiceHelper(Service service) {
	}

	/** Called once per process when a service's module is first set up; nothing process-wide is needed here. */
	public static void init() {
	}
}
