/*
 * Binds one memo to the preview row's image, video badge, title, body text and time. bindMemo
 * stores the memo, sets the dirty bit and asks for a rebind; executeBindings later clears the bit
 * under the object's lock and pushes the memo's fields through the DiaryBindings helpers, so
 * several bindMemo calls before one pass cost a single binding.
 */
package app.diary.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import diary.DiaryBody;
import com.lorberio.libbase.ui.view.RoundImageView;
import com.ralrazo.aurora.database.memo.MemoEntity;

import java.util.List;

/**
 * The memo list row (adapter_memo_list), as the data binding compiler writes it: slot 0 is the
 * root, slots 1 to 5 go by binding_N tags in the constructor's order.
 */
public class MemoPreviewBinding extends MemoPreviewBindingBase {
   public long mDirtyFlags;

   public MemoPreviewBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, null));
   }

   /**
    * Every mapped view has its tag cleared once its reference is taken, and the root gets the
    * binding's own tag so the binding can be found again from the root view.
    */
   private MemoPreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (RoundImageView)bindings[1], (ImageView)bindings[2], (TextView)bindings[3], (TextView)bindings[4], (TextView)bindings[5]);
      for (Object view : bindings) {
         ((View)view).setTag(null);
      }
      this.setRootTag(root);
      // Starting dirty makes the first binding pass run even if bindMemo is never called.
      this.mDirtyFlags = 1L;
      this.requestRebind();
   }

   @Override
   public void executeBindings() {
      synchronized (this) {
         // The test and the reset share one synchronized block, so of two overlapping passes only
         // one goes on to bind.
         if (this.mDirtyFlags == 0L) return;
         this.mDirtyFlags = 0L;
      }
      MemoEntity entity = this.memo;
      // With a null memo the helpers receive a null title and body list and 0L for both times.
      String title = entity == null ? null : entity.getTitle();
      List<DiaryBody> bodyList = entity == null ? null : entity.getBodyList();
      DiaryBindings.bindDiaryImagePreview(this.previewImage, bodyList);
      DiaryBindings.bindVideoBadgeVisibility(this.videoBadge, bodyList);
      DiaryBindings.bindOptionalText(this.titleText, title);
      DiaryBindings.bindDiaryText(this.contentText, bodyList, title);
      DiaryBindings.bindUpdateOrCreateTime(this.timeText, entity == null ? 0L : entity.getCreateTime(), entity == null ? 0L : entity.getUpdateTime());
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         return this.mDirtyFlags != 0L;
      }
   }

   @Override
   public void bindMemo(MemoEntity memo) {
      this.memo = memo;
      synchronized (this) {
         this.mDirtyFlags |= 1L;
      }
      super.requestRebind();
   }
}
