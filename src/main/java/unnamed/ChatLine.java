package unnamed;

/**
 * One line of the chat panel or of the chat history, with its colour.
 */
public final class ChatLine
{
	public String text;
	/**
	 * The colour the line is drawn in, kept paired with its text.
	 */
	public int color;
}
