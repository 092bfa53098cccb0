/*
 * Single-method contract for filling a Container with component registrations; implementations may
 * throw any exception.
 */
package ixvaria.mentacontainer;

import org.mentacontainer.Container;

public interface Configuration {
	void configure(Container container) throws Exception;
}
