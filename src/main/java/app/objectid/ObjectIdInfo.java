package app.objectid;

import C2.I_2;
import C2.O_2;

/**
 * Immutable settings; changes come back as new instances.
 */
public class ObjectIdInfo
{
	// Shared instance with Object scope, no generator and no resolver given.
	public final static ObjectIdInfo f
		= new ObjectIdInfo(J2.u_2.u,
				Object.class, null, false, null);

	public final J2.u_2 propName;
	
	public final Class<?> scope;
	
	// Null when no generator is given.
	public final Class<? extends I_2<?>> generatorType;

	public final boolean alwaysAsId;
	
	// Resolver type; O_2 when none is given.
	public final Class<Object> c;
	
	public ObjectIdInfo(J2.u_2 prop,
			Class<?> scope, Class<? extends I_2<?>> gen,
			Class<Object> resolver)
	{
		this(prop, scope, gen, false, resolver);
	}
	
	public ObjectIdInfo(J2.u_2 prop,
			Class<?> scope, Class<? extends I_2<?>> gen,
			boolean alwaysAsId, Class<Object> resolver)
	{
		propName = prop;
		this.scope = scope;
		generatorType = gen;
		this.alwaysAsId = alwaysAsId;
		// A null resolver is replaced by O_2, so c is never null.
		if (resolver == null) {
			resolver = (Class) O_2.class;
		}
		c = resolver;
	}

	// Returns the shared instance.
	public static ObjectIdInfo a() {
		return f;
	}
	
	/*
    /**********************************************************************
    /* Accessors
    /**********************************************************************
    */

	// Property name.
	public J2.u_2 d() {
		return propName;
	}

	// Scope class.
	public Class<?> e() { return scope; }

	// Generator type.
	public Class<? extends I_2<?>> c() {
		return generatorType;
	}

	// Always-as-id flag.
	public boolean b() {
		return alwaysAsId;
	}
	
	// Copy with the given always-as-id flag, or this instance if it is unchanged.
	public ObjectIdInfo f(boolean newState) {
		// An unchanged flag returns this same instance, with no new object made.
		if (alwaysAsId == newState) {
			return this;
		}
		// Every other field, including the resolver, is kept in the copy.
		return new ObjectIdInfo(propName,
				scope, generatorType, newState, c);
	}

	/*
    /**********************************************************************
    /* Standard methods
    /**********************************************************************
    */

	@Override
	public String toString() {
		// The resolver c is not part of this text.
		return "ObjectIdInfo: propName="+propName
				+", scope="+Y2.f_2.R(scope)
				+", generatorType="+Y2.f_2.R(generatorType)
				+", alwaysAsId="+alwaysAsId;
	}
}
