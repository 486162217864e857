package app.diary.view;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;

import diary.DiaryBody;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.libbase.ui.view.RoundImageView;
import com.ralrazo.aurora.database.memo.MemoEntity;

import java.util.List;

public class MemoItemBinding extends MemoItemBindingBase {
   /**
    * Only views without bound data are listed here; the data-bound views take slots 1 to 8 and the
    * root takes slot 0. The 12 slots cover 0 to 11.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public long mDirtyFlags;
   public final ConstraintLayout mboundView0;

   static {
      sViewsWithIds.put(R.id.view_bg, 9);
      sViewsWithIds.put(R.id.audio_bg, 10);
      sViewsWithIds.put(R.id.audio_icon, 11);
   }

   public MemoItemBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
   }

   public MemoItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (View)bindings[10], (TextView)bindings[6], (ImageView)bindings[11], (TextView)bindings[5], (Group)bindings[4], (RoundImageView)bindings[7], (ImageView)bindings[1], (TextView)bindings[3], (TextView)bindings[8], (TextView)bindings[2], (View)bindings[9]);
      // -1 is overwritten by markDirty to 2 before the constructor returns.
      this.mDirtyFlags = -1L;
      this.audioContent.setTag(null);
      this.audioName.setTag(null);
      this.audioGroup.setTag(null);
      this.imagePreview.setTag(null);
      this.pinIcon.setTag(null);
      this.mboundView0 = (ConstraintLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.diaryText.setTag(null);
      this.timeText.setTag(null);
      this.titleText.setTag(null);
      this.setRootTag(root);
      this.markDirty();
   }

   @Override
   public void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         // The flags are read and reset under the lock. A bindMemo arriving after this sets bit 1
         // again, so its update is not lost.
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      MemoEntity entity = this.memo;
      // Both bit 1 (bindMemo) and bit 2 (markDirty) trigger a rebind. Example: after the
      // constructor the flags are 2, and 2 & 3 = 2, so the views are bound with the null-memo
      // defaults below.
      long memoDirty = dirtyFlags & 3L;
      String title;
      boolean hasAudio;
      long updateTime;
      String firstAudioName;
      String firstAudioContent;
      long createTime;
      long pinTime;
      List<DiaryBody> bodyList;
      // A null memo gives null texts, no audio, zero times and a null body list.
      if (memoDirty != 0L && entity != null) {
         title = entity.getTitle();
         hasAudio = entity.hasAudio();
         updateTime = entity.getUpdateTime();
         firstAudioName = entity.getFirstAudioName();
         firstAudioContent = entity.getFirstAudioContent();
         createTime = entity.getCreateTime();
         pinTime = entity.getPinTime();
         bodyList = entity.getBodyList();
      } else {
         title = null;
         firstAudioContent = null;
         updateTime = 0L;
         createTime = 0L;
         pinTime = 0L;
         hasAudio = false;
         firstAudioName = null;
         bodyList = null;
      }
      // When neither bit is set, the views are left untouched.
      if (memoDirty != 0L) {
         TextViewBindingAdapter.setText(this.audioContent, firstAudioContent);
         TextViewBindingAdapter.setText(this.audioName, firstAudioName);
         DiaryBindings.setGroupVisibility(this.audioGroup, hasAudio);
         DiaryBindings.bindDiaryImagePreview(this.imagePreview, bodyList);
         DiaryBindings.bindMediaVisibility(this.pinIcon, pinTime);
         DiaryBindings.bindDiaryText(this.diaryText, bodyList, title);
         DiaryBindings.bindUpdateOrCreateTime(this.timeText, createTime, updateTime);
         DiaryBindings.bindOptionalText(this.titleText, title);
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
    * ORs in bit 1, so an initial bit 2 that is still pending is kept.
    */
   @Override
   public void bindMemo(MemoEntity memo) {
      this.memo = memo;
      synchronized (this) {
         this.mDirtyFlags |= 1L;
      }
      this.notifyPropertyChanged(2);
      super.requestRebind();
   }

   /**
    * Replaces any pending bit 1 with 2. Either bit triggers the same full rebind, so no update is
    * lost.
    */
   public void markDirty() {
      synchronized (this) {
         this.mDirtyFlags = 2L;
      }
      this.requestRebind();
   }
}
