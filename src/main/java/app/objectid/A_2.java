package app.objectid;

import java.io.Serializable;

/**
 * Abstract and serializable; q is an empty anonymous subclass.
 */
public abstract class A_2 extends J2.b_2
		implements Serializable {
	
	// Shared instance.
	public final static A_2 q = new A_2() { };
}
