/*
 * A checked exception that only passes its message and cause on to Exception, with one constructor
 * for each of Exception's.
 */
package tw.com.fensavia.streaminglib;

public class RegisterException extends Exception
{
	private static final long serialVersionUID = -1394082993460642965L;
	public RegisterException()
	{
		super();
	}

	public RegisterException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public RegisterException(String detailMessage)
	{
		super(detailMessage);
	}

	public RegisterException(Throwable throwable)
	{
		super(throwable);
	}
}
