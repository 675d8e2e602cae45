package unnamed;

/**
 * A task of the task list: the lines of its names and targets.
 */
public final class TaskEntry
{
	public String[] names;
}
