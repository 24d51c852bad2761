/*
 * Stand-in for BEA XMLBeans' com.bea.xbean.schema.SchemaTypeSystemImpl, which no package registry
 * serves. The generated talletix...TypeSystemHolder loads it by reflection through its
 * constructor that takes the holder class. The compiled schema that the holder belongs to is not in
 * the tree, so this type system holds no types; it lets the holder load.
 */
package com.bea.xbean.schema;

import com.bea.xml.SchemaTypeSystem;

/**
 * The (empty) type system of one generated holder class.
 */
public class SchemaTypeSystemImpl implements SchemaTypeSystem
{
	/**
	 * @param holder the generated TypeSystemHolder whose schema this is
	 */
	public SchemaTypeSystemImpl(Class holder)
	{
	}
}
