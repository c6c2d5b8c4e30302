// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): an object's identifier.
package net.sourceforge.dorlaria.fw.id;

public interface IIdentifier {
}
