package app.icons

/** Receiver of the app's own icon vectors in app.compose.icons, as Icons.Filled is for Material's. */
object IconScope
