/*
 * Builds one shared schema type system during class initialization by constructing the
 * implementation with this holder's Class as its only argument, and turns any failure into an
 * unchecked exception.
 */
package talletix.system.sCBD98AC44C891C5A94D76110C989D622;

import com.bea.xml.SchemaTypeSystem;
import java.lang.reflect.Constructor;

public class TypeSystemHolder
{
    private TypeSystemHolder() { }

    /**
     * Evaluated once when the class initializes, so an exception from the loader surfaces as
     * ExceptionInInitializerError.
     */
    public static final SchemaTypeSystem typeSystem = loadTypeSystem();

    // The implementation is loaded reflectively so that it resolves through this holder's class loader
    private static final SchemaTypeSystem loadTypeSystem ()
    {
        try
        {
            Class stsi = Class.forName("com.bea.xbean.schema.SchemaTypeSystemImpl", true, TypeSystemHolder.class.getClassLoader());
            // A missing one-Class constructor reaches the generic catch below.
            Constructor c = stsi.getConstructor(new Class[] {Class.class});
            return (SchemaTypeSystem) c.newInstance(new Object[] {TypeSystemHolder.class});
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException("Cannot load com.bea.xbean.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", e);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl (" + e.toString() + "): is the version of xbean.jar correct?", e);
        }
    }
}
