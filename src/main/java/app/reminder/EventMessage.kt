package app.reminder

/**
 * The EventBus message the data centres post when events or tasks change; code tells which kind
 * of data changed (the event source type, 1001/1002 for app and Google tasks, 10001 for any task).
 */
class EventMessage(val code: Int)
