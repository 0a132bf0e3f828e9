/*
 * Exercises calls that other tests leave untouched, under Robolectric: a charset re-read by
 * EncodingUtil, the generated view bindings for each layout, and static entry points of two
 * StartupActivity classes. The binding test borrows its LayoutInflater from a ClientChooser
 * activity that Robolectric has fully set up, so every layout inflates against a real activity
 * context. Many of the checks only require that an inflation or a call completes without throwing.
 */
package pl.calbevel.zivera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.calbevel.zivera.databinding.ActivityClientChooserBinding;
import pl.calbevel.zivera.databinding.ActivityMainBinding;
import pl.calbevel.zivera.databinding.ActivityUpdateCheckerBinding;
import pl.calbevel.zivera.databinding.ChatActivityBinding;
import pl.calbevel.zivera.databinding.ChatBinding;
import pl.calbevel.zivera.databinding.EditorBinding;

@RunWith(RobolectricTestRunner.class)
public class OtherCallsTest {
    @Test
    public void encodingUtilReadsTextAgainInAnotherCharset() {
        assertEquals("Zażółć", EncodingUtil.convert("Za¿ó³æ", "windows-1252", "windows-1250"));
        // A null input must come back as null rather than raise an exception.
        assertNull(EncodingUtil.convert(null, "windows-1252", "windows-1250"));
    }

    @Test
    public void bindingsInflateTheirLayoutsAndNameAMissingView() {
        LayoutInflater inflater = Robolectric.buildActivity(ClientChooser.class).setup().get().getLayoutInflater();
        ActivityClientChooserBinding chooser = ActivityClientChooserBinding.inflate(inflater);
        assertEquals(R.id.kill4, chooser.kill4.getId());
        ChatActivityBinding chat = ChatActivityBinding.inflate(inflater);
        // In the chat layout the drawer layout is itself the root view, so getRoot and the
        // drawerLayout field must return the same object.
        assertSame(chat.getRoot(), chat.drawerLayout);
        assertEquals(R.id.vipManualInput, chat.vipManualInput.getId());
        assertEquals(R.id.roomsListView, ActivityMainBinding.inflate(inflater).roomsListView.getId());
        // These two layouts are only inflated; reaching getRoot without an exception is the whole
        // check.
        ActivityUpdateCheckerBinding.inflate(inflater).getRoot();
        ChatBinding.inflate(inflater).getRoot();
        assertEquals(R.id.input, EditorBinding.inflate(inflater).input.getId());

        // Binding an empty container leaves the required views unfound, and the message names the
        // missing resource in its package:id/name form.
        NullPointerException missing = assertThrows(NullPointerException.class,
                () -> EditorBinding.bind(new FrameLayout(inflater.getContext())));
        assertEquals("Missing required view with ID: pl.calbevel.zivera:id/input", missing.getMessage());
        // For an empty ScrollView the binding reports backgroundInfo as the missing view, not
        // kill4.
        missing = assertThrows(NullPointerException.class,
                () -> ActivityClientChooserBinding.bind(new ScrollView(inflater.getContext())));
        assertEquals("Missing required view with ID: pl.calbevel.zivera:id/backgroundInfo", missing.getMessage());
    }

    @Test
    public void motcEntryPointsReachTheEngine() {
        // Nothing is returned or asserted here; each call passes if it returns without throwing.
        StartupActivity.getTabs();
        pl.calbevel.motc.StartupActivity.setFPSLimit(30);
        pl.calbevel.motc.StartupActivity.commitText("Czesc");
    }
}
