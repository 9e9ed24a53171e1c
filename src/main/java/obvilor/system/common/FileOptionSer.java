/*
 * Pairs a file name with its raw bytes. setInformation sets both at once, and getContent returns
 * the stored array itself.
 */
package obvilor.system.common;

/**
 * 可序列化的文件传输对象：文件名及其内容
 */
public class FileOptionSer implements FileOption
{
	private static final long serialVersionUID = 1L;

	private String name;

	private byte[] content;

	public String getName()
	{
		return name;
	}

	public byte[] getContent()
	{
		return content;
	}

	public void setInformation(String name, byte[] content)
	{
		this.name = name;
		this.content = content;
	}
}
