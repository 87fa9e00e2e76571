/*
 * Stand-in for PACE's PWA kit (not served): where the kit gets its web apps. Only the member the app
 * calls; PwaRepositoryImpl (in the app) implements it.
 */
package car.pace.pwakit.pwa;

import android.content.Context;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface PwaRepository {
    /** Loads the app at url; blocks the calling thread until the completion has run. */
    void getAppByUrl(Context context, String url, List<String> metadata, Function1<? super Result<App>, Unit> completion);
}
