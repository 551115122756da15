/*
 * Hosts a color picker made of a grid of fixed swatches and a free color picker, inside a panel
 * that opens and closes with animations. A tap on a swatch goes to the OnColorItemClickListener as
 * position -1 plus that swatch's color. A color from the free picker goes to the
 * OnColorPickClickListener. The down arrow opens the panel and the up arrow closes it. Both
 * listeners are plain fields set after construction, and each callback checks for null first, so
 * events that arrive before a listener is set are dropped.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class ColorPickView extends LinearLayout implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	public interface OnColorItemClickListener {
		public void onItemClick(int position, int color);
	}

	public interface OnColorPickClickListener {
		public void onColorchange(int color);
	}

	private Context mContext;
	private GridView mGridView;
	private ColorPickerAdapter mAdapter;
	private OnColorItemClickListener mClick;
	private OnColorPickClickListener mColorPickClick;
	private ImageView mUpNarrow;
	private ImageView mDownNarrow;
	private ColorFreePickerView mFreeColorView;
	private LinearLayout mAnimLayout;
	private LinearLayout mBellow;
	private LinearLayout mColorView;

	public ColorPickView(Context context) {
		this(context, null);

	}

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	/**
	 * Called from the constructor, so no listener can be set yet. The inflate attaches the
	 * layout's views as direct children of this view, and each findViewById below depends on that
	 * inflation having run first.
	 */
	private void init() {

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.color_picker_grid,
				this, true);

		mColorView = (LinearLayout) findViewById(R.id.color_pick);
		mGridView = (GridView) findViewById(R.id.grid);
		mUpNarrow = (ImageView) findViewById(R.id.up);
		mBellow = (LinearLayout) findViewById(R.id.bellow);
		mDownNarrow = (ImageView) findViewById(R.id.down);
		mAnimLayout = (LinearLayout) findViewById(R.id.anmilayout);
		mDownNarrow.setOnClickListener(this);
		mUpNarrow.setOnClickListener(this);
		mFreeColorView = (ColorFreePickerView) findViewById(R.id.colorpick);
		// Forces the color panel visible even when the inflated layout marks it GONE.
		if (mColorView.getVisibility() == View.GONE) {
			mColorView.setVisibility(View.VISIBLE);
		}
		mFreeColorView
				.setColorClick(new ColorFreePickerView.ColorPickListener() {

					@Override
					public void onColorPicked(int color) {
						// Picks made before setColor has supplied a listener are ignored.
						if (mColorPickClick != null) {
							mColorPickClick.onColorchange(color);
						}
					}
				});
		// The adapter reads the static mColors array directly rather than the array passed to it.
		mAdapter = new ColorPickerAdapter(mColors, getContext(),
				0);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * Only reports position -1 and the color at index 0 to the item listener; nothing in the
	 * view's own state changes.
	 */
	public void reset() {
		if (mClick != null) {
			mClick.onItemClick(-1, mColors[0]);
		}

	}

	/**
	 * Fourteen color ints. Their order sets the grid order, and index 0 is the color that reset
	 * reports.
	 */
	private static final int[] mColors = { 0xFF000000, 0xFF3E3E3E, 0xFF6E6E6E,
			0xFF9A9A9A, 0xFFCECECE, 0xFFE4E4E4, 0xFFFFFFFF, 0xFFFF00B4,
			0xFFAE00FF, 0xFF1200FF, 0xFF00E300, 0xFFF6FF00, 0xFFFFA200,
			0xFFFF3000 };

	public void setItemClick(OnColorItemClickListener click) {
		mClick = click;
	}

	/**
	 * Listener for colors from the free picker, not for grid swatches.
	 */
	public void setColor(OnColorPickClickListener click) {
		mColorPickClick = click;
	}

	private class ColorPickerAdapter extends BaseAdapter {

		public ColorPickerAdapter(int[] resource, Context context, int high) {
			if (mClick != null) {
				mClick.onItemClick(-1, mColors[0]);
			}
		}

		@Override
		public int getCount() {
			return mColors == null ? 0 : mColors.length;
		}

		@Override
		public Object getItem(int position) {
			return mColors == null ? null : mColors[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// View-holder recycling: a new row is inflated only when no recycled view is offered,
			// and the holder is kept in the view's tag so later binds skip findViewById.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.color_view, null);
				holder = new ViewHolder();
				holder.mIcon = (ColorView) convertView
						.findViewById(R.id.color_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, because a recycled view still shows the color of the position it
			// last held.
			holder.mIcon.setParam(mColors[position]);

			// The click listener sits on the swatch itself, and a new one is made on each bind so
			// it captures the current position. It reports -1, not the position, together with
			// that position's color.
			holder.mIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mClick != null) {
						mClick.onItemClick(-1, mColors[position]);
					}

				}
			});
			return convertView;
		}

		private class ViewHolder {
			ColorView mIcon;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * The down arrow shows the panel, hides itself and attaches down_in to mBellow with
	 * setAnimation, so it plays when the view next draws. The up arrow starts up_out at once.
	 * Other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Animation anim;
		int downInAnimId = R.anim.down_in;
		int upOutAnimId = R.anim.up_out;
		switch (id) {
		case R.id.down:
			mAnimLayout.setVisibility(View.VISIBLE);
			mDownNarrow.setVisibility(View.GONE);
			anim = AnimationUtils.loadAnimation(mContext, downInAnimId);
			mBellow.setAnimation(anim);
			break;

		case R.id.up:
			anim = AnimationUtils.loadAnimation(mContext, upOutAnimId);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// Hiding waits for the animation to end, so the panel stays visible while it
				// slides out and the down arrow comes back only afterwards.
				@Override
				public void onAnimationEnd(Animation animation) {

					mAnimLayout.setVisibility(View.GONE);
					mDownNarrow.setVisibility(View.VISIBLE);
				}
			});
			mBellow.startAnimation(anim);
			break;

		default:
			break;
		}

	}
}
