// Stand-in for the Niagara framework's BAlarmClass: fires its alarm topic with each alarm of the class.
package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.Topic;

public class BAlarmClass
  extends BComponent
{
  public static final Topic alarm = newTopic(0);
}
