package app.diary.view;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.view.SkinToolbar;
import com.ralrazo.aurora.view.ShaderView;

public class TaskDetailBinding extends ActivityTaskBindingBase {
   /**
    * Slot 0 is the root. The count of 12 given to mapBindings covers slots 0 to 11.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public long mDirtyFlags;
   public final ConstraintLayout mboundView0;

   static {
      sViewsWithIds.put(R.id.toolbar_scroll_shader, 1);
      sViewsWithIds.put(R.id.view_dark_bg, 2);
      sViewsWithIds.put(R.id.ll_scroll, 3);
      sViewsWithIds.put(R.id.rl_toolbar, 4);
      sViewsWithIds.put(R.id.page_top, 5);
      sViewsWithIds.put(R.id.skin_toolbar, 6);
      sViewsWithIds.put(R.id.frame_create, 7);
      sViewsWithIds.put(R.id.detail_compose, 8);
      sViewsWithIds.put(R.id.task_detail_bottom, 9);
      sViewsWithIds.put(R.id.task_detail_more, 10);
      sViewsWithIds.put(R.id.task_detail_edit, 11);
   }

   public TaskDetailBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
   }

   public TaskDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slots follow sViewsWithIds: constraintRoot gets task_detail_bottom (9), ivMore gets
      // task_detail_more (10), and ivEdit gets task_detail_edit (11).
      super(bindingComponent, root, 0, (ComposeView)bindings[8], (FrameLayout)bindings[7], (LinearLayout)bindings[3], (View)bindings[5], (RelativeLayout)bindings[4], (SkinToolbar)bindings[6], (ConstraintLayout)bindings[9], (ImageView)bindings[11], (ImageView)bindings[10], (ShaderView)bindings[1], (View)bindings[2]);
      // -1 sets every flag bit until markDirty narrows it to 1.
      this.mDirtyFlags = -1L;
      this.mboundView0 = (ConstraintLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.setRootTag(root);
      this.markDirty();
   }

   @Override
   public void executeBindings() {
      synchronized (this) {
         this.mDirtyFlags = 0L;
         return;
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         if (this.mDirtyFlags == 0L) {
            return false;
         }
      }
      return true;
   }

   /**
    * Sets the single flag so hasPendingBindings() reports pending work.
    */
   public void markDirty() {
      synchronized (this) {
         this.mDirtyFlags = 1L;
      }
      this.requestRebind();
   }
}
