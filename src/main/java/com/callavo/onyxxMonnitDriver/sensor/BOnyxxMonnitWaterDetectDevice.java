/*
 * Keeps one water-detect setting, the state treated as the aware condition, in step between two
 * enum properties and text files in the device's config folder. The files hold the enum's ordinal
 * as an integer. After the parent check passes, pingUniqueProperties reads both files and converts
 * each number to an enum with make. changed writes the Set property's ordinal back only when the
 * file holds a different number. Failures are traced to the network's comms log and reported
 * through configFail, and started tags the device with the waterDetect sensor type.
 */
package com.callavo.onyxxMonnitDriver.sensor;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitTriggerDevice;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensorTypeEnum;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitWaterDetectStateEnum;

import java.io.IOException;

import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * OnyxxMonnitWaterDetectDevice represents Monnit's water detect sensor - COM version
 */

@NiagaraType
@NiagaraProperties(
{
	// The annotation and the hand-written slot fields below must agree on name, type, default and
	// flags.
	@NiagaraProperty(name = "awareStateWhenStateReported", type = "BOnyxxMonnitWaterDetectStateEnum", defaultValue = "BOnyxxMonnitWaterDetectStateEnum.present", 
			flags = Flags.READONLY),
	@NiagaraProperty(name = "awareStateWhenStateSet", type = "BOnyxxMonnitWaterDetectStateEnum", defaultValue = "BOnyxxMonnitWaterDetectStateEnum.present")
})

public class BOnyxxMonnitWaterDetectDevice extends BOnyxxMonnitTriggerDevice 
{
	/*-----------------------------------------------------------------------------------------------------------------------
	 * Slot Definitions
	 -----------------------------------------------------------------------------------------------------------------------*/
	
	public BOnyxxMonnitWaterDetectStateEnum getAwareStateWhenStateReported () 
	{ 
		return (BOnyxxMonnitWaterDetectStateEnum)get ( awareStateWhenStateReported ) ; 
	}
	public void setAwareStateWhenStateReported ( BOnyxxMonnitWaterDetectStateEnum v ) 
	{ 
		set ( awareStateWhenStateReported , v , null ) ; 
	}
	// Read-only value filled from event_detection_reported, with a default of present.
	public static final Property awareStateWhenStateReported = newProperty(Flags.READONLY , BOnyxxMonnitWaterDetectStateEnum.present , null ) ;
	
	public BOnyxxMonnitWaterDetectStateEnum getAwareStateWhenStateSet () 
	{ 
		return (BOnyxxMonnitWaterDetectStateEnum)get ( awareStateWhenStateSet ) ; 
	}

	public void setAwareStateWhenStateSet ( BOnyxxMonnitWaterDetectStateEnum v ) 
	{ set ( awareStateWhenStateSet , v , null ) ; }
	
	// Editable copy whose ordinal is what changed() compares with, and writes to,
	// event_detection_set.
	public static final Property awareStateWhenStateSet = newProperty ( 0 , BOnyxxMonnitWaterDetectStateEnum.present , null ) ;

	/*-----------------------------------------------------------------------------------------------------------------------
	 * Type
	 -----------------------------------------------------------------------------------------------------------------------*/
	
	public Type getType () { return TYPE ; }
	public static final Type TYPE = Sys.loadType ( BOnyxxMonnitWaterDetectDevice.class );
	
	/*-----------------------------------------------------------------------------------------------------------------------
	 * Behaviors
	 -----------------------------------------------------------------------------------------------------------------------*/
	
//-----------------------------------------------------------------------------
// started
//-----------------------------------------------------------------------------

	public void started() throws Exception
	{
		// The parent start-up runs first, and then the expected sensor type is set to waterDetect.
		super.started();
		
		setExpectedSensorType ( BOnyxxMonnitSensorTypeEnum.waterDetect );
	}
	
//-----------------------------------------------------------------------------
// changed
//-----------------------------------------------------------------------------

