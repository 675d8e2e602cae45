package unnamed;

/**
 * A mail of the mail list: who sent it.
 */
public final class MailEntry
{
	/** Subject, sending date and body, shown on the mail's detail page. */
	public String title;
	public String date;
	public String content;
	/**
	 * All four strings stay null until set; this class supplies no defaults.
	 */
	public String sender;
}
