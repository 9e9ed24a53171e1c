/*
 * Serializable pair of a file name and its bytes, both set by setInformation.
 */
package obvilor.system.common;

import java.io.Serializable;

/**
 * @description File option interface.
 */
public interface FileOption extends Serializable
{
	String getName();

	byte[] getContent();

	void setInformation(String name, byte[] content);
}
