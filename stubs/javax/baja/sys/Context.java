// Stand-in for the Niagara framework's Context: an identity passed along with a change.
package javax.baja.sys;

public interface Context
{
}
