package app.reminder

/**
 * The payload posted on the EventBus to tell open screens what changed; [code] names the change
 * (10001, 10002, ... as the subscribers' `when` branches read it).
 */
class EventMessage(val code: Int)
