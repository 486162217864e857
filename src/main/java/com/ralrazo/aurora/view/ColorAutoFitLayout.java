package com.ralrazo.aurora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrazo.aurora.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import intent.DensityUtils;

/**
 * Row of colour swatches that wraps onto as many lines as the width needs. With {@link #palette}
 * set, the first slot is the palette: it shows the custom colour (inside a ring of hues) and a tap
 * on it is reported with isPalette true, so the caller can open its colour picker. A tap is
 * selected only when the listener returns true.
 */
public class ColorAutoFitLayout extends View {

	/** Listener of a tap: the colour and whether the palette slot was tapped. */
	public interface ColorSelectListener {
		boolean onColorSelected(Integer color, boolean isPalette);
	}

	/** Listener of a tap that only needs the colour; the palette slot reports the first colour. */
	public interface OnColorSelectListener {
		boolean onColorSelect(Integer color);
	}

	private static final int[] STANDARD_COLORS = {
			0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB, 0xFF4FC3F7, 0xFF4DB6AC,
			0xFF81C784, 0xFFDCE775, 0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE,
	};
	private static final int[] HUES = {
			Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED,
	};

	private static final String RECENT_COLORS_KEY = "recent_custom_colors";
	private static final int MAX_RECENT = 6;

	private int[] colors = STANDARD_COLORS.clone();
	private boolean palette = true;
	private Integer paletteColor;
	private Integer selectColor;
	private boolean typeEventColor;
	private ColorSelectListener colorSelectListener;
	private OnColorSelectListener onColorSelectListener;

	private final int itemSize = DensityUtils.dpToPx(32);
	private final int minGap = DensityUtils.dpToPx(10);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int columns = 1;
	private float gapX;

	public ColorAutoFitLayout(Context context) {
		this(context, null);
	}

	public ColorAutoFitLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorAutoFitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(DensityUtils.dpToPx(2));
	}

	public int[] getDefaultColors() {
		return colors;
	}

	public boolean getPalette() {
		return palette;
	}

	public void setPalette(boolean palette) {
		this.palette = palette;
		requestLayout();
		invalidate();
	}

	public Integer getSelectColor() {
		return selectColor;
	}

	public void setSelectColor(Integer color) {
		selectColor = color;
		invalidate();
	}

	/** Marks the swatches as event colours: a custom colour picked here is kept among the recent ones. */
	public void setTypeEventColor(boolean typeEventColor) {
		this.typeEventColor = typeEventColor;
	}

	/** Colour shown in the palette slot; null or 0 shows the bare ring. */
	public void updatePaletteColor(Integer color) {
		paletteColor = color==null || color==0 ? null : color;
		invalidate();
	}

	public void setCustomColor(Integer color) {
		updatePaletteColor(color);
	}

	public void resetToDefaultColors() {
		colors = STANDARD_COLORS.clone();
		requestLayout();
		invalidate();
	}

	/** Shows the recently used custom colours instead of the defaults; false when there are none. */
	public boolean loadRecentColors() {
		List<Integer> recent = new ArrayList<>();
		for(String hex : SharedPrefUtils.getRecentColors()) {
			try {
				recent.add(Color.parseColor(hex));
			} catch(IllegalArgumentException e) {
				// A stored value that is not a colour is left out.
			}
		}
		if(recent.isEmpty()) {
			return false;
		}
		colors = new int[recent.size()];
		for(int i = 0; i<colors.length; i++) {
			colors[i] = recent.get(i);
		}
		requestLayout();
		invalidate();
		return true;
	}

	public void setColorSelectListener(ColorSelectListener listener) {
		colorSelectListener = listener;
	}

	public void setColorSelectListener(OnColorSelectListener listener) {
		onColorSelectListener = listener;
	}

	private boolean isPaletteSlot(int index) {
		return palette && index==0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if(MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.UNSPECIFIED) {
			width = getPaddingLeft() + getPaddingRight() + colors.length * (itemSize + minGap);
		}
		int available = Math.max(itemSize, width - getPaddingLeft() - getPaddingRight());
		columns = Math.max(1, Math.min(colors.length, (available + minGap) / (itemSize + minGap)));
		gapX = columns>1 ? (available - columns * itemSize) / (float) (columns - 1) : 0f;
		int rows = (colors.length + columns - 1) / columns;
		int height = getPaddingTop() + getPaddingBottom() + rows * itemSize + Math.max(0, rows - 1) * minGap;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	private float centerX(int index) {
		return getPaddingLeft() + (index % columns) * (itemSize + gapX) + itemSize / 2f;
	}

	private float centerY(int index) {
		return getPaddingTop() + (index / columns) * (itemSize + minGap) + itemSize / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = itemSize / 2f;
		for(int i = 0; i<colors.length; i++) {
			float cx = centerX(i);
			float cy = centerY(i);
			int color;
			if(isPaletteSlot(i)) {
				fillPaint.setShader(new SweepGradient(cx, cy, HUES, null));
				canvas.drawCircle(cx, cy, radius, fillPaint);
				fillPaint.setShader(null);
				if(paletteColor==null) {
					continue;
				}
				color = paletteColor;
				fillPaint.setColor(color);
				canvas.drawCircle(cx, cy, radius * 0.7f, fillPaint);
			} else {
				color = colors[i];
				fillPaint.setColor(color);
				canvas.drawCircle(cx, cy, radius * 0.8f, fillPaint);
			}
			if(selectColor!=null && selectColor==color) {
				ringPaint.setColor(color);
				canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth() / 2f, ringPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			return true;
		}
		if(event.getAction()==MotionEvent.ACTION_UP) {
			int index = indexAt(event.getX(), event.getY());
			if(index>=0) {
				performClick();
				onSlotClick(index);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private int indexAt(float x, float y) {
		float radius = itemSize / 2f;
		for(int i = 0; i<colors.length; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if(dx * dx + dy * dy<=radius * radius) {
				return i;
			}
		}
		return -1;
	}

	/** Reports a tap on the slot and selects its colour when the listener accepts it. */
	void onSlotClick(int index) {
		boolean paletteSlot = isPaletteSlot(index);
		Integer color = paletteSlot ? paletteColor : Integer.valueOf(colors[index]);
		boolean accepted = true;
		if(colorSelectListener!=null) {
			accepted = colorSelectListener.onColorSelected(color, paletteSlot);
		}
		if(onColorSelectListener!=null) {
			accepted = onColorSelectListener.onColorSelect(paletteSlot ? Integer.valueOf(colors[0]) : color) && accepted;
		}
		if(accepted && color!=null) {
			setSelectColor(color);
			if(typeEventColor && paletteSlot) {
				addRecentColor(String.format("#%06X", 0xFFFFFF & color));
			}
		}
	}

	/** Puts the colour first in the stored recent custom colours, keeping at most one row. */
	private static void addRecentColor(String hex) {
		List<String> recent = new ArrayList<>(SharedPrefUtils.getRecentColors());
		recent.remove(hex);
		recent.add(0, hex);
		while(recent.size()>MAX_RECENT) {
			recent.remove(recent.size() - 1);
		}
		SharedPrefUtils.putString(RECENT_COLORS_KEY, String.join(",", recent));
	}
}
