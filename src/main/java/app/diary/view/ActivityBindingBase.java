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
 * Base binding holding a detail screen's views. Every field is set once in the constructor, and
 * the subclass decides which binding slot feeds each one.
 */
public abstract class ActivityBindingBase extends ViewDataBinding {
   public final ComposeView composeView;
   public final ConstraintLayout constraintRoot;
   public final ImageView ivBack;
   public final ImageView ivDelete;
   public final ImageView ivEdit;
   public final ImageView ivShare;
   public final FrameLayout frameCreate;
   public final LinearLayout llScroll;
   public final View pageTop;
   public final RelativeLayout rlToolbar;
   public final SkinToolbar skinToolbar;
   public final ShaderView toolbarScrollShader;
   public final View viewDarkBg;

   /**
    * Subclasses pass array slots by position. Reordering these parameters would silently swap
    * same-typed views, such as the four ImageViews, with no compile error.
    */
   public ActivityBindingBase(Object bindingComponent, View root, int localFieldCount, ComposeView composeView, ConstraintLayout constraintRoot, ImageView ivBack, ImageView ivDelete, ImageView ivEdit, ImageView ivShare, FrameLayout frameCreate, LinearLayout llScroll, View pageTop, RelativeLayout rlToolbar, SkinToolbar skinToolbar, ShaderView toolbarScrollShader, View viewDarkBg) {
      super(bindingComponent, root, localFieldCount);
      this.composeView = composeView;
      this.constraintRoot = constraintRoot;
      this.ivBack = ivBack;
      this.ivDelete = ivDelete;
      this.ivEdit = ivEdit;
      this.ivShare = ivShare;
      this.frameCreate = frameCreate;
      this.llScroll = llScroll;
      this.pageTop = pageTop;
      this.rlToolbar = rlToolbar;
      this.skinToolbar = skinToolbar;
      this.toolbarScrollShader = toolbarScrollShader;
      this.viewDarkBg = viewDarkBg;
   }
}
