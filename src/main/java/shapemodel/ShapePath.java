package shapemodel;

import com.airbnb.lottie.LottieDrawable;

import q5.DrawableContent;
import q5.ShapePathContent;
import v5.PathData;

/**
 * Single path shape; index is stored but used only in toString.
 */
public class ShapePath implements ShapeModel {
    public final int index;
    public final String name;
    public final PathData pathData;
    public final boolean hidden;

    public ShapePath(String name, int index, PathData pathData, boolean hidden) {
        this.name = name;
        this.index = index;
        this.pathData = pathData;
        this.hidden = hidden;
    }

    @Override
    public DrawableContent createContent(LottieDrawable lottieDrawable, com.airbnb.lottie.i_2 composition, com.airbnb.lottie.model.layer.a_2 layer) {
        // Unlike ShapeGroup, the composition is not passed on; only the drawable, layer and this
        // model are.
        return new ShapePathContent(lottieDrawable, layer, this);
    }

    public String getName() {
        return this.name;
    }

    public PathData getPathData() {
        return this.pathData;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {
        // Leaves out pathData so logging stays short.
        return "ShapePath{name=" + this.name + ", index=" + this.index + '}';
    }
}
