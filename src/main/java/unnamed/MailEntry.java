package unnamed;

/**
 * A mail of the mail list: who sent it.
 */
public final class MailEntry
{
	public String sender;
}
