// Stand-in for the Niagara framework's BIStatus: an object with a status.
package javax.baja.status;

public interface BIStatus
{
  BStatus getStatus();
}
