package com.callavo.onyxxConverter.util;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Niagara component that keeps the import ord, the Onyxx ord and the row index of one conversion
 * together. The code between the generated-code markers comes from the annotation and is rebuilt
 * from it.
 */
@NiagaraType
@NiagaraProperties(
{
  // importRowIndex is flagged HIDDEN, so only the two ords show in the property sheet.
  @NiagaraProperty(
    name = "importHandle",
    type = "BOrd",
    defaultValue = "BOrd.NULL"
  ),
  @NiagaraProperty(
    name = "importRowIndex",
    type = "int",
    defaultValue = "0",
    flags = Flags.HIDDEN
  ),
  @NiagaraProperty(
    name = "onyxxHandle",
    type = "BOrd",
    defaultValue = "BOrd.NULL"
  )
})
/*
 Class to hold the input and output ord data in one place
 */
public class BOnyxxConverterParameters
  extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "importHandle"

  /**
   * Slot for the {@code importHandle} property.
   * @see #getImportHandle
   * @see #setImportHandle
   */
  public static final Property importHandle = newProperty(0, BOrd.NULL, null);
  
  /**
   * Get the {@code importHandle} property.
   * @see #importHandle
   */
  public BOrd getImportHandle() { return (BOrd)get(importHandle); }
  
  /**
   * Set the {@code importHandle} property.
   * @see #importHandle
   */
  public void setImportHandle(BOrd v) { set(importHandle, v, null); }

  //endregion Property "importHandle"

  //region Property "importRowIndex"

  /**
   * Slot for the {@code importRowIndex} property.
   * @see #getImportRowIndex
   * @see #setImportRowIndex
   */
  public static final Property importRowIndex = newProperty(Flags.HIDDEN, 0, null);
  
  /**
   * Get the {@code importRowIndex} property.
   * @see #importRowIndex
   */
  public int getImportRowIndex() { return getInt(importRowIndex); }
  
  /**
   * Set the {@code importRowIndex} property.
   * @see #importRowIndex
   */
  public void setImportRowIndex(int v) { setInt(importRowIndex, v, null); }

  //endregion Property "importRowIndex"

  //region Property "onyxxHandle"

  /**
   * Slot for the {@code onyxxHandle} property.
   * @see #getOnyxxHandle
   * @see #setOnyxxHandle
   */
  public static final Property onyxxHandle = newProperty(0, BOrd.NULL, null);
  
  /**
   * Get the {@code onyxxHandle} property.
   * @see #onyxxHandle
   */
  public BOrd getOnyxxHandle() { return (BOrd)get(onyxxHandle); }
  
  /**
   * Set the {@code onyxxHandle} property.
   * @see #onyxxHandle
   */
  public void setOnyxxHandle(BOrd v) { set(onyxxHandle, v, null); }

  //endregion Property "onyxxHandle"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  // The type must be registered through Sys.loadType before instances of this component can be
  // used.
  public static final Type TYPE = Sys.loadType(BOnyxxConverterParameters.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


    public BOnyxxConverterParameters() { }

    // Sets all three values through the property setters with a null context, exactly as if they
    // had been edited one by one.
    public BOnyxxConverterParameters(BOrd inputOrd, BOrd onyxxOrd, int inputIndex) {
        this.setImportHandle(inputOrd);
        this.setOnyxxHandle(onyxxOrd);
        this.setImportRowIndex(inputIndex);
    }
}