	public void changed ( Property prop , Context cx )
	{
		super.changed ( prop , cx ) ;
		
		// Nothing is written to the file while the component is not running.
		if ( isRunning () )
		{
			
//----------------------------------------------------------------------------
// Property Aware State When Set
//----------------------------------------------------------------------------
			
			if ( prop == awareStateWhenStateSet ) 
			{
				// The file stores an ordinal, so the comparison uses getOrdinal(). For example,
				// choosing a state whose ordinal is 0 while the file holds "1" writes "0"; if the
				// file already holds "0", nothing is written.
				try
				{
					String textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , AWARE_STATE_WHEN_SET_FILE , "" , false ) ;
					
					if ( ( getAwareStateWhenStateSet ().getOrdinal() ) != new Integer ( textValue ).intValue())
					{
						OnyxxFileAccess.FileIO ( getFullDevicePath() + "config/" , AWARE_STATE_WHEN_SET_FILE , 
								Integer.toString ( getAwareStateWhenStateSet ().getOrdinal() ) , true ) ;
					}
				}
				catch ( Exception e )
				{
					// Read, parse and write failures alike are traced and passed to configFail.
					BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when accessing set aware state when file: " , e ) ;
					
					configFail ( "Error when accessing set aware state when file: " + e ) ;
					return ;
				}
			}
		}
	}
	
//-----------------------------------------------------------------------------
// pingUniqueProperties
//----------------------------------------------------------------------------------
		
	protected boolean pingUniqueProperties()
	{
		// Both files are read only after the parent check succeeds; otherwise the method returns
		// false at once.
		if ( super.pingUniqueProperties () )
		{
			String textValue = null ;
			
//----------------------------------------------------------------------------
// Property Aware State When Reported
//----------------------------------------------------------------------------

			try
			{
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , AWARE_STATE_WHEN_REPORTED_FILE , "" , false ) ;
				
				// The file's integer becomes an enum through make. An exception from parsing the
				// text or from make is caught below.
				setAwareStateWhenStateReported ( BOnyxxMonnitWaterDetectStateEnum.make ( new Integer ( textValue ).intValue() ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading reported aware state when file: " , e ) ;
					
				// Only an IOException triggers configFail. Other errors, such as a non-numeric
				// file, are traced and make the method return false.
				if ( e instanceof IOException )	configFail ( "Error when reading reported aware state when file: " + e ) ; 
					
				return false ;
			}

//----------------------------------------------------------------------------
// Property Aware State When Set
//----------------------------------------------------------------------------
			
			try
			{
				textValue = OnyxxFileAccess.FileIO( getFullDevicePath() + "config/" , AWARE_STATE_WHEN_SET_FILE , "" , false ) ;
				
				// Setting the property can invoke changed(), which finds the file already equal
				// and writes nothing.
				setAwareStateWhenStateSet ( BOnyxxMonnitWaterDetectStateEnum.make ( new Integer ( textValue ).intValue() ) ) ;
			}
			catch (Exception e )
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace ( "Error when reading set aware state when file: " , e ) ;
					
				if ( e instanceof IOException )	configFail ( "Error when reading set aware state when file: " + e ) ; 
					
				return false ;
			}
			
			// The method returns true only when both files were read and converted.
			return true ;
		}
		else return false ;
	}
	
	// The logger is named after the module of BOnyxxMonnitNetwork.
	public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());

	/*-----------------------------------------------------------------------------------------------------------------------
	 * Variable Definitions
	 -----------------------------------------------------------------------------------------------------------------------*/
	
//-----------------------------------------------------------------------------
// Files
//-----------------------------------------------------------------------------
	
	private static String AWARE_STATE_WHEN_REPORTED_FILE = "event_detection_reported" ;
	// Both names are relative to the device path plus config/. The reported file is only read,
	// while this set file is both read and written.
	private static String AWARE_STATE_WHEN_SET_FILE = "event_detection_set" ;
	
}
