/*
 * Keeps an ultrasonic distance sensor's configuration in step between Niagara properties and
 * plain-text files in the device's config folder. Four settings each have a read-only Reported
 * property and an editable Set property, all integers in centimeters. After the parent check
 * passes, pingUniqueProperties reads all eight files and copies their integer text into the
 * properties. changed pushes an edited Set value back to its file, but only when the file holds a
 * different number. Failures are traced to the network's comms log and reported through
 * configFail, and started tags the device with the ultrasonicCom sensor type.
 */
package com.callavo.onyxxMonnitDriver.sensor;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitIntervalDevice;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensorTypeEnum;

import java.io.IOException;

import javax.baja.log.Log;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * OnyxxMonnitUltrasonicComDevice represents Monnit's ultrasonic distance sensor - COM version
 */

@NiagaraType
@NiagaraProperties(
{
	// The slots declared here must keep the same names, defaults, flags and facets as the
	// hand-written newProperty fields below, because those fields are what the getters, the
	// setters and changed() compare against. Each setting comes as a pair: a read-only Reported
	// value filled from the device files, and an editable Set value that is also written back to
	// its file.
	@NiagaraProperty(name = "eventAwareBelowReported", type = "int", defaultValue = "0", flags = Flags.READONLY, 
			facets =@Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"centimeter\")")),
	@NiagaraProperty(name = "eventAwareBelowSet", type = "int", defaultValue = "0", 
			facets =
	{
		@Facet(name = "BFacets.MIN", value = "10"),
		@Facet(name = "BFacets.MAX", value = "400"),
		@Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"centimeter\")")
	}),
	@NiagaraProperty(name = "eventAwareAboveReported", type = "int", defaultValue = "400", flags = Flags.READONLY, 
			facets =@Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"centimeter\")")),
	@NiagaraProperty(name = "eventAwareAboveSet", type = "int", defaultValue = "400", 
			facets =
	{
		@Facet(name = "BFacets.MIN", value = "10"),
		@Facet(name = "BFacets.MAX", value = "400"),
		@Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"centimeter\")")
	}),
	@NiagaraProperty(name = "awareStateBufferReported", type = "int", defaultValue = "10", flags = Flags.READONLY, 
			facets =@Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"centimeter\")")),
	@NiagaraProperty(name = "awareStateBufferSet", type = "int", defaultValue = "10", 
			facets =
	{
		@Facet(name = "BFacets.MIN", value = "0"),
		@Facet(name = "BFacets.MAX", value = "100"),
		@Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"centimeter\")")
	}),
	@NiagaraProperty(name = "calibrationValueReported", type = "int", defaultValue = "0", flags = Flags.READONLY, 
			facets =@Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"centimeter\")")),
	@NiagaraProperty(name = "calibrationValueSet", type = "int", defaultValue = "0", 
			facets =
	{
		@Facet(name = "BFacets.MIN", value = "0"),
		@Facet(name = "BFacets.MAX", value = "50"),
		@Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"centimeter\")")
	})
})

public class BOnyxxMonnitUltrasonicComDevice extends BOnyxxMonnitIntervalDevice 
{
	/*-----------------------------------------------------------------------------------------------------------------------
	 * Slot Definitions
	 -----------------------------------------------------------------------------------------------------------------------*/
	
	public int getEventAwareBelowReported () { return getInt ( eventAwareBelowReported ) ; }

	public void setEventAwareBelowReported ( int v ) { setInt ( eventAwareBelowReported , v , null ) ; }
	// Read-only lower threshold filled by pingUniqueProperties from
	// minimum_aware_threshold_reported, with a default of 0 cm.
	public static final Property eventAwareBelowReported = newProperty ( Flags.READONLY , 0 , BFacets.make ( "units" , BUnit.getUnit ( "centimeter" ) ) ) ;
	
	public int getEventAwareBelowSet () { return getInt ( eventAwareBelowSet ) ; }

