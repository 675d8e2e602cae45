/*
 * Base for cached resources: a type code set by each subclass and the source path.
 */
package unnamed;

public class Resource
{
	public byte type;

	public String path = "";

	public Resource() {}
}
