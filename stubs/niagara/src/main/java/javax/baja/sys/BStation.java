// Stand-in for the Niagara framework: the station, root of the component tree, started and stopped by its host.
package javax.baja.sys;

public class BStation
  extends BComponent
{
  public BStation(String stationName)
  {
    this.stationName = stationName;
  }

  public String getStationName() { return stationName; }

  /** Start every component (parent first), then stationStarted() and atSteadyState() across the tree. */
  public void startStation()
  {
    Sys.station = this;
    start();
    stationStarted = true;
    fireStationStarted();
    fireSteadyState();
  }

  public void stopStation()
  {
    stop();
    stationStarted = false;
  }

  public String toString() { return "station:" + stationName; }

  private final String stationName;
  volatile boolean stationStarted;
}
