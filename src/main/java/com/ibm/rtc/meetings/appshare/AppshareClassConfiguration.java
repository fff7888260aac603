/*
 * Configures the application-sharing host with native-backed components. init installs the region
 * selector, region factory, grabber, bandwidth tracker, app tracker, mouse capturer, library
 * loader and selection service, then loads the native library. determineAvailability sets an
 * availability value and a reason code from whether that library load succeeds. isPreferredOS
 * accepts every OS string, so this configuration never rules a platform out by name.
 */
package com.ibm.rtc.meetings.appshare;

import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.grabbers.HybridGrabber;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.RegionFactoryImpl;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.SimpleFrameRegionSelector;
import com.ibm.sametime.appshare.host.linux.wrapper.AppTrackManagerWrapper;
import com.ibm.sametime.appshare.host.linux.wrapper.NativeCapturerWrapper;
import com.ibm.sametime.appshare.host.linux.wrapper.NativeLinuxLibLoaderWrapper;
import com.ibm.sametime.appshare.host.linux.wrapper.NativeMouseCapturerWrapper;
import com.ibm.sametime.appshare.host.linux.wrapper.NativeSelectionServiceWrapper;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.ibm.sametime.appshare.model.LightweightCapturer;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.util.Properties;

public class AppshareClassConfiguration extends ClassConfiguration
{
    public void createConnections( Properties props )
    {       
    }
    
    public void destroy()
    {
    }
    
    /**
     * Ignores currentOS and classifies only the outcome of the native load. Link failures and
     * security failures get their own reason codes, and other Exceptions get the same reason code
     * as success. Errors other than UnsatisfiedLinkError are not caught here.
     */
    protected void determineAvailability( String currentOS )
    {
    	try
        {
			loadNativeLibrary();

            setAvailability( 2 );
            setAvailabilityReason( 0 );
        }
        catch( UnsatisfiedLinkError e )
        {
            setAvailability( 0 );
            setAvailabilityReason( 4 );
        }
        catch( SecurityException e )
        {
            setAvailability( 0 );
            setAvailabilityReason( 2 );
        }
        catch( Exception e )
        {
            setAvailability( 0 );
            setAvailabilityReason( 0 );
        }
    }
    
    public void init( Properties props ) throws IOException, PrivilegedActionException, ClassNotFoundException, IllegalAccessException, InstantiationException
    {
		setRegionSelector(new SimpleFrameRegionSelector());
		setRegionFactory(new RegionFactoryImpl());
		setGrabber(new HybridGrabber(new NativeCapturerWrapper()));
	    // The same tracker instance goes to the base configuration and to the capturer below,
	    // which registers itself as a listener so that bandwidth changes reach the native
	    // capturer.
	    EffectiveNetworkBandwidth bandwidthTracker = new EffectiveNetworkBandwidth();
		setBandwidthTracker(bandwidthTracker);
	    
	    LightweightCapturer capturer = new NativeCapturerWrapper();
		capturer.setBandwidthTracker(bandwidthTracker);

		setGrabber(new HybridGrabber(capturer));

		setAppTracker(new AppTrackManagerWrapper());
        setMouseCapturer(new NativeMouseCapturerWrapper());
        setLibLoader(new NativeLinuxLibLoaderWrapper());
        setSelectionService(new NativeSelectionServiceWrapper());
        
        // Nothing in init catches a failure of this native load, so it propagates out of init.
        loadNativeLibrary();
    }

    protected boolean isPreferredOS( String currentOS )
    {
    	return true;
    }
}
