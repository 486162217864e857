package app.ui.topbar;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

/**
 * Shared composable lambdas built once at class load, so recompositions reuse the same instances.
 * Each integer key matches the traceEventStart key inside that lambda.
 */
public final class TopBarComposableSingletonsKt {
   public static final TopBarComposableSingletonsKt INSTANCE = new TopBarComposableSingletonsKt();
   public static Function2 lambda1 = ComposableLambdaKt.composableLambdaInstance(74096150, false, TopBarLambda1.INSTANCE);
   public static Function2 lambda2 = ComposableLambdaKt.composableLambdaInstance(270663491, false, TopBarLambda2.INSTANCE);
   public static Function2 lambda3 = ComposableLambdaKt.composableLambdaInstance(-1221834903, false, TopBarLambda3.INSTANCE);

   public final Function2 getLambda1() {
      return lambda1;
   }

   public final Function2 getLambda2() {
      return lambda2;
   }
}
