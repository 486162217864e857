package app.diary.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lorberio.libbase.ui.view.RoundImageView;
import com.ralrazo.aurora.database.memo.MemoEntity;

/**
 * Base binding for a memo preview card. Every view field is set once in the constructor.
 */
public abstract class MemoPreviewBindingBase extends ViewDataBinding {
   public final TextView contentText;
   public final RoundImageView previewImage;
   public final TextView timeText;
   public final TextView titleText;
   public final ImageView videoBadge;
   public MemoEntity memo;

   /**
    * The parameter order differs from the field order. Subclasses pass views by position, so
    * titleText, contentText and timeText must not be swapped.
    */
   public MemoPreviewBindingBase(Object bindingComponent, View root, int localFieldCount, RoundImageView previewImage, ImageView videoBadge, TextView titleText, TextView contentText, TextView timeText) {
      super(bindingComponent, root, localFieldCount);
      this.previewImage = previewImage;
      this.videoBadge = videoBadge;
      this.titleText = titleText;
      this.contentText = contentText;
      this.timeText = timeText;
   }

   /**
    * Implementations store the memo for the next rebind.
    */
   public abstract void bindMemo(MemoEntity memo);
}
