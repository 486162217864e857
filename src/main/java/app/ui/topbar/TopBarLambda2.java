package app.ui.topbar;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Composable content with an empty body. It draws nothing and only emits trace markers when
 * tracing is on.
 */
public final class TopBarLambda2 implements Function2 {
   public static final TopBarLambda2 INSTANCE = new TopBarLambda2();

   public final void render(Composer composer, int changed) {
      // Example: changed = 6 gives 6 & 3 = 2, so the body can be skipped; changed = 5 gives 1 and
      // always runs it.
      if ((changed & 3) != 2 || !composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            // This key must stay equal to the one registered for lambda2.
            ComposerKt.traceEventStart(270663491, changed, -1, "com.ralrazo.aurora.compose.ui.view.ComposableSingletons$TopBarKt.lambda-2.<anonymous> (TopBar.kt:129)");
         }

         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.render((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
