// Stand-in for the B4A runtime type B4AClass (anywheresoftware.b4a), written from its callers in this project.
package anywheresoftware.b4a;

public interface B4AClass {
	/** Base of the class modules: the instance's BA. */
	public static class ImplB4AClass implements B4AClass {
		public BA ba;
	}
}
