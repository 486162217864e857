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

public class EventDetailBinding extends ActivityBindingBase {
   /**
    * Maps view ids to slots in the bindings array, with slot 0 being the root. The count of 14
    * given to mapBindings must exceed the highest slot, which is 13.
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
      sViewsWithIds.put(R.id.event_detail_bottom, 9);
      sViewsWithIds.put(R.id.event_detail_more, 10);
      sViewsWithIds.put(R.id.event_detail_delete, 11);
      sViewsWithIds.put(R.id.event_detail_share, 12);
      sViewsWithIds.put(R.id.event_detail_edit, 13);
   }

   public EventDetailBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
   }

   public EventDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slots follow sViewsWithIds: ivBack gets event_detail_delete (11), ivDelete gets
      // event_detail_edit (13), ivEdit gets event_detail_more (10), ivShare gets
      // event_detail_share (12), and constraintRoot gets event_detail_bottom (9).
      super(bindingComponent, root, 0, (ComposeView)bindings[8], (ConstraintLayout)bindings[9], (ImageView)bindings[11], (ImageView)bindings[13], (ImageView)bindings[10], (ImageView)bindings[12], (FrameLayout)bindings[7], (LinearLayout)bindings[3], (View)bindings[5], (RelativeLayout)bindings[4], (SkinToolbar)bindings[6], (ShaderView)bindings[1], (View)bindings[2]);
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
