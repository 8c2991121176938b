/*
 * Checks that DorlebexOMService opens Open Measurement sessions bound to a WebView, reading the
 * session's private fields by reflection. It also checks that the safe-state decorator lets an
 * inner adapter start at most once and finish only after starting. Neither failure thrown by the
 * inner adapter in the second test gets through the decorator.
 */
package net.dorlebex.omid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.cymevia.sdk.omid.OMSessionAdapter;
import com.cymevia.sdk.omid.OMSessionAdapterNoopImpl;
import com.cymevia.sdk.omid.OMSessionAdapterSafeStateDecorator;
import com.iab.omid.library.kidoznet.Omid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorlebexOMServiceTest {

    /**
     * getDeclaredField looks only at the object's own class, so each name must be declared on that
     * exact class, not on a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void sessionForAWebViewRegistersItAndStartsAndFinishesOnce() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        OMSessionAdapter adapter = DorlebexOMService.instance.createSession(webView);

        // After a session is created, Omid reports active.
        assertTrue(Omid.isActive());
        assertTrue(adapter instanceof OMSessionAdapterSafeStateDecorator);
        // The decorator holds the adapter in mInner, which holds the AdSession in mAdSession; that
        // session must have the given WebView as its ad view.
        Object session = field(field(adapter, "mInner"), "mAdSession");
        assertSame(webView, field(session, "adView"));
        adapter.start();
        assertEquals(true, field(session, "started"));
        assertEquals(false, field(session, "finished"));
        adapter.finish();
        assertEquals(true, field(session, "finished"));

        // A null WebView yields the no-op adapter instead of a session.
        assertTrue(DorlebexOMService.instance.createSession(null) instanceof OMSessionAdapterNoopImpl);
    }

    @Test
    public void decoratorStartsOnceBeforeFinishAndSwallowsInnerFailures() {
        List<String> calls = new ArrayList<>();
        OMSessionAdapter decorator = new OMSessionAdapterSafeStateDecorator(new OMSessionAdapter() {
            @Override
            public void start() {
                calls.add("start");
                throw new IllegalStateException("inner start failed");
            }

            @Override
            public void finish() {
                calls.add("finish");
                throw new AssertionError("inner finish failed");
            }
        });

        // This finish comes before any start and is dropped; of the two starts only the first
        // passes; the second finish and the start after finishing are dropped as well.
        decorator.finish();
        decorator.start();
        decorator.start();
        decorator.finish();
        decorator.finish();
        decorator.start();

        // One start and one finish reach the inner adapter, and neither its IllegalStateException
        // nor its AssertionError, which is an Error, escapes the decorator.
        assertEquals(List.of("start", "finish"), calls);
    }
}
