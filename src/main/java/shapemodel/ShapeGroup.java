package shapemodel;

import com.airbnb.lottie.LottieDrawable;

import java.util.Arrays;
import java.util.List;

import q5.DrawableContent;
import q5.ShapeGroupContent;

/**
 * Immutable group of child shape models; the shapes list is stored as given, so the caller keeps
 * ownership and later changes to it show through.
 */
public class ShapeGroup implements ShapeModel {
    public final String name;
    public final List shapes;
    public final boolean hidden;

    public ShapeGroup(String name, List shapes, boolean hidden) {
        this.name = name;
        this.shapes = shapes;
        this.hidden = hidden;
    }

    @Override
    public DrawableContent createContent(LottieDrawable lottieDrawable, com.airbnb.lottie.i_2 composition, com.airbnb.lottie.model.layer.a_2 layer) {
        // A group yields a ShapeGroupContent that also receives the composition, which ShapePath
        // does not pass to its content.
        return new ShapeGroupContent(lottieDrawable, layer, this, composition);
    }

    public List getShapes() {
        return this.shapes;
    }

    public String getName() {
        return this.name;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {
        return "ShapeGroup{name='" + this.name + "' Shapes: " + Arrays.toString(this.shapes.toArray()) + '}';
    }
}
