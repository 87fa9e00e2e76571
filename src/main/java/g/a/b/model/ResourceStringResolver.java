/*
 * Resolves keys as Android string resource ids through the given Resources; an id with no string
 * resource throws Resources.NotFoundException.
 */
package g.a.b.model;

public final class ResourceStringResolver implements StringResolver {
    private final android.content.res.Resources resources;
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public java.lang.String getString(int key) {
        return resources.getString(key);
    }
    
    public ResourceStringResolver(@org.jetbrains.annotations.NotNull()
    android.content.res.Resources resources) {
        super();
        this.resources = resources;
    }
}
