/*
 * Contract for objects that release the resources they hold on request.
 */
package se.talviren.utils.imagezoom.utils;

public interface IDisposable
{
	void dispose ();
}
