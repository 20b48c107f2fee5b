// Stand-in for the Niagara framework: marker of the Baja interfaces.
package javax.baja.sys;

public interface BInterface
{
}
