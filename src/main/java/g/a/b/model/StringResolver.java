/*
 * Maps an integer key to a non-null string, as ResourceStringResolver does.
 */
package g.a.b.model;

public abstract interface StringResolver {
    
    @org.jetbrains.annotations.NotNull()
    public abstract java.lang.String getString(int key);
}
