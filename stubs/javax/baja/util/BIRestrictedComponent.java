// Stand-in for the Niagara framework's BIRestrictedComponent: marks a component restricted in where it may live.
package javax.baja.util;

public interface BIRestrictedComponent
{
}
