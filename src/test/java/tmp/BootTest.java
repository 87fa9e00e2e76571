package tmp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Test public void boots() {
        assertEquals("Stations", RuntimeEnvironment.getApplication().getString(com.genol.genolgcard.R.string.stations_header));
        android.view.ContextThemeWrapper w = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.genol.genolgcard.R.style.AppTheme);
        new androidx.appcompat.widget.Toolbar(w);
        new com.google.android.material.tabs.TabLayout(w);
    }
}
