/*
 * Copies the points of one Niagara NDIO or NRIO I/O device into an Onyxx device as a background
 * job, then tags both devices so each records the other. The constructor resolves both devices
 * from the parameter handles against the network, and run walks the source "points" tree through
 * importPoints. That walk recreates folders, rebuilds each supported I/O point with a matching
 * Onyxx proxy extension and calibration, and transfers any other component as it is. After a point
 * is added, its links, knobs and dynamic properties follow, in that order. The counters
 * totalPoints and processedPoints are shared across the recursive walk and feed the job's progress
 * percentage.
 */
package com.callavo.onyxxConverter.jobs;

import com.callavo.onyxxConverter.util.BOnyxxConverterParameters;
import com.callavo.onyxxConverter.util.ConversionImportUtil;
import com.callavo.onyxxDriver.devices.BOnyxxDevice;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.onyxxDriver.point.BLinearCalibrationExt;
import com.callavo.onyxxDriver.point.BOnyxxBooleanInputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxBooleanOutputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxPointFolder;
import com.callavo.onyxxDriver.point.BOnyxxResistiveInputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxVoltageInputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxVoltageOutputProxyExt;
import com.tridium.ndio.point.BNdioBooleanInputProxyExt;
import com.tridium.ndio.point.BNdioBooleanOutputProxyExt;
import com.tridium.ndio.point.BNdioCounterInputProxyExt;
import com.tridium.ndio.point.BNdioProxyExt;
import com.tridium.ndio.point.BNdioResistiveInputProxyExt;
import com.tridium.ndio.point.BNdioVoltageInputProxyExt;
import com.tridium.ndio.point.BNdioVoltageOutputProxyExt;
import com.tridium.nrio.points.BNrio16ProxyExt;
import com.tridium.nrio.points.BNrio16WriteProxyExt;
import com.tridium.nrio.points.BNrioBooleanInputProxyExt;
import com.tridium.nrio.points.BNrioCounterInputProxyExt;
import com.tridium.nrio.points.BNrioProxyExt;
import com.tridium.nrio.points.BNrioRelayOutputProxyExt;
import com.tridium.nrio.points.BNrioResistiveInputProxyExt;
import com.tridium.nrio.points.BNrioVoltageInputProxyExt;
import com.tridium.nrio.points.BNrioVoltageOutputProxyExt;
import com.tridium.nrio.points.BUiProxyExt;
import com.tridium.sys.transfer.TransferStrategy;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BPointExtension;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.driver.BDevice;
import javax.baja.driver.point.BPointFolder;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.util.BFolder;

/**
 * Job that does one import from a single I/O device into a single Onyxx device; the point
 * conversion, folder copying and progress reporting all run inside run().
 */
@NiagaraType
public class BOnyxxConverterImportJob extends BSimpleJob {

    //region Type

    @Override
    public Type getType() { return TYPE; }
    /**
     * Registers the class with the Niagara type system so getType can return it.
     */
    public static final Type TYPE = Sys.loadType(BOnyxxConverterImportJob.class);

    //endregion Type

    public static BIcon icon = BIcon.std("find.png");

    //region Field Declarations
   BOnyxxNetwork network;

   /**
    * Device whose points are read; resolved from the import handle in the two-argument constructor
    * and left null otherwise.
    */
   BDevice ioDeviceForImport;
   /**
    * Onyxx device whose points folder receives the converted points; it is null whenever
    * ioDeviceForImport is null.
    */
   BOnyxxDevice onyxxDeviceForImport;

   /**
    * Grows by the child count each time importPoints enters a container, so it is only complete
    * once the whole tree has been walked.
    */
   int totalPoints = 0;
   /**
    * Incremented once per component after it is handled, whether it was a point, a folder or a
    * transferred component.
    */
   int processedPoints = 0;

