package app.ui.topbar;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.u1_2;

import calendar.agenda.calendarplanner.agendaplanner.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Draws the settings top bar with a fixed color, a no-op click handler, and the shared lambda2 as
 * nested content.
 */
public final class TopBarLambda3 implements Function2 {
   public static final TopBarLambda3 INSTANCE = new TopBarLambda3();

   private static final Unit emptyAction() {
      return Unit.INSTANCE;
   }

   public final void render(Composer composer, int changed) {
      if ((changed & 3) != 2 || !composer.b()) {
         if (ComposerKt.J()) {
            ComposerKt.traceEventStart(-1221834903, changed, -1, "com.ralrazo.aurora.compose.ui.view.ComposableSingletons$TopBarKt.lambda-3.<anonymous> (TopBar.kt:129)");
         }

         long color = u1_2.b.d();
         composer.q(1670470044);
         // Remember a no-op click handler across recompositions.
         Object remembered = composer.M();
         // The handler is built and stored only on the first composition, so later recompositions
         // pass CommonTopBar the same instance.
         if (remembered == Composer.a.a()) {
            remembered = (Function0) () -> emptyAction();
            composer.F(remembered);
         }

         composer.n();
         // Passes the shared lambda2 instance rather than a fresh lambda, so this argument stays
         // identical across recompositions.
         TopBarKt.CommonTopBar(true, R.string.general_settings, color, (Function0)remembered, TopBarComposableSingletonsKt.INSTANCE.getLambda2(), null, false, composer, 28086, 96);
         if (ComposerKt.J()) {
            ComposerKt.R();
         }
      } else {
         composer.k();
      }
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.render((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
