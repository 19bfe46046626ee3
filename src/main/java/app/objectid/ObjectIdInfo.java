package app.objectid;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;
import com.fasterxml.jackson.annotation.SimpleObjectIdResolver;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.util.ClassUtil;

/**
 * Immutable settings; changes come back as new instances.
 */
public class ObjectIdInfo
{
	// Shared instance with Object scope, no generator and no resolver given.
	public final static ObjectIdInfo EMPTY
		= new ObjectIdInfo(PropertyName.NO_NAME,
				Object.class, null, false, null);

	public final PropertyName propName;
	
	public final Class<?> scope;
	
	// Null when no generator is given.
	public final Class<? extends ObjectIdGenerator<?>> generatorType;

	public final boolean alwaysAsId;
	
	// Resolver type; SimpleObjectIdResolver when none is given.
	public final Class<Object> resolverType;
	
	public ObjectIdInfo(PropertyName prop,
			Class<?> scope, Class<? extends ObjectIdGenerator<?>> gen,
			Class<Object> resolver)
	{
		this(prop, scope, gen, false, resolver);
	}
	
	public ObjectIdInfo(PropertyName prop,
			Class<?> scope, Class<? extends ObjectIdGenerator<?>> gen,
			boolean alwaysAsId, Class<Object> resolver)
	{
		propName = prop;
		this.scope = scope;
		generatorType = gen;
		this.alwaysAsId = alwaysAsId;
		// A null resolver is replaced by SimpleObjectIdResolver, so resolverType is never null.
		if (resolver == null) {
			resolver = (Class) SimpleObjectIdResolver.class;
		}
		resolverType = resolver;
	}

	// Returns the shared instance.
	public static ObjectIdInfo empty() {
		return EMPTY;
	}
	
	/*
    /**********************************************************************
    /* Accessors
    /**********************************************************************
    */

	// Property name.
	public PropertyName getPropertyName() {
		return propName;
	}

	// Scope class.
	public Class<?> getScope() { return scope; }

	// Generator type.
	public Class<? extends ObjectIdGenerator<?>> getGeneratorType() {
		return generatorType;
	}

	// Always-as-id flag.
	public boolean getAlwaysAsId() {
		return alwaysAsId;
	}
	
	// Copy with the given always-as-id flag, or this instance if it is unchanged.
	public ObjectIdInfo withAlwaysAsId(boolean newState) {
		// An unchanged flag returns this same instance, with no new object made.
		if (alwaysAsId == newState) {
			return this;
		}
		// Every other field, including the resolver, is kept in the copy.
		return new ObjectIdInfo(propName,
				scope, generatorType, newState, resolverType);
	}

	/*
    /**********************************************************************
    /* Standard methods
    /**********************************************************************
    */

	@Override
	public String toString() {
		// The resolver type is not part of this text.
		return "ObjectIdInfo: propName="+propName
				+", scope="+ClassUtil.nameOf(scope)
				+", generatorType="+ClassUtil.nameOf(generatorType)
				+", alwaysAsId="+alwaysAsId;
	}
}
