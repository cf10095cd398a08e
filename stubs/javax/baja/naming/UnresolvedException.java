// Stand-in for the Niagara framework's UnresolvedException: an ord that names nothing.
package javax.baja.naming;

public class UnresolvedException
  extends RuntimeException
{
  public UnresolvedException(String ord) { super(ord); }
}