	public void setEventAwareBelowSet ( int v ) { setInt ( eventAwareBelowSet , v , null ) ; }
	// Editable lower threshold backed by minimum_aware_threshold_set. The min and max facets are
	// merged first and then combined with the centimeter units, which gives editors a 10 to 400
	// range.
	public static final Property eventAwareBelowSet = newProperty ( 0 , 0 , BFacets.make ( BFacets.make (
			BFacets.make ( "min" , 10 ) , BFacets.make ( "max" , 400 ) ) , BFacets.make ( "units" , BUnit.getUnit ( "centimeter" ) ) ) ) ;

	public int getEventAwareAboveReported () { return getInt ( eventAwareAboveReported ) ; }

	public void setEventAwareAboveReported ( int v ) { setInt ( eventAwareAboveReported , v , null ) ; }
	// Read-only upper threshold from maximum_aware_threshold_reported, with a default of 400 cm.
	public static final Property eventAwareAboveReported = newProperty ( Flags.READONLY , 400 , BFacets.make ( "units" , BUnit.getUnit ( "centimeter" ) ) ) ;
	
	public int getEventAwareAboveSet () { return getInt ( eventAwareAboveSet ) ; }

	public void setEventAwareAboveSet ( int v ) { setInt ( eventAwareAboveSet , v , null ) ; }
	// Editable upper threshold, 10 to 400 cm with a default of 400; changed() pushes edits to
	// maximum_aware_threshold_set.
	public static final Property eventAwareAboveSet = newProperty ( 0 , 400 , BFacets.make ( BFacets.make (
			BFacets.make ( "min" , 10 ) , BFacets.make ( "max" , 400 ) ) , BFacets.make ( "units" , BUnit.getUnit ( "centimeter" ) ) ) ) ;

	public int getAwareStateBufferReported () { return getInt ( awareStateBufferReported ) ; }

	public void setAwareStateBufferReported ( int v ) { setInt ( awareStateBufferReported , v , null ) ; }
	// Read-only buffer from hysteresis_reported, with a default of 10 cm.
	public static final Property awareStateBufferReported = newProperty ( Flags.READONLY , 10 , BFacets.make ( "units" , BUnit.getUnit ( "centimeter" ) ) ) ;
	
	public int getAwareStateBufferSet () { return getInt ( awareStateBufferSet ) ; }

	public void setAwareStateBufferSet ( int v ) { setInt ( awareStateBufferSet , v , null ) ; }
	// Editable buffer, 0 to 100 cm, written to hysteresis_set when it differs from the file.
	public static final Property awareStateBufferSet = newProperty ( 0 , 10 , BFacets.make ( BFacets.make (
			BFacets.make ( "min" , 0 ) , BFacets.make ( "max" , 100 ) ) , BFacets.make ( "units" , BUnit.getUnit ( "centimeter" ) ) ) ) ;

	public int getCalibrationValueReported () { return getInt ( calibrationValueReported ) ; }

	public void setCalibrationValueReported ( int v ) { setInt ( calibrationValueReported , v , null ) ; }
	// Read-only offset from calibration_offset_reported, with a default of 0 cm.
	public static final Property calibrationValueReported = newProperty ( Flags.READONLY , 0 , BFacets.make ( "units" , BUnit.getUnit ( "centimeter" ) ) ) ;
	
	public int getCalibrationValueSet () { return getInt ( calibrationValueSet ) ; }

	public void setCalibrationValueSet ( int v ) { setInt ( calibrationValueSet , v , null ) ; }
	// Editable offset, 0 to 50 cm, kept in step with calibration_offset_set.
	public static final Property calibrationValueSet = newProperty ( 0 , 0 , BFacets.make ( BFacets.make (
			BFacets.make ( "min" , 0 ) , BFacets.make ( "max" , 50 ) ) , BFacets.make ( "units" , BUnit.getUnit ( "centimeter" ) ) ) ) ;
	
	/*-----------------------------------------------------------------------------------------------------------------------
	 * Type
	 -----------------------------------------------------------------------------------------------------------------------*/
	
