package q5;

import r5.BaseKeyframeAnimation;
import shapemodel.ShapeData;

/**
 * Content before a shape that can rewrite its ShapeData; ShapePathContent listens to it.
 */
public interface PathModifier extends DrawableContent {
  void addListener(BaseKeyframeAnimation.AnimationListener listener);
  ShapeData modifyShapeData(ShapeData shapeData);
}
