/*
 * Helpers that look up child views by id and then change their visibility, text color, stroke
 * color or typeface, plus a check of whether an image's muted color is light. The lookups return
 * null when the parent is null, the id is not found or the view has another type, and the setters
 * then do nothing.
 */
package com.zalterix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterix.widget.NVImageView;

public class ViewUtils {
	/**
	 * A hidden view is set to GONE rather than INVISIBLE, so it takes no layout space.
	 */
	public static void show(View parent, int viewId, boolean show) {
		if (parent != null) {
			View v = parent.findViewById(viewId);
			if (v != null) {
				v.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	public static void setTextColor(View parentView, int resId, int color) {
		TextView textView = getTextView(parentView, resId);
		if (textView != null) {
			textView.setTextColor(color);
		}
	}
	
	public static void setImageStrokeColor(View parentView, int resId, int color) {
		NVImageView imageView = getNVImageView(parentView, resId);
		if (imageView != null) {
			// The field is written directly, so invalidate() is needed to redraw with the new
			// color.
			imageView.strokeColor = color;
			imageView.invalidate();
		}
	}
	
	public static void setExtraBlodTypeface(Context context, TextView textView) {
		if (textView != null) {
			// Every call loads the font from assets again, and the file name must match the asset
			// exactly.
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "LFT Etica-ExtraBold.otf");
			textView.setTypeface(tf);
		}
	}
	
	public static void setGothamBoldTypeface(Context context, TextView textView) {
		if (textView != null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "Gotham-Bold.otf");
			textView.setTypeface(tf);
		}
	}
	
	public static void setGothamMediumTypeface(Context context, TextView textView) {
		if (textView != null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "Gotham-Book.otf");
			textView.setTypeface(tf);
		}
	}
	
	public static TextView getTextView(View parentView, int resId) {
		TextView textView = null;
		if (parentView != null) {
			View view = parentView.findViewById(resId);
			if (view instanceof TextView) {
				textView = (TextView)view;
			}
		}
		
		return textView;
	}
	
	public static NVImageView getNVImageView(View parentView, int resId) {
		NVImageView imageView = null;
		if (parentView != null) {
			View view = parentView.findViewById(resId);
			if (view instanceof NVImageView) {
				imageView = (NVImageView)view;
			}
		}
		
		return imageView;
	}
	
	public static boolean isLightTone(ImageView imageView) {
		
		if (imageView == null) {
			return false;
		}
		
		boolean islightTone = false;
		// Only a BitmapDrawable is analyzed; any other drawable, or no drawable, gives false.
		if (imageView.getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
			Palette.Swatch swatch;
			
			// The palette is generated on the calling thread.
			Palette palette = Palette.from(bitmap).generate();
			swatch = palette.getMutedSwatch();
			
			if (swatch != null) {
				// Index 2 of the HSL array is lightness in 0..1, so 0.62 counts as light while
				// exactly 0.5 does not; a missing muted swatch gives false.
				if (swatch.getHsl()[2] > 0.5) {
					islightTone = true;
				}
			}
			
		}
		
		return islightTone;
	}
}
