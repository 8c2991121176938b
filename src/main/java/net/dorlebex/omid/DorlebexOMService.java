/*
 * Sets up an Open Measurement ad session for an ad WebView and returns an adapter for it.
 * createSession activates the OMID SDK, builds a configuration that leaves creative type,
 * impression type and event ownership to JavaScript, creates an HTML session context for the view
 * under PARTNER_NAME and the SDK version, then creates the session and registers the view.
 * Activation failure or any thrown error yields a no-op adapter, so callers get an adapter on
 * every path.
 */
package net.dorlebex.omid;

import android.webkit.WebView;

import com.iab.omid.library.kidoznet.Omid;
import com.iab.omid.library.kidoznet.adsession.AdSession;
import com.iab.omid.library.kidoznet.adsession.AdSessionConfiguration;
import com.iab.omid.library.kidoznet.adsession.AdSessionContext;
import com.iab.omid.library.kidoznet.adsession.CreativeType;
import com.iab.omid.library.kidoznet.adsession.ImpressionType;
import com.iab.omid.library.kidoznet.adsession.Owner;
import com.iab.omid.library.kidoznet.adsession.Partner;
import com.cymevia.general.utils.KPLogger;
import com.cymevia.sdk.omid.OMService;
import com.cymevia.sdk.omid.OMSessionAdapter;
import com.cymevia.sdk.omid.OMSessionAdapterNoopImpl;
import com.cymevia.sdk.omid.OMSessionAdapterSafeStateDecorator;

import net.dorlebex.sdk.DorlebexConstantDef;

public class DorlebexOMService implements OMService
{
    public static final String TAG = "DorlebexOMService";
    /**
     * Shared single instance; the private constructor makes this the only way to obtain the
     * service.
     */
    public final static OMService instance = new DorlebexOMService();
    public static final String PARTNER_NAME = "kidoznet";
    private DorlebexOMService(){}

    @Override
    public OMSessionAdapter createSession(WebView view) {
        KPLogger.d(TAG, "createSession");
        try
        {
            // Activation uses the application context, not the view's own context; isActive is
            // checked next because activation can fail without throwing.
            Omid.activate(view.getContext().getApplicationContext());
            if (!Omid.isActive())
            {
                KPLogger.e(TAG, "Could not activate Omid SDK, silently ignoring further calls for this omid session");
                return new OMSessionAdapterNoopImpl();
            }

            /**
             * Creating an AdSessionConfiguration whose creative and impression types are defined by JavaScript.
             */
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.DEFINED_BY_JAVASCRIPT,
                    ImpressionType.DEFINED_BY_JAVASCRIPT,
                    Owner.JAVASCRIPT,
                    Owner.JAVASCRIPT,
                    false);

            // Create the partner
            Partner omidPartner = Partner.createPartner(PARTNER_NAME, DorlebexConstantDef.SDK_VERSION);
            /**
             * Here the HTML session context is created for the WebView.
             */
            AdSessionContext adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                    omidPartner,
                    view,
                    null,
                    "");

            // The session's view must be registered right after creation, before the adapter is
            // handed out.
            AdSession adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);

            //After creating an ad session, the view should be registered
            adSession.registerAdView(view);

            // The real adapter is wrapped in the safe-state decorator before it reaches callers.
            return new OMSessionAdapterSafeStateDecorator(new DorlebexOMSessionAdapter(adSession));

        }
        catch (Throwable e)
        {
            // Catching Throwable also covers Errors, not only Exceptions, so no failure here
            // escapes createSession.
            KPLogger.e(TAG, "OMService.createSession failed");
            e.printStackTrace();
            return new OMSessionAdapterNoopImpl();
        }
    }
}
