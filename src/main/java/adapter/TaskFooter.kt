package adapter

/**
 * The last row of the all-tasks list: the link to the completed tasks.
 */
object TaskFooter
