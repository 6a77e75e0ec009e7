package unnamed

/** A marker on event types; it adds no behaviour. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPEALIAS)
@Retention(AnnotationRetention.BINARY)
annotation class EventModel
