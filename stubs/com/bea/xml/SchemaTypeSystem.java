/*
 * Stand-in for BEA XMLBeans' com.bea.xml.SchemaTypeSystem, which no package registry serves (its
 * successor, Apache XMLBeans, renamed the packages). The only user is the generated
 * talletix...TypeSystemHolder, which only holds one; its compiled schema (.xsb files) is not in the
 * tree, so Apache XMLBeans could not load it either. This plain type lets the holder compile and
 * load.
 */
package com.bea.xml;

/**
 * A compiled XML schema type system.
 */
public interface SchemaTypeSystem
{
}
