// Stand-in for the Niagara framework's BIDataValue: marks the values a BFacets may hold.
package javax.baja.data;

public interface BIDataValue
{
}
