package q5;

import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import r5.BaseKeyframeAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the start, end and offset animations of a trim and forwards their
 * changes to the registered listeners.
 */
public class TrimPath implements DrawableContent, BaseKeyframeAnimation.AnimationListener {
  public final String name;
  public final boolean hidden;
  /**
   * Notified in the order added. Duplicates are not filtered, so adding a listener twice notifies
   * it twice.
   */
  public final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();
  public final ShapeTrimPath.Type type;
  public final BaseKeyframeAnimation start;
  public final BaseKeyframeAnimation end;
  public final BaseKeyframeAnimation offset;

  public TrimPath(BaseLayer layer, ShapeTrimPath trimPath) {
    name = trimPath.c();
    hidden = trimPath.g();
    type = trimPath.f();
    start = trimPath.e().createAnimation();
    end = trimPath.b().createAnimation();
    offset = trimPath.d().createAnimation();
    layer.j(start);
    layer.j(end);
    layer.j(offset);
    // All three animations report here, so a change to start, end or offset reaches every
    // listener.
    start.addUpdateListener(this);
    end.addUpdateListener(this);
    offset.addUpdateListener(this);
  }

  /**
   * One change to any of the three animations fans out to all listeners.
   */
  @Override
  public void onValueChanged() {
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onValueChanged();
    }
  }

  public void addListener(BaseKeyframeAnimation.AnimationListener listener) {
    listeners.add(listener);
  }

  /**
   * A trim does not depend on its sibling contents, so there is nothing to collect.
   */
  @Override
  public void setContents(List contentsBefore, List contentsAfter) {
  }

  public boolean isHidden() {
    return hidden;
  }

  public ShapeTrimPath.Type getType() {
    return type;
  }

  public BaseKeyframeAnimation getStart() {
    return start;
  }

  public BaseKeyframeAnimation getEnd() {
    return end;
  }

  public BaseKeyframeAnimation getOffset() {
    return offset;
  }
}
