// Stand-in for the Niagara framework's IFuture: the pending result of posted work.
package javax.baja.util;

public interface IFuture
{
}