   /**
    * Name of the hidden, read-only property written on both devices to record past imports.
    */
   private final String TAG_PROP_LABEL = "ioImportTag";
   /**
    * Name of the dynamic property on this job that holds the row index passed in the parameters,
    * read back by getIoDeviceForImportRowIndex.
    */
   public static final String INDEX_LABEL = "ioImportRowIndex";
   /**
    * Name of the dynamic property on this job that holds the I/O device's tag string after run
    * finishes.
    */
   public static final String IMPORTED_VALUE_LABEL = "ioImportedValue";
    //endregion Field Declarations

    //region Constructors
    public BOnyxxConverterImportJob(BOnyxxNetwork network, BOnyxxConverterParameters deviceParameters)
    {
        // The network is the base against which both device handles are resolved below.
        this.network = network;

        // Both handles must be set before anything is resolved; if either is BOrd.NULL, or the
        // parameters are null, the devices stay null and run will throw.
        if(deviceParameters != null && deviceParameters.getImportHandle() != BOrd.NULL && deviceParameters.getOnyxxHandle() != BOrd.NULL) {
            // The resolved component is cast to BDevice, so a handle pointing at anything else
            // fails here with a ClassCastException.
            ioDeviceForImport = (BDevice)deviceParameters.getImportHandle().get(network);
            // Stored as a job property instead of a field, so the index stays readable from the
            // job component itself.
            add(INDEX_LABEL, BInteger.make(deviceParameters.getImportRowIndex()));
            onyxxDeviceForImport = (BOnyxxDevice)deviceParameters.getOnyxxHandle().get(network);
        } else {
            // Both devices are cleared together so that run's check treats a half-filled job the
            // same as an empty one.
            ioDeviceForImport = null;
            onyxxDeviceForImport = null;
        }
    }

    /**
     * Builds a job with a network but no devices; run on such a job throws at its device check.
     */
    public BOnyxxConverterImportJob(BOnyxxNetwork network)
    {
        this.network = network;

        ioDeviceForImport = null;
        onyxxDeviceForImport = null;
    }

    /**
     * Builds a job with no network and no devices; run on such a job throws at its first check.
     */
    public BOnyxxConverterImportJob() {
        this.network = null;

        ioDeviceForImport = null;
        onyxxDeviceForImport = null;
    }
    //endregion Constructors

    //region run

    public void run(Context cx) throws Exception {
        // A job built without a network fails here, before any device is touched.
        if (network == null) throw new IllegalStateException("Must submit through submitDiscoveryJob()");

        // Both devices are required because the import reads from one and writes into the other.
        if (ioDeviceForImport == null || onyxxDeviceForImport == null) throw new IllegalStateException("Must have devices submitted with Job");
        log().start("Importing Points from " + ioDeviceForImport.getName() + " to " + onyxxDeviceForImport.getName() + ".");
        // Both devices are leased before their children are read, so their point trees are loaded
        // when the walk begins.
        ioDeviceForImport.lease(2);
        onyxxDeviceForImport.lease(2);
        // The source tree is read from the slot named "points", cast to BComponent; only its
        // direct children are passed, and importPoints recurses into folders itself.
        BComponent[] componentList = ((BComponent)ioDeviceForImport.get("points")).getChildComponents();
        importPoints(componentList, onyxxDeviceForImport.getPoints());

        // The first import adds the tag property; later imports prepend the new Onyxx name with
        // ";", so the newest comes first, e.g. after importing into "OnyxxA" and then "OnyxxB" the
        // value is "OnyxxB;OnyxxA".
        if (ioDeviceForImport.get(TAG_PROP_LABEL) == null) {
            ioDeviceForImport.add(TAG_PROP_LABEL, BString.make(onyxxDeviceForImport.getName()), Flags.HIDDEN | Flags.READONLY);
        } else {
            ioDeviceForImport.set(TAG_PROP_LABEL, BString.make(onyxxDeviceForImport.getName()+";"+ioDeviceForImport.get(TAG_PROP_LABEL).toString()));
        }
        // Copies the I/O device's full tag string onto the job so callers can read it through
        // getImportedStringValue.
        add(IMPORTED_VALUE_LABEL, BString.make(ioDeviceForImport.get(TAG_PROP_LABEL).toString()));

        // The Onyxx device records the I/O device's handle ord rather than its name, using the
        // same prepend-with-";" rule.
        if (onyxxDeviceForImport.get(TAG_PROP_LABEL) == null) {
            onyxxDeviceForImport.add(TAG_PROP_LABEL, BString.make(ioDeviceForImport.getHandleOrd().toString()), Flags.HIDDEN | Flags.READONLY);
        } else {
            onyxxDeviceForImport.set(TAG_PROP_LABEL, BString.make(ioDeviceForImport.getHandleOrd().toString()+";"+onyxxDeviceForImport.get(TAG_PROP_LABEL).toString()));
        }
        log().success("Completed Import.");
    }