	public Type getType () { return TYPE ; }
	// getType returns this loaded type, so the framework treats instances as this device type
	// rather than the parent's.
	public static final Type TYPE = Sys.loadType ( BOnyxxMonnitUltrasonicComDevice.class );
	
	/*-----------------------------------------------------------------------------------------------------------------------
	 * Behaviors
	 -----------------------------------------------------------------------------------------------------------------------*/
	
//-----------------------------------------------------------------------------
// started
//-----------------------------------------------------------------------------

	public void started() throws Exception
	{
		// The parent start-up runs first, and only afterwards is the expected sensor type fixed to
		// ultrasonicCom for this subclass.
		super.started();
		
		setExpectedSensorType ( BOnyxxMonnitSensorTypeEnum.ultrasonicCom );
	}
	
//-----------------------------------------------------------------------------
// changed
//-----------------------------------------------------------------------------

	public void changed ( Property prop , Context cx )
	{
		// The parent handles its own properties first. The checks below react only to the four Set
		// properties and let every other property pass through.
		super.changed ( prop , cx ) ;
		
		// Edits made while the component is not running, such as while saved values are being
		// loaded, are not written to files, so restoring a station cannot overwrite the device
		// config.
		if ( isRunning () )
		{
//----------------------------------------------------------------------------
// Property Event Aware Below Set
//----------------------------------------------------------------------------	
			
			if ( prop == eventAwareBelowSet ) 
			{
				// Each branch reads, compares and then writes, so the file is rewritten only when
				// its number differs. For example, setting the property to 50 while the file holds
				// 30 writes "50", but setting it to 50 while the file already holds 50 writes
				// nothing.
				try
				{
					// Called with empty text and false, FileIO returns the current contents of the
					// file under the device path plus config/.
					String textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , EVENT_AWARE_BELOW_SET_FILE , "" , false ) ;
					
					// Text that is not a plain integer makes the Integer constructor throw
					// NumberFormatException, which the catch below handles like a file error.
					if ( ( getEventAwareBelowSet () ) != new Integer ( textValue ).intValue())
					{
						OnyxxFileAccess.FileIO ( getFullDevicePath() + "config/" , EVENT_AWARE_BELOW_SET_FILE ,  
								Integer.toString ( getEventAwareBelowSet () ) , true ) ;
					}
				}
				catch ( Exception e )
				{
					// Any failure here, whether in the read, the parse or the write, is traced and
					// then passed to configFail. Unlike in pingUniqueProperties, non-IO errors
					// also raise configFail in this method.
					BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when accessing set event aware below file: " , e ) ;
					
					configFail ( "Error when accessing set event aware below file: " + e ) ;
					return ;
				}
			}
			
//----------------------------------------------------------------------------
// Property Event Aware Above Set
//----------------------------------------------------------------------------	
			
			else if ( prop == eventAwareAboveSet ) 
			{
				// This branch follows the same read-compare-write sequence, against
				// maximum_aware_threshold_set.
				try
				{
					String textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , EVENT_AWARE_ABOVE_SET_FILE , "" , false ) ;
					
					if ( ( getEventAwareAboveSet () ) != new Integer ( textValue ).intValue())
					{
						OnyxxFileAccess.FileIO ( getFullDevicePath() + "config/" , EVENT_AWARE_ABOVE_SET_FILE ,  
								Integer.toString ( getEventAwareAboveSet () ) , true ) ;
					}
				}
				catch ( Exception e )
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when accessing set event aware above file: " , e ) ;
					
					configFail ( "Error when accessing set event aware above file: " + e ) ;
					return ;
				}
			}
			
//----------------------------------------------------------------------------
// Property Aware State Buffer Set
//----------------------------------------------------------------------------
		
			else if ( prop == awareStateBufferSet ) 
			{
				// This branch follows the same sequence for the hysteresis_set file.
				try
				{
					String textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , AWARE_STATE_BUFFER_SET_FILE , "" , false ) ;
					
					if ( ( getAwareStateBufferSet () ) != new Integer ( textValue ).intValue())
					{
						OnyxxFileAccess.FileIO ( getFullDevicePath() + "config/" , AWARE_STATE_BUFFER_SET_FILE ,  
								Integer.toString ( getAwareStateBufferSet () ) , true ) ;
					}
				}
				catch ( Exception e )
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when accessing set aware state buffer file: " , e ) ;
					
					configFail ( "Error when accessing set aware state buffer file: " + e ) ;
					return ;
				}
			}
		
