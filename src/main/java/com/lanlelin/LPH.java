package com.lanlelin;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Abstract views layout params helper
 * 
 * @param <C>
 *            - children helper
 * @param <T>
 *            - type of views layout params
 */
public abstract class LPH<C extends LPH, T extends ViewGroup.LayoutParams> {
	/** size constant to indicate that the view should be as big as its parent */
	public static int MP = -1;

	/** same value as MP */
	public static int FP = -1;
	
	/** constant to indicate that the view should be only large enough to contain
	 * its content */
	public static int WC = -2;
			
	/** @return new Helper instance for linear layout with given params */
	public static LPHLinear linear(int width, int height) {
		return new LPHLinear(width, height);
	}

	/** @return new Helper instance for linear layout with FP width and height */
	public static LPHLinear linearFP() {
		// FP and MP are both -1, so linearFP() and linearMP() build identical params. The same
		// holds for the frame and relative variants.
		return linear(FP, FP);
	}

	/** @return new Helper instance for linear layout with MP width and height */
	public static LPHLinear linearMP() {
		return linear(MP, MP);
	}

	/** @return new Helper instance for linear layout with WC width and height */
	public static LPHLinear linearWC() {
		return linear(WC, WC);
	}
	
	/** @return new Helper instance for frame layout with given params */
	public static LPHFrame frame(int width, int height) {
		return new LPHFrame(width, height);
	}

	/** @return new Helper instance for frame layout with FP width and height */
	public static LPHFrame frameFP() {
		return frame(FP, FP);
	}

	/** @return new Helper instance for frame layout with MP width and height */
	public static LPHFrame frameMP() {
		return frame(MP, MP);
	}

	/** @return new Helper instance for frame layout with WC width and height */
	public static LPHFrame frameWC() {
		return frame(WC, WC);
	}
		
	/** @return new Helper instance for relative layout with given params */
	public static LPHRelative relative(int width, int height) {
		return new LPHRelative(width, height);
	}

	/** @return new Helper instance for relative layout with FP width and height */
	public static LPHRelative relativeFP() {
		return relative(FP, FP);
	}

	/** @return new Helper instance for relative layout with MP width and height */
	public static LPHRelative relativeMP() {
		return relative(MP, MP);
	}

	/** @return new Helper instance for relative layout with WC width and height */
	public static LPHRelative relativeWC() {
		return relative(WC, WC);
	}
			
	
	//-----------------------------------------
	
	private T mParams;
	
	/**
	 * Stores the given params object as is. Every setter edits this same instance, so get()
	 * returns whatever the chain has changed.
	 */
	public LPH(T params) {
		mParams = params;
	}
	
	/** @return layout params */
	public T get() {
		return mParams;
	}

	@SuppressWarnings("unchecked")
	public C setHeight(int height) {
		mParams.height = height;
		// Unchecked cast: chaining keeps the subclass type only because each concrete helper
		// passes itself as C (for example LPHLinear extends LPHMargin<LPHLinear, ...>).
		return (C) this;
	}
	
	@SuppressWarnings("unchecked")
	public C setWidth( int width) {
		mParams.width = width;
		return (C) this;
	}
	
	//-----------------------------------------

	public static class LPHWManager extends LPH<LPHWManager, WindowManager.LayoutParams> {
		/**
		 * Wraps window params, which are not margin params, so only width and height can be set
		 * through this helper.
		 */
		public LPHWManager(WindowManager.LayoutParams params) {
			super(params);
		}
	}
	
	/**
	 * The constructor's cast to T is unchecked. Subclasses must hand in params of exactly their
	 * own T, as LPHLinear, LPHFrame and LPHRelative do with their own LayoutParams classes.
	 */
	public static abstract class LPHMargin<C extends LPH, T extends ViewGroup.MarginLayoutParams> extends LPH<C, T> {
		public LPHMargin(ViewGroup.MarginLayoutParams params) {
			super((T)params);
		}

		/**
		 * Sets all four margins at once, overwriting any single margin set earlier in the chain.
		 */
		@SuppressWarnings("unchecked")
		public C setMargins(int left, int top, int right, int bottom) {
			get().leftMargin = left;
			get().topMargin = top;
			get().rightMargin = right;
			get().bottomMargin = bottom;
			return (C) this;
		}

		@SuppressWarnings("unchecked")
		public C setBottomMargin(int bottomMargin) {
			get().bottomMargin = bottomMargin;
			return (C) this;
		}

		@SuppressWarnings("unchecked")
		public C setLeftMargin(int leftMargin) {
			get().leftMargin = leftMargin;
			return (C) this;
		}

		@SuppressWarnings("unchecked")
		public C setRightMargin(int rightMargin) {
			get().rightMargin = rightMargin;
			return (C) this;
		}

		@SuppressWarnings("unchecked")
		public C setTopMargin(int topMargin) {
			get().topMargin = topMargin;
			return (C) this;
		}
	}
	public static class LPHLinear extends LPHMargin<LPHLinear, LinearLayout.LayoutParams> {
		public LPHLinear(int width, int height) {
			super(new LinearLayout.LayoutParams(width, height));
		}
		
		public LPHLinear setGravity(int gravity) {
			get().gravity = gravity;
			return this;
		}
		
		public LPHLinear setWeight(float weight) {
			get().weight = weight;
			return this;
		}
	}
	
	public static class LPHFrame extends LPHMargin<LPHFrame, FrameLayout.LayoutParams> {
		public LPHFrame(int width, int height) {
			super(new FrameLayout.LayoutParams(width, height));
		}
		
		public LPHFrame setGravity(int gravity) {
			get().gravity = gravity;
			return this;
		}
	}
	
	public static class LPHRelative extends LPHMargin<LPHRelative, RelativeLayout.LayoutParams> {
		public LPHRelative(int width, int height) {
			super(new RelativeLayout.LayoutParams(width, height));
		}
		
		public LPHRelative addRule(int verb) {
			get().addRule(verb);
			return this;
		}
		
		public LPHRelative addRule(int verb, int anchor) {
			get().addRule(verb, anchor);
			return this;
		}

		/**
		 * Adds verb as a standalone rule, then each entry of rules as a standalone rule too.
		 * Entries are never used as anchors. A null or empty array adds only verb.
		 */
		public LPHRelative addRules(int verb, int[] rules) {
			get().addRule(verb);
			if ((rules != null) && (rules.length > 0)) {
				for (int rule : rules) {
					get().addRule(rule);
				}
			}
			return this;
		}
		
		public LPHRelative alignWithParent(boolean align) {
			get().alignWithParent = align;
			return this;
		}
	}

}