    public int getIoDeviceForImportRowIndex() {
        // Returns -1 when the job was built without parameters or with a NULL handle, since the
        // index property is only added on the resolved path.
        return get(INDEX_LABEL) != null ? ((BInteger)get(INDEX_LABEL)).getInt() : -1;
    }

    public String getImportedStringValue() {
        // Returns an empty string until run has completed its tagging step, because the property
        // is only added near the end of run.
        return get(IMPORTED_VALUE_LABEL) != null ? get(IMPORTED_VALUE_LABEL).toString() : "";
    }

    /**
     * Set the progress of the Job to display the % current completed
     */
    public void setProcessedProgress() {
        // Integer percentage, e.g. 2 processed of 4 gives 50. The value can fall as folders are
        // entered: if a folder adds 6 children, the total becomes 10 and 2 processed gives 20. It
        // is only called from importPoints after at least one child has been added to totalPoints,
        // so the divisor is above zero there.
        progress(processedPoints * 100 / totalPoints);
    }

    //endregion

    //region Point Transfer Methods

    // Checks to see if the proxy extension for the control point is one we want to move to Onyxx
    private boolean isIOProxyExt(BAbstractProxyExt proxy) {
        // Only points backed by NDIO, NRIO16 or NRIO proxy extensions take the conversion path;
        // every other component is transferred as it is by importPoints.
        return proxy instanceof BNdioProxyExt || proxy instanceof BNrio16ProxyExt || proxy instanceof BNrioProxyExt;
    }

    /**
     * Import Points from one array into another.  If a Folders found and will import that folder and move all points inside there too.
     * Components that are not points or folders will be transferred to the destination
     * @param componentList
     * @param container
     * @throws Exception
     */
    public void importPoints(BComponent[] componentList, BComponent container) throws Exception {
        // Adds this level's count to the total before any child is handled, so the progress for
        // this level's points includes their siblings.
        container.lease();
        totalPoints += componentList.length;
        log().success("Found: " + componentList.length + " Components to import.");
        for (int j = 0; j < componentList.length; j++) {
            componentList[j].lease();
            // Control points with a qualifying proxy extension are rebuilt rather than
            // transferred. A plain NRIO extension passes this test but is not rebuilt in
            // addIOPointFromPoint, so such a point is counted while nothing is added for it.
            if(componentList[j] instanceof BControlPoint && isIOProxyExt(((BControlPoint)componentList[j]).getProxyExt())) {
                BControlPoint controlPoint = (BControlPoint)componentList[j];
                // Adds a point to the folder structure in the Onyxx driver to represent the point from the IO.  Will make the associated proxy extension
                addIOPointFromPoint(controlPoint, container);
                // Progress is reported before processedPoints is incremented, so the first point
                // at the start of a walk reports 0 percent.
                setProcessedProgress();
            } else if (componentList[j] instanceof BFolder) {
                // Add folder to create in the new location
                BFolder newFolder = componentList[j] instanceof BPointFolder ? new BOnyxxPointFolder() : (BFolder)componentList[j].getType().getTypeClass().getConstructor().newInstance();
                // The trailing "?" lets the add pick a unique name when the container already
                // holds a child with that name, instead of failing.
                Property addedFolder = container.add(componentList[j].getName() + "?", newFolder);
                // Loop through all child components and add them to the new folder
                BComponent[] folderComponentList = componentList[j].getChildComponents();
                // The folder is fetched back through the returned property so the recursion writes
                // into the mounted instance, not the unmounted one that was passed to add.
                BFolder addedcopy = (BFolder)container.get(addedFolder);
                // Recursion adds the folder's children to totalPoints and processes them before
                // this loop moves on to the next sibling.
                importPoints(folderComponentList, addedcopy);
            } else {
                // Anything that is neither a qualifying point nor a folder, such as a point with
                // some other proxy type or a plain component, is transferred into the destination.
                moveNonProxyComponent(componentList[j], container);
            }
            // Folders are counted here as well, so they take part in the percentage even though
            // they never trigger a progress update themselves.
            processedPoints++;
            log().success("Imported: " + componentList[j].getName());
        }
    }

