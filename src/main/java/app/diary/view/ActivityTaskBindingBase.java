package app.diary.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lorberio.resimpl.skin.view.SkinToolbar;
import com.ralrazo.aurora.view.ShaderView;

/**
 * Base binding holding a task detail screen's views. Every field is set once in the constructor
 * from slots chosen by the subclass.
 */
public abstract class ActivityTaskBindingBase extends ViewDataBinding {
   public final ComposeView composeView;
   public final ConstraintLayout constraintRoot;
   public final FrameLayout frameCreate;
   public final ImageView ivEdit;
   public final ImageView ivMore;
   public final LinearLayout llScroll;
   public final View pageTop;
   public final RelativeLayout rlToolbar;
   public final SkinToolbar skinToolbar;
   public final ShaderView toolbarScrollShader;
   public final View viewDarkBg;

   /**
    * The parameter order differs from the field order. Subclasses pass slots by position, so
    * ivEdit and ivMore must not be swapped.
    */
   public ActivityTaskBindingBase(Object bindingComponent, View root, int localFieldCount, ComposeView composeView, FrameLayout frameCreate, LinearLayout llScroll, View pageTop, RelativeLayout rlToolbar, SkinToolbar skinToolbar, ConstraintLayout constraintRoot, ImageView ivEdit, ImageView ivMore, ShaderView toolbarScrollShader, View viewDarkBg) {
      super(bindingComponent, root, localFieldCount);
      this.composeView = composeView;
      this.frameCreate = frameCreate;
      this.llScroll = llScroll;
      this.pageTop = pageTop;
      this.rlToolbar = rlToolbar;
      this.skinToolbar = skinToolbar;
      this.constraintRoot = constraintRoot;
      this.ivEdit = ivEdit;
      this.ivMore = ivMore;
      this.toolbarScrollShader = toolbarScrollShader;
      this.viewDarkBg = viewDarkBg;
   }
}
