package com.lorberio.resimpl.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lorberio.resimpl.skin.data.SkinEntry;
import com.ralrazo.aurora.R;
import com.ralrazo.aurora.firebase.DataReportUtils;

import caldav.SkinManager;

import intent.ColorUtils;

import java.util.HashSet;
import java.util.Objects;

/**
 * Layout factory that creates views itself and records every skin attribute that applied, so a
 * later skin switch can re-apply those attributes to the same views.
 */
public class SkinLayoutInflater implements LayoutInflater.Factory2 {
    /**
     * Holds SkinViewInfo entries. Because their equality ignores context, the same view, attribute
     * and value is stored only once.
     */
    public HashSet skinViews = new HashSet();
    public SkinEntry currentSkin;

    public SkinLayoutInflater() {
        this.currentSkin = SkinManager.getSkin().getSkinEntry();
    }

    public void setSkinEntry(SkinEntry skinEntry) {
        this.currentSkin = skinEntry;
    }

    /**
     * 应用底部边缘皮肤属性
     * @param newSkinEntry 新的皮肤实体
     */
    public void applyBottomEdgeSkin(SkinEntry newSkinEntry) {
        if (newSkinEntry == null) {
            return;
        }

        // 当前皮肤不为空时才更新
        if (this.currentSkin != null) {
            // The stored skin is replaced only when one is already set. If it is null it stays
            // null, although the views below are still re-skinned with the new entry.
            this.currentSkin = newSkinEntry;
        }

        // Any exception ends the loop silently, so views after the failing one keep the old skin.
        try {
            // 遍历所有已收集的皮肤相关视图，只应用底部边缘属性
            for (SkinViewInfo info : (HashSet<SkinViewInfo>) skinViews) {
                // 只处理底部边缘属性
                if (info != null && "skinEdgeBottom".equals(info.attrName)) {
                    // 重新应用皮肤，只处理底部边缘属性
                    SkinHelper.applySkinAttribute(newSkinEntry, info.context, info.view,
                            info.attrName, info.attrValue);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 应用顶部边缘皮肤属性
     * @param newSkinEntry 新的皮肤实体
     */
    public void applyTopEdgeSkin(SkinEntry newSkinEntry) {
        if (newSkinEntry == null) {
            return;
        }

        // 当前皮肤不为空时才更新
        if (this.currentSkin != null) {
            this.currentSkin = newSkinEntry;
        }

        try {
            // 遍历所有已收集的皮肤相关视图，只应用顶部边缘属性
            for (SkinViewInfo info : (HashSet<SkinViewInfo>) skinViews) {
                // 只处理顶部边缘属性
                if (info != null && "skinEdgeTop".equals(info.attrName)) {
                    // 重新应用皮肤，只处理顶部边缘属性
                    SkinHelper.applySkinAttribute(newSkinEntry, info.context, info.view,
                            info.attrName, info.attrValue);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public void applySkin(SkinEntry newSkinEntry) {
        if (newSkinEntry == null) {
            return;
        }
        if (this.currentSkin != null) {
            this.currentSkin = newSkinEntry;
        }
        // Unlike the edge-only variants, an exception thrown while applying here is not caught and
        // reaches the caller.
        for (SkinViewInfo info : (HashSet<SkinViewInfo>) skinViews) {
            if (info != null) {
                SkinHelper.applySkinAttribute(newSkinEntry, info.context, info.view, info.attrName, info.attrValue);
            }
        }
    }

    /*
     * Views are only created by the four-argument variant.
     * */
    @Override
    public View onCreateView(String parent, Context context, AttributeSet attrs) {
        // Returning null lets LayoutInflater fall back to its own view creation for this call.
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // 安全地创建视图
        View view = createViewSafely(name, context, attrs);

        // A null view means creation was skipped or failed. LayoutInflater then creates the view
        // itself, and none of its skin attributes are recorded.
        if (view != null) {
            try {
                // 获取所有皮肤属性
                TypedArray typedArray = context
                        .obtainStyledAttributes(attrs, R.styleable.skin_attrs);
                // Only attributes actually set in the XML are counted, not every entry of
                // skin_attrs.
                int count = typedArray.getIndexCount();

                String srcValue = null;
                
                for (int i = 0; i < count; ++i) {
                    int attrId = typedArray.getIndex(i);
                    String skinAttrName = SkinAttrNames.getSkinAttrName(attrId);

                    // Index 13 goes through colour-or-resource resolution. Index 14 is held back
                    // and applied after the loop under "skinSrcDark", so it always runs after the
                    // view's other skin attributes, whatever their XML order.
                    if (attrId == 13) {
                        // 解析颜色或资源值后应用
                        String resId = resolveAttrValue(typedArray, attrId);
                        applySkinAttr(context, view, skinAttrName, resId);
                    } else if (attrId == 14) {
                        // 保存该值，稍后处理
                        srcValue = resolveAttrValue(typedArray, attrId);
                    } else {
                        // 其他属性
                        applySkinAttr(context, view, skinAttrName, typedArray.getString(attrId));
                    }
                }

                // 以 skinSrcDark 属性名应用保存的值
                if (srcValue != null) {
                    applySkinAttr(context, view, "skinSrcDark", srcValue);
                }

                typedArray.recycle();
            } catch (Exception ignore) {
            }
        }
        return view;
    }
    
    /**
     * 安全地创建视图
     * @param parent 视图类名
     * @param context 上下文
     * @param attrs 属性集
     * @return 创建的视图，如果失败则返回null
     */
    public final View createViewSafely(String parent, Context context, AttributeSet attrs) {
        try {
            // 跳过ViewStub和FragmentContainerView
            if (parent.contains("ViewStub") || parent.contains("FragmentContainerView")) {
                return null;
            }
            
            // A name without a dot is a platform class. Only "View" is looked up under
            // android.view.; other names are looked up under android.widget., then android.webkit.
            if (-1 == parent.indexOf('.')) {
                View view = null;
                if ("View".equals(parent)) {
                    view = LayoutInflater.from(context).createView(parent, "android.view.", attrs);
                }
                if (null == view) {
                    view = LayoutInflater.from(context).createView(parent, "android.widget.", attrs);
                }
                if (null == view) {
                    view = LayoutInflater.from(context).createView(parent, "android.webkit.", attrs);
                }
                return view;
            } else {
                // Fully qualified names are passed with no prefix.
                return LayoutInflater.from(context).createView(parent, null, attrs);
            }
        } catch (Exception e) {
            // 创建失败时记录错误但不中断流程
            e.printStackTrace();
            // Failures are reported and yield null, so inflation continues through
            // LayoutInflater's default path.
            DataReportUtils.reportException(e);
            return null;
        }
    }

    /**
     * 解析属性值
     * @param typedArray 类型化数组
     * @param attrId 属性ID
     * @return 解析后的属性值字符串
     */
    public final String resolveAttrValue(TypedArray typedArray, int attrId) {
        // -1 marks "not a colour". Opaque white (0xFFFFFFFF) also equals -1, so it takes the
        // resource-ID path.
        int defaultValue = -1;
        int value;
        try {
            value = typedArray.getColor(attrId, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
        }
        
        if (value == defaultValue) {
            // 不是颜色值，尝试获取资源ID
            int resId = typedArray.getResourceId(attrId, 0);
            // A resource ID is returned as its decimal string. Otherwise the raw string is
            // returned, which may be null.
            if (resId != 0) {
                return String.valueOf(resId);
            } else {
                return typedArray.getString(attrId);
            }
        } else {
            // 是颜色值，转换为字符串
            return ColorUtils.colorToString(value);
        }
    }

    /**
     * 应用皮肤属性
     * @param context 上下文
     * @param view 视图
     * @param attrKey 属性键
     * @param attrValue 属性值
     */
    public final void applySkinAttr(Context context, View view, String attrKey, String attrValue) {
        // Only keys starting with "skin" are tried. They are recorded only when applying them with
        // the current skin reports success.
        if (attrKey != null && attrKey.startsWith("skin")
                && SkinHelper.applySkinAttribute(this.currentSkin, context, view, attrKey, attrValue)) {
            this.skinViews.add(new SkinViewInfo(context, view, attrKey, attrValue));
        }

    }

    public static class SkinViewInfo {
        public Context context;
        public View view;
        public String attrName;
        public String attrValue;

        public SkinViewInfo(Context context, View view, String attrName, String attrValue) {
            this.context = context;
            this.view = view;
            this.attrName = attrName;
            this.attrValue = attrValue;
        }

        /**
         * Context is left out of equality and hashCode, so the same view is recognised across
         * contexts.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SkinViewInfo that = (SkinViewInfo) o;
            return Objects.equals(view, that.view) &&
                    Objects.equals(attrName, that.attrName) &&
                    Objects.equals(attrValue, that.attrValue);
        }

        @Override
        public int hashCode() {
            return Objects.hash(view, attrName, attrValue);
        }

        @Override
        public String toString() {
            return "SkinViewInfo{" +
                    "context=" + context +
                    ", view=" + view +
                    ", attrName='" + attrName + '\'' +
                    ", attrValue='" + attrValue + '\'' +
                    '}';
        }
    }


}
