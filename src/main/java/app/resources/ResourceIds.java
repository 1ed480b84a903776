/*
 * Holds one integer constant as a public static field.
 */
package app.resources;

public final class ResourceIds
{
	public static final int resId = 2131230829;
}
