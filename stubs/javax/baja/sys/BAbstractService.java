// Stand-in for the Niagara framework's BAbstractService: a component registered as a service while its station runs.
package javax.baja.sys;

import javax.baja.status.BStatus;

public abstract class BAbstractService
  extends BComponent
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property faultCause = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);

  public void serviceStarted() throws Exception {}
  public void serviceStopped() throws Exception {}
  public Type[] getServiceTypes() { return new Type[] { getType() }; }

  /** No licensing in the stand-in: never fatal. */
  public boolean isFatalFault() { return false; }
}
