package app.objectid;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.AnnotationIntrospector;

import java.io.Serializable;

/**
 * Abstract and serializable; instance is an empty anonymous subclass.
 */
public abstract class NopAnnotationIntrospector extends AnnotationIntrospector
		implements Serializable {
	
	// Shared instance.
	public final static NopAnnotationIntrospector instance = new NopAnnotationIntrospector() { };

	/**
	 * Reports an unknown version. The shared instance inherits every default, so it adds no
	 * annotation handling.
	 */
	@Override
	public Version version() {
		return Version.unknownVersion();
	}
}