//----------------------------------------------------------------------------
// Property Calibration Value Set
//----------------------------------------------------------------------------	
			
			else if ( prop == calibrationValueSet ) 
			{
				// This last branch follows the same sequence for calibration_offset_set; any other
				// property falls through untouched.
				try
				{
					String textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , CALIBRATION_VALUE_SET_FILE , "" , false ) ;
					
					if ( ( getCalibrationValueSet () ) != new Integer ( textValue ).intValue())
					{
						OnyxxFileAccess.FileIO ( getFullDevicePath() + "config/" , CALIBRATION_VALUE_SET_FILE ,  
								Integer.toString ( getCalibrationValueSet () ) , true ) ;
					}
				}
				catch ( Exception e )
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when accessing set calibration file: " , e ) ;
					
					configFail ( "Error when accessing set calibration file: " + e ) ;
					return ;
				}
			}
		}
	}
	
//-----------------------------------------------------------------------------
// pingUniqueProperties
//-----------------------------------------------------------------------------

	protected boolean pingUniqueProperties()
	{
		// The parent's checks must pass before this class reads any of its files. If they fail,
		// the method returns false without touching the eight properties.
		if ( super.pingUniqueProperties () )
		{
			// This variable is shared by all eight reads, and each block overwrites it before
			// using it.
			String textValue = null ;
			
//----------------------------------------------------------------------------
// Event Aware Below Reported
//----------------------------------------------------------------------------
			
			try
			{
				// Files are read in a fixed order, each Reported file before its Set file. The
				// first failure returns false, so later properties keep their previous values.
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , EVENT_AWARE_BELOW_REPORTED_FILE , "" , false ) ;
				
				// The parsed Integer is unboxed into the int setter.
				setEventAwareBelowReported( new Integer ( textValue ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading reported event aware below file: " , e ) ;
					
				// Only an IOException reaches configFail. A NumberFormatException from bad file
				// text is traced and makes the ping return false, but raises no config fault.
				if ( e instanceof IOException )	configFail ( "Error when reading reported event aware below file: " + e ) ; 
					
					return false ;
			}

//----------------------------------------------------------------------------
// Event Aware Below Set
//----------------------------------------------------------------------------

			try
			{
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , EVENT_AWARE_BELOW_SET_FILE , "" , false ) ;
				
				// Setting a Set property here can invoke changed(), which rereads the same file,
				// finds the value equal and so writes nothing back.
				setEventAwareBelowSet( new Integer ( textValue ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading set event aware below file: " , e ) ;
					
				if ( e instanceof IOException )	configFail ( "Error when reading set event aware below file: " + e ) ; 
					
					return false ;
			}

//----------------------------------------------------------------------------
// Event Aware Above Reported
//----------------------------------------------------------------------------
			
			try
			{
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , EVENT_AWARE_ABOVE_REPORTED_FILE , "" , false ) ;
				
				setEventAwareAboveReported( new Integer ( textValue ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading reported event aware above file: " , e ) ;
					
				if ( e instanceof IOException )	configFail ( "Error when reading reported event aware above file: " + e ) ; 
					
					return false ;
			}

//----------------------------------------------------------------------------
// Event Aware Above Set
//----------------------------------------------------------------------------

			try
			{
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , EVENT_AWARE_ABOVE_SET_FILE , "" , false ) ;
				
				// The same pattern applies: this Set value comes from maximum_aware_threshold_set,
				// and the echo through changed() causes no write.
				setEventAwareAboveSet( new Integer ( textValue ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading set event aware above file: " , e ) ;
					
				if ( e instanceof IOException )	configFail ( "Error when reading set event aware above file: " + e ) ; 
					
				return false ;
			}

//----------------------------------------------------------------------------
// Aware State Buffer Reported
//----------------------------------------------------------------------------
			
			try
			{
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , AWARE_STATE_BUFFER_REPORTED_FILE , "" , false ) ;
				
				setAwareStateBufferReported( new Integer ( textValue ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading reported aware state buffer file: " , e ) ;
					
				if ( e instanceof IOException )	configFail ( "Error when reading reported aware state buffer file: " + e ) ; 
					
				return false ;
			}

//----------------------------------------------------------------------------
// Aware State Buffer Set
//----------------------------------------------------------------------------
			
			try
			{
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , AWARE_STATE_BUFFER_SET_FILE , "" , false ) ;
				
				// The buffer Set value is loaded from hysteresis_set and then echoes harmlessly
				// through changed().
				setAwareStateBufferSet( new Integer ( textValue ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading set aware state buffer file: " , e ) ;
					
				if ( e instanceof IOException )	configFail ( "Error when reading set aware state buffer file: " + e ) ; 
					
					return false ;
			}

//----------------------------------------------------------------------------
// Calibration Value Reported
//----------------------------------------------------------------------------
			
			try
			{
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , CALIBRATION_VALUE_REPORTED_FILE , "" , false ) ;
				
				setCalibrationValueReported( new Integer ( textValue ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading reported calibration file: " , e ) ;
					
				if ( e instanceof IOException )	configFail ( "Error when reading reported calibration file: " + e ) ; 
					
					return false ;
			}

//----------------------------------------------------------------------------
// Calibration Value Set
//----------------------------------------------------------------------------
			
			try
			{
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , CALIBRATION_VALUE_SET_FILE , "" , false ) ;
				
				// The last read; when it succeeds, all four Set properties match their files.
				setCalibrationValueSet( new Integer ( textValue ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading set calibration file: " , e ) ;
					
				if ( e instanceof IOException )	configFail ( "Error when reading set calibration file: " + e ) ; 
					
					return false ;
			}
			
			// The method returns true only when the parent check and all eight reads and parses
			// have succeeded.
			return true ;
		}
		
		else return false ;
	}
	
	// The logger is named after the module that holds BOnyxxMonnitNetwork, so its messages go to
	// that module's log.
	public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());

	/*-----------------------------------------------------------------------------------------------------------------------
	 * Variable Definitions
	 -----------------------------------------------------------------------------------------------------------------------*/
	
//-----------------------------------------------------------------------------
// Files
//-----------------------------------------------------------------------------
	
	private static String ASSESSMENTS_REPORTED_FILE = "" ;
	private static String ASSESSMENTS_SET_FILE = "" ;
	
	// These names are relative to the device path plus config/. Each Reported/Set pair maps to one
	// property pair above, and renaming one changes the file used by both changed() and
	// pingUniqueProperties.
	private static String EVENT_AWARE_BELOW_REPORTED_FILE = "minimum_aware_threshold_reported" ;
	private static String EVENT_AWARE_BELOW_SET_FILE = "minimum_aware_threshold_set" ;
	
	// Files for the upper threshold pair.
	private static String EVENT_AWARE_ABOVE_REPORTED_FILE = "maximum_aware_threshold_reported" ;
	private static String EVENT_AWARE_ABOVE_SET_FILE = "maximum_aware_threshold_set" ;
	
	// Files for the aware state buffer pair.
	private static String AWARE_STATE_BUFFER_REPORTED_FILE = "hysteresis_reported" ;
	private static String AWARE_STATE_BUFFER_SET_FILE = "hysteresis_set" ;
	
	private static String SYNCHRONIZE_REPORTED_FILE = "" ;
	private static String SYNCHRONIZE_SET_FILE = "" ;
	
	// Files for the calibration pair; the Set file is both read and written.
	private static String CALIBRATION_VALUE_REPORTED_FILE = "calibration_offset_reported" ;
	private static String CALIBRATION_VALUE_SET_FILE = "calibration_offset_set" ;
	
}
