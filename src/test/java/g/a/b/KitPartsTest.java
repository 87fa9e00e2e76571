package g.a.b;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import app.pwa.kit.model.PWAManifest;
import app.resources.result.PwaResult;
import app.util.PaymentConstants;
import car.pace.pwakit.PWAManager;
import car.pace.pwakit.pwa.util.KoinInjectProvider;
import car.pace.pwakit.pwa.webview.WebViewKoinProvider;
import car.pace.pwakit.utils.PWAKoin;
import g.a.b.caching.CacheModel;
import g.a.b.caching.Results;
import g.a.b.model.StringResolver;
import g.a.b.state.StateStore;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import support.AppDriver;

/** The kit's parts in g.a.b, set up and wired as the app start does it. */
@RunWith(RobolectricTestRunner.class)
public class KitPartsTest {

    @Test
    public void appStartSetsUpTheKitParts() {
        AppDriver.serve();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // The test car the start hands to the kit is in the kit's preferences
        SharedPreferences prefs = AppDriver.app().getSharedPreferences("pwakit", 0);
        assertEquals("1111111111", prefs.getString("vin", null));
        assertEquals("ron98", prefs.getString("fuelType", null));
        assertEquals(123, prefs.getInt("expectedAmount", 0));
        assertEquals(60, prefs.getInt("mileage", 0));

        // Manifest and icon through the cache model the kit's repository uses
        CacheModel cache = get(CacheModel.class);
        AtomicReference<Object> manifest = new AtomicReference<>(), icon = new AtomicReference<>();
        cache.getManifest(AppDriver.app(), PaymentConstants.baseUrl + "/pwa", r -> { manifest.set(r); return Unit.INSTANCE; });
        cache.fetch(AppDriver.app(), PaymentConstants.baseUrl + "/pwa/icon.png", r -> { icon.set(r); return Unit.INSTANCE; });
        assertTrue(AppDriver.await(() -> manifest.get() != null && icon.get() != null, 10000));
        PWAManifest m = (PWAManifest) Results.getOrNull(manifest.get());
        assertEquals("Fuel Pay", m.getName());
        assertEquals("icon.png", m.getIcons()[0].getSrc());
        byte[] png = (byte[]) Results.getOrNull(icon.get());
        assertEquals(96, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        // The providers the kit's manager and web views use find their parts
        assertNotNull(new KoinInjectProvider(PWAKoin.INSTANCE, null, null).invoke().getRepository());
        StateStore states = new WebViewKoinProvider(PWAKoin.INSTANCE, null, null).invoke().getStateStore();
        states.addState("https://app/", "https://app/reopen", "{\"step\":2}");
        assertEquals("https://app/reopen", states.getStates().getValue().getReopenUrl());
        assertEquals(AppDriver.app().getString(R.string.pwa_pay), get(StringResolver.class).getString(R.string.pwa_pay));
    }

    @Test
    public void anAppThatDoesNotLoadIsAFailureNotAWait() {
        AppDriver.serve();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // A page where the manifest should be (not JSON), a server that does not answer, one that breaks off,
        // one that answers not found (with a JSON body)
        for (String url : new String[]{PaymentConstants.baseUrl + "/pwa/nothing/", "http://127.0.0.1:9/pwa/",
                breaksOff(), PaymentConstants.baseUrl + "/pay/none/"}) {
            AtomicReference<PwaResult> result = new AtomicReference<>();
            new PWAManager().getAppByUrl(AppDriver.app(), url, java.util.List.of(), r -> { result.set(r); return Unit.INSTANCE; });
            assertTrue(url, AppDriver.await(() -> result.get() != null, 10000));
            assertTrue(url, result.get() instanceof PwaResult.Failure);
        }
    }

    // One connection: the answer's headers promise more body than comes before the connection closes
    private static String breaksOff() {
        try {
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            server.setSoTimeout(10000);
            new Thread(() -> {
                try (server; Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n{\"name\"".getBytes());
                } catch (IOException e) {
                    // the test fails on its own deadline
                }
            }).start();
            return "http://127.0.0.1:" + server.getLocalPort() + "/pwa/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Class<T> type) {
        return (T) PWAKoin.INSTANCE.getKoin().get(JvmClassMappingKt.getKotlinClass(type), null, null);
    }
}
