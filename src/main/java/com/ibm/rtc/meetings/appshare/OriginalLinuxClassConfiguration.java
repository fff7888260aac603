package com.ibm.rtc.meetings.appshare;

import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.grabbers.DefaultRegionGrabber;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.CompletePassRegionSelector;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.DefaultRegionFactoryImpl;
import com.ibm.wkplc.appshare.host.linux.NativeServices;

import java.util.Properties;

/**
 * Linux class configuration that keeps track of the various class names that
 * are applicable to the Linux operating system.
 */
public final class OriginalLinuxClassConfiguration extends ClassConfiguration
{
    private static final String LINUX_OS = "linux"; //$NON-NLS-1$
    
    /**
     * One native object serves several roles. It is created in init, never in the constructor.
     */
    NativeServices nativeServices = null;
    
    /**
     * Create the class using default values.
     * Properties are NOT available at this point.
     */
    public OriginalLinuxClassConfiguration()
    {
        super();
    }
    
	/**
	 * Initialize an object using the values from properties.  Note this method can throw
	 * exceptions since it is properties driven it is possible for errors to be encountered
	 * for any variety of reasons.
	 */
	public void init( Properties props ) throws ClassNotFoundException,
		IllegalAccessException, InstantiationException, SecurityException, UnsatisfiedLinkError
	{
		setRegionSelector( new CompletePassRegionSelector() );
	    setRegionFactory( new DefaultRegionFactoryImpl() );
	    setGrabber( new DefaultRegionGrabber() );
	    
	    // One NativeServices instance acts as mouse capturer, toolbar, capturer, compressor and
	    // change detector, so all five share its native state.
	    nativeServices = new NativeServices();
	    setMouseCapturer( nativeServices );
	    setToolbar( nativeServices );
	    setCapturer( nativeServices );
	    setCompressor( nativeServices );
	    setChangeDetector( nativeServices );

		// This runs after the defaults, so any class it sets replaces the matching default above.
		setClassesFromProperties( props );
	}
	
	/**
     * Clean up any resources used by the run time classes. This method is specifically added
     * so that resources instantiated in init can be cleaned up.
     */
	public void destroy() 
	{
		// Cleanup goes through the toolbar role. While the toolbar is still the NativeServices
		// from init, this releases the object behind all five roles.
		getToolbar().destroy();
	}
	
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.appshare.host.ClassConfiguration#isPreferredOS(java.lang.String)
     */
    protected boolean isPreferredOS( String currentOS )
    {
        return osIsSupported( LINUX_OS, currentOS );
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.appshare.host.ClassConfiguration#determineAvailability(java.lang.String)
     */
    protected void determineAvailability( String currentOS ) 
    {
    	// A non-Linux OS is rejected before any native library load is attempted.
    	if ( !osIsSupported( LINUX_OS, currentOS ) )        
        {
            setAvailability( 0 );        
			setAvailabilityReason( 3 );	
		}
    	else
    	{
    		// UnsatisfiedLinkError and SecurityException are caught ahead of the general Exception
    		// handler. Errors other than UnsatisfiedLinkError are not caught here.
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
                setAvailabilityReason( 4 ); //TODO - distinguish between lib loading and other?
            }
    	}
    }

    /**
     * Make an RPC or other connection that needs to be made for this type of class
     * configuration.  No objects or connections should be made in the constructor
     * as this is the primary constructor for dynamic loading.
     * The properties are passed in to enable this to happen.
     */
	public void createConnections( Properties props )
	{
		//No Remote connections
	}
}
