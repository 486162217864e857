package app.diary.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.lorberio.libbase.ui.view.RoundImageView;
import com.ralrazo.aurora.database.memo.MemoEntity;

/**
 * Base binding for a memo list item. memo is the bound variable, and it changes only through
 * bindMemo.
 */
public abstract class MemoItemBindingBase extends ViewDataBinding {
   public final View audioBg;
   public final TextView audioContent;
   public final ImageView audioIcon;
   public final TextView audioName;
   public final Group audioGroup;
   public final RoundImageView imagePreview;
   public final ImageView pinIcon;
   public final TextView diaryText;
   public final TextView timeText;
   public final TextView titleText;
   public final View viewBg;
   public MemoEntity memo;

   public MemoItemBindingBase(Object bindingComponent, View root, int localFieldCount, View audioBg, TextView audioContent, ImageView audioIcon, TextView audioName, Group audioGroup, RoundImageView imagePreview, ImageView pinIcon, TextView diaryText, TextView timeText, TextView titleText, View viewBg) {
      super(bindingComponent, root, localFieldCount);
      this.audioBg = audioBg;
      this.audioContent = audioContent;
      this.audioIcon = audioIcon;
      this.audioName = audioName;
      this.audioGroup = audioGroup;
      this.imagePreview = imagePreview;
      this.pinIcon = pinIcon;
      this.diaryText = diaryText;
      this.timeText = timeText;
      this.titleText = titleText;
      this.viewBg = viewBg;
   }

   /**
    * Implementations store the memo and flag it, so the next binding pass refreshes every
    * memo-derived view.
    */
   public abstract void bindMemo(MemoEntity memo);
}
