package app.ui.topbar;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Composable content with an empty body. It draws nothing and only emits trace markers when
 * tracing is on.
 */
public final class TopBarLambda1 implements Function2 {
   public static final TopBarLambda1 INSTANCE = new TopBarLambda1();

   public final void render(Composer composer, int changed) {
      // The skip branch is possible only when the low two bits of changed are 2. Example: 6 & 3 =
      // 2, while 5 & 3 = 1 always runs the body.
      if ((changed & 3) != 2 || !composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            // This key must stay equal to the one registered for lambda1.
            ComposerKt.traceEventStart(74096150, changed, -1, "com.ralrazo.aurora.compose.ui.view.ComposableSingletons$TopBarKt.lambda-1.<anonymous> (TopBar.kt:69)");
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
