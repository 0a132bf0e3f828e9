package pl.calbevel.zivera;

import static org.junit.Assert.*;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launcher() {
        ClientChooser a = Robolectric.buildActivity(ClientChooser.class).setup().get();
        System.out.println("VERSION " + ((TextView) a.findViewById(R.id.version)).getText());
        System.out.println("TABS " + StartupActivity.getTabs());
    }
}
