// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): an object that has an identifier.
package net.sourceforge.dorlaria.fw.id;

public interface IHasIdentifier {
	IIdentifier getIdentifier();
}
