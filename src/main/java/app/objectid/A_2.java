package app.objectid;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.AnnotationIntrospector;

import java.io.Serializable;

/**
 * Abstract and serializable; q is an empty anonymous subclass.
 */
public abstract class A_2 extends AnnotationIntrospector
		implements Serializable {
	
	// Shared instance.
	public final static A_2 q = new A_2() { };

	@Override
	public Version version() {
		return Version.unknownVersion();
	}
}