    /**
     * Transfers the non-point components from one folder into another
     * @param comp
     * @param container
     */
    private void moveNonProxyComponent(BObject comp, BComponent container) {
        // The component is wrapped in a Mark so the transfer strategy can act on it as a selection
        // targeted at the container.
        Mark mark = new Mark(comp);
        TransferStrategy ctc = TransferStrategy.make(32, mark, container, null, null);

        try {
            // An IllegalStateException from the transfer is dropped and any other exception is
            // only printed, so a failed transfer never stops the import.
            ctc.transfer();
        } catch (IllegalStateException e) {
            // Ignored
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds the point to the component and sets the proxy extension for the proper Onyxx point
    private void addIOPointFromPoint(BControlPoint controlPoint, BComponent destination) throws Exception {
        // Stays null when no branch below matches the proxy type, in which case nothing is added
        // to the destination.
        BControlPoint newPoint = null;
        // NDIO proxy extensions are matched by exact subtype. Inputs become plain numeric or
        // boolean points, outputs become writables, and the NDIO address becomes the Onyxx port
        // address.
        if (controlPoint.getProxyExt() instanceof BNdioProxyExt) {
            Type ndioPointType = controlPoint.getProxyExt().getType();
            if (ndioPointType.is(BNdioVoltageInputProxyExt.TYPE)) {
                newPoint = new BNumericPoint();
                BNdioVoltageInputProxyExt origProx = (BNdioVoltageInputProxyExt)controlPoint.getProxyExt();
                BOnyxxVoltageInputProxyExt newProx = new BOnyxxVoltageInputProxyExt();
                // Device facets are rebuilt from the original ones so the new proxy gets its own
                // facets value.
                newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                // When the conversion has no Onyxx match, the new proxy keeps its own default
                // conversion.
                if (conv != null) newProx.setConversion(conv);
                newProx.setPortAddress(origProx.getAddress());
                newPoint.setProxyExt(newProx);
            } else if(ndioPointType.is(BNdioResistiveInputProxyExt.TYPE)) {
                newPoint = new BNumericPoint();
                BNdioResistiveInputProxyExt origProx = (BNdioResistiveInputProxyExt)controlPoint.getProxyExt();
                BOnyxxResistiveInputProxyExt newProx = new BOnyxxResistiveInputProxyExt();
                newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                if (conv != null) newProx.setConversion(conv);
                newProx.setPortAddress(origProx.getAddress());
                newPoint.setProxyExt(newProx);
            } else if(ndioPointType.is(BNdioCounterInputProxyExt.TYPE)) {
                newPoint = new BNumericPoint();
                BNdioCounterInputProxyExt origProx = (BNdioCounterInputProxyExt)controlPoint.getProxyExt();
                BOnyxxCounterInputProxyExt newProx = new BOnyxxCounterInputProxyExt();
                newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                if (conv != null) newProx.setConversion(conv);
                newProx.setPortAddress(origProx.getAddress());
                newPoint.setProxyExt(newProx);
            } else if(ndioPointType.is(BNdioBooleanInputProxyExt.TYPE)) {
                newPoint = new BBooleanPoint();
                BNdioBooleanInputProxyExt origProx = (BNdioBooleanInputProxyExt)controlPoint.getProxyExt();
                BOnyxxBooleanInputProxyExt newProx = new BOnyxxBooleanInputProxyExt();
                newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                if (conv != null) newProx.setConversion(conv);
                newProx.setPortAddress(origProx.getAddress());
                newPoint.setProxyExt(newProx);
            } else if(ndioPointType.is(BNdioVoltageOutputProxyExt.TYPE)) {
                newPoint = new BNumericWritable();
                BNdioVoltageOutputProxyExt origProx = (BNdioVoltageOutputProxyExt)controlPoint.getProxyExt();
                BOnyxxVoltageOutputProxyExt newProx = new BOnyxxVoltageOutputProxyExt();
                newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                if (conv != null) newProx.setConversion(conv);
                newProx.setPortAddress(origProx.getAddress());
                newPoint.setProxyExt(newProx);
            } else if(ndioPointType.is(BNdioBooleanOutputProxyExt.TYPE)) {
                newPoint = new BBooleanWritable();
                BNdioBooleanOutputProxyExt origProx = (BNdioBooleanOutputProxyExt)controlPoint.getProxyExt();
                BOnyxxBooleanOutputProxyExt newProx = new BOnyxxBooleanOutputProxyExt();
                newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                if (conv != null) newProx.setConversion(conv);
                newProx.setPortAddress(origProx.getAddress());
                newPoint.setProxyExt(newProx);
            }
        } else if (controlPoint.getProxyExt() instanceof BNrio16ProxyExt) {
            Type nrioPointType = controlPoint.getProxyExt().getType();
            if(nrioPointType.is(BNrio16WriteProxyExt.TYPE)) {
                if(nrioPointType.is(BNrioRelayOutputProxyExt.TYPE)) {
                    newPoint = new BBooleanWritable();
                    BNrioRelayOutputProxyExt origProx = (BNrioRelayOutputProxyExt)controlPoint.getProxyExt();
                    BOnyxxBooleanOutputProxyExt newProx = new BOnyxxBooleanOutputProxyExt();
                    newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                    BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                    if (conv != null) newProx.setConversion(conv);
                    // NRIO proxies supply an instance number rather than an address, and that
                    // instance is used as the Onyxx port address.
                    newProx.setPortAddress(origProx.getInstance());
                    newPoint.setProxyExt(newProx);
                } else if(nrioPointType.is(BNrioVoltageOutputProxyExt.TYPE)) {
                    newPoint = new BNumericWritable();
                    BNrioVoltageOutputProxyExt origProx = (BNrioVoltageOutputProxyExt)controlPoint.getProxyExt();
                    BOnyxxVoltageOutputProxyExt newProx = new BOnyxxVoltageOutputProxyExt();
                    newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                    BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                    if (conv != null) newProx.setConversion(conv);
                    newProx.setPortAddress(origProx.getInstance());
                    newPoint.setProxyExt(newProx);
                }
            } else if(nrioPointType.is(BUiProxyExt.TYPE)) {
                if(nrioPointType.is(BNrioBooleanInputProxyExt.TYPE)) {
                    newPoint = new BBooleanPoint();
                    BNrioBooleanInputProxyExt origProx = (BNrioBooleanInputProxyExt)controlPoint.getProxyExt();
                    BOnyxxBooleanInputProxyExt newProx = new BOnyxxBooleanInputProxyExt();
                    newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                    BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                    if (conv != null) newProx.setConversion(conv);
                    newProx.setPortAddress(origProx.getInstance());
                    newPoint.setProxyExt(newProx);
                } else if(nrioPointType.is(BNrioCounterInputProxyExt.TYPE)) {
                    newPoint = new BNumericPoint();
                    BNrioCounterInputProxyExt origProx = (BNrioCounterInputProxyExt)controlPoint.getProxyExt();
                    BOnyxxCounterInputProxyExt newProx = new BOnyxxCounterInputProxyExt();
                    newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                    BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                    if (conv != null) newProx.setConversion(conv);
                    newProx.setPortAddress(origProx.getInstance());
                    newPoint.setProxyExt(newProx);
                } else if(nrioPointType.is(BNrioResistiveInputProxyExt.TYPE)) {
                    newPoint = new BNumericPoint();
                    BNrioResistiveInputProxyExt origProx = (BNrioResistiveInputProxyExt)controlPoint.getProxyExt();
                    BOnyxxResistiveInputProxyExt newProx = new BOnyxxResistiveInputProxyExt();
                    newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                    BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                    if (conv != null) newProx.setConversion(conv);
                    newProx.setPortAddress(origProx.getInstance());
                    newPoint.setProxyExt(newProx);
                } else if(nrioPointType.is(BNrioVoltageInputProxyExt.TYPE)) {
                    newPoint = new BNumericPoint();
                    BNrioVoltageInputProxyExt origProx = (BNrioVoltageInputProxyExt)controlPoint.getProxyExt();
                    BOnyxxVoltageInputProxyExt newProx = new BOnyxxVoltageInputProxyExt();
                    newProx.setDeviceFacets(BFacets.make(origProx.getDeviceFacets()));
                    BProxyConversion conv = ConversionImportUtil.getMatchingOnyxxConversion(origProx.getConversion());
                    if (conv != null) newProx.setConversion(conv);
                    newProx.setPortAddress(origProx.getInstance());
                    newPoint.setProxyExt(newProx);
                }
            }
        } else if (controlPoint.getProxyExt() instanceof BNrioProxyExt) {
            // Other NRIO proxies are not converted
        }

        // Facets, calibration, links, knobs and dynamic properties are copied only for points that
        // actually got a new proxy.
        if (newPoint != null) {
            newPoint.setFacets(controlPoint.getFacets());
            // Calibration is looked for under two slot names, "linearCalibration" first and then
            // "LinearCalibrationExtension", and is read through generic property access so either
            // extension type works.
            BPointExtension origLinearCalibration = (BPointExtension)controlPoint.get("linearCalibration");
            if(origLinearCalibration == null) {
                origLinearCalibration = (BPointExtension)controlPoint.get("LinearCalibrationExtension");
            }
            if(origLinearCalibration != null) {
                // The new point is freshly built, so the fixed name "linearCalibration" cannot
                // clash with an existing child.
                newPoint.add("linearCalibration", new BLinearCalibrationExt());
                BLinearCalibrationExt lce = (BLinearCalibrationExt)newPoint.get("linearCalibration");
                lce.setOffset(origLinearCalibration.getFloat(origLinearCalibration.getProperty("offset")));
                lce.setScale(origLinearCalibration.getFloat(origLinearCalibration.getProperty("scale")));
                // Units are copied with newCopy so the new extension does not share the original's
                // value.
                lce.setUnits((BUnit)origLinearCalibration.get("units").newCopy());
            }
            destination.lease();

            // The "?" suffix lets two source points with the same name, coming from different
            // passes, land side by side under unique names.
            Property added = destination.add(controlPoint.getName() + "?", newPoint);

            // The point is fetched back from the destination because the link copies below need
            // the handle ord of the mounted point.
            BControlPoint addedPoint = (BControlPoint)destination.get(added);
            addedPoint.lease();
            // Links run before knobs and dynamic properties, and transferDynamicProperties skips
            // link properties because this step has already handled them.
            transferLinks(controlPoint, addedPoint);
            transferKnobs(controlPoint, addedPoint);
            transferDynamicProperties(controlPoint, addedPoint);
        }
    }

//endregion

    //region Other Transfer Methods

    /**
     * Copies the links of the IO point onto the new point.  A link whose source is the IO point itself is replaced
     * on its target by a link from the new point.
     * @param ioPoint
     * @param onyxxPoint
     */
    private void transferLinks(BControlPoint ioPoint, BControlPoint onyxxPoint) {
        // Both points are leased so their link lists and handles are available while the loop
        // runs.
        ioPoint.lease();
        onyxxPoint.lease();
        BLink[] linksToTransfer = ioPoint.getLinks();
        for (int i = 0; i < linksToTransfer.length; i++) {
            BLink currentLink = linksToTransfer[i];
            BLink newLink = null;
            // The link is activated so that its source and target components resolve before they
            // are compared and read.
            currentLink.activate();
            // A link whose source is the I/O point is rebuilt from the new point and written back
            // under the same name onto that link's target component.
            if(currentLink.getSourceComponent() == ioPoint) {
                newLink = new BLink(onyxxPoint.getHandleOrd(), currentLink.getSourceSlotName(), currentLink.getTargetSlot().getName(), true);
                currentLink.getTargetComponent().set(currentLink.getName(), newLink);
            } else {
                // Any other link is rebuilt with the same source component and slot names and
                // added to the new point, so the new point receives the same inputs.
                newLink = new BLink(currentLink.getSourceComponent().getHandleOrd(), currentLink.getSourceSlotName(), currentLink.getTargetSlotName(), true);
                onyxxPoint.add(currentLink.getName(), newLink);
            }
        }
    }

    /**
     * Transfers the knobs to the new point.
     * @param ioPoint
     * @param onyxxPoint
     */
    private void transferKnobs(BControlPoint ioPoint, BControlPoint onyxxPoint) {
        ioPoint.lease();
        onyxxPoint.lease();
        // Knobs are the links elsewhere that read from the I/O point, stored on their target
        // components and reached here through Knob.getLink.
        Knob[] knobsToTransfer = ioPoint.getKnobs();
        for (int i = 0; i < knobsToTransfer.length; i++) {
            Knob currentKnob = knobsToTransfer[i];
            BLink currentLink = currentKnob.getLink();
            BLink newLink = null;
            currentLink.activate();
            // For a knob whose source is the I/O point, the target's link is replaced under the
            // same name by one from the new point, so those consumers read from the Onyxx point
            // instead.
            if(currentLink.getSourceComponent() == ioPoint) {
                newLink = new BLink(onyxxPoint.getHandleOrd(), currentLink.getSourceSlotName(), currentLink.getTargetSlot().getName(), true);
                currentLink.getTargetComponent().set(currentLink.getName(), newLink);
            } else {
                // A knob link with some other source is copied onto the new point instead, with
                // the same slot names.
                newLink = new BLink(currentLink.getSourceComponent().getHandleOrd(), currentLink.getSourceSlotName(), currentLink.getTargetSlotName(), true);
                onyxxPoint.add(currentLink.getName(), newLink);
            }
        }
    }

    /**
     * Transfer Dynamic properties that were on the point on the IO device to the new point.  Will skip the Linear Calibration Extension as we will handle it elsewhere, and the links, copied by transferLinks.
     * @param ioPoint
     * @param onyxxPoint
     */
    private void transferDynamicProperties(BControlPoint ioPoint, BControlPoint onyxxPoint) {
        ioPoint.lease();
        onyxxPoint.lease();
        // Only dynamic properties are walked, so the frozen slots of the control point are never
        // transferred.
        Property[] propsToTransfer = ioPoint.getDynamicPropertiesArray();
        for(int i = 0; i < propsToTransfer.length; i++) {
            BValue val = ioPoint.get(propsToTransfer[i]);
            String name = propsToTransfer[i].getName();
            // Calibration is skipped both by type and by the two slot names already handled in
            // addIOPointFromPoint, and links are skipped because transferLinks has already copied
            // them.
            if(!val.getType().is(BLinearCalibrationExt.TYPE) && !name.equals("linearCalibration") && !name.equals("LinearCalibrationExtension") && !(val instanceof BLink)) {
                // Each remaining dynamic value goes through the same transfer as non-point
                // components, with the new point as its container.
                moveNonProxyComponent(val, onyxxPoint);
            }
        }
    }

    //endregion

    //region overridden default methods
    public void completed(int percent) {progress(percent); }

    /**
     * Returns the shared static icon, so every instance of this job shows the same image.
     */
    public BIcon getIcon() {
        return icon;
    }

    //endregion


}
