// Stand-in for the Niagara framework's AuditEvent: one audited operation.
package javax.baja.security;

public class AuditEvent
{
  public AuditEvent(String operation, String target, String slotName, String oldValue, String newValue, String userName)
  {
    this.operation = operation;
    this.target = target;
    this.slotName = slotName;
    this.oldValue = oldValue;
    this.newValue = newValue;
    this.userName = userName;
  }

  public final String operation;
  public final String target;
  public final String slotName;
  public final String oldValue;
  public final String newValue;
  public final String userName;
}
