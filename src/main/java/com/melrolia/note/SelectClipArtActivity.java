/*
 * Shows three collapsible grids of clip art (stamps, shapes and continuous items) and returns the
 * user's pick to the caller. Each arrow toggles its section with slide animations; a grid tap
 * finishes with RESULT_OK and an intent holding "type" (0 stamp, 1 shape, 2 continuous) and "res".
 * For stamps and continuous items "res" is a drawable id, for shapes it is the grid position. All
 * three grids use one adapter class switched by an int. buildLayout also runs on configuration
 * changes, replacing every view.
 */
package com.melrolia.note;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SelectClipArtActivity extends BaseNoteActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Order matches the stamp grid, and the value at a tapped position is returned as res:
	 * position 3 returns stamp4.
	 */
	public static final Integer[] stampIds = { R.drawable.stamp1,
			R.drawable.stamp2, R.drawable.stamp3, R.drawable.stamp4,
			R.drawable.stamp5, R.drawable.stamp6, R.drawable.stamp7,
			R.drawable.stamp8, R.drawable.stamp9, R.drawable.stamp10,
			R.drawable.stamp11, R.drawable.stamp12, R.drawable.stamp13,
			R.drawable.stamp14, R.drawable.stamp15, R.drawable.stamp16,
			R.drawable.stamp17, R.drawable.stamp18, R.drawable.stamp19,
			R.drawable.stamp20, R.drawable.stamp21, R.drawable.stamp22,
			R.drawable.stamp23, R.drawable.stamp24, R.drawable.stamp25,
			R.drawable.stamp26, R.drawable.stamp27, R.drawable.stamp28,
			R.drawable.stamp29, R.drawable.stamp30, R.drawable.stamp31,
			R.drawable.stamp32, R.drawable.stamp33, R.drawable.stamp34,
			R.drawable.stamp35, R.drawable.stamp36, R.drawable.stamp37,
			R.drawable.stamp38, R.drawable.stamp39, R.drawable.stamp40,
			R.drawable.stamp41, R.drawable.stamp42, R.drawable.stamp43,
			R.drawable.stamp44, R.drawable.stamp45, R.drawable.stamp46,
			R.drawable.stamp47, R.drawable.stamp48,
			R.drawable.stamp49, R.drawable.stamp50, R.drawable.stamp51,
			R.drawable.stamp52, R.drawable.stamp53, R.drawable.stamp54,
			R.drawable.stamp55, R.drawable.stamp56, R.drawable.stamp57,
			R.drawable.stamp58, R.drawable.stamp59,
			R.drawable.stamp60, R.drawable.stamp61, R.drawable.stamp62,
			R.drawable.stamp63, R.drawable.stamp64 };

	/**
	 * Sixteen entries over ten drawables, with shape6 at positions 5, 10 and 15; since shape picks
	 * return the position, the same image can yield 5, 10 or 15.
	 */
	public static final Integer[] shapeIds = { R.drawable.shape1,
			R.drawable.shape2, R.drawable.shape3, R.drawable.shape4,
			R.drawable.shape5, R.drawable.shape6, R.drawable.shape7,
			R.drawable.shape8, R.drawable.shape9, R.drawable.shape10,
			R.drawable.shape6, R.drawable.shape7, R.drawable.shape8,
			R.drawable.shape9, R.drawable.shape10, R.drawable.shape6 };

	public static final Integer[] continuousIds = { R.drawable.memo_continuous_01,
			R.drawable.memo_continuous_02, R.drawable.memo_continuous_03,
			R.drawable.memo_continuous_04, R.drawable.memo_continuous_05,
			R.drawable.memo_continuous_06, R.drawable.memo_continuous_07,
			R.drawable.memo_continuous_08, R.drawable.memo_continuous_09,
			R.drawable.memo_continuous_10, R.drawable.memo_continuous_11,
			R.drawable.memo_continuous_12, R.drawable.memo_continuous_13,
			R.drawable.memo_continuous_14, R.drawable.memo_continuous_15,
			R.drawable.memo_continuous_16 };


	private ImageView stampArrow;
	private ImageView shapeArrow;
	private ImageView continuousArrow;

	private GridView stampGrid;
	private GridView shapeGrid;
	private GridView continuousGrid;

	private ClipArtAdapter stampAdapter;
	private ClipArtAdapter shapeAdapter;
	private ClipArtAdapter continuousAdapter;

	/**
	 * Display height in pixels, read on every build so the stamp section gets a third of it: 1920
	 * gives 640.
	 */
	private int screenHeight;

	private LinearLayout stampContainer;
	private LinearLayout shapeContainer;
	private LinearLayout continuousContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildLayout();
	}

	/**
	 * Rerun on configuration changes: setContentView replaces every view, so fields, adapters and
	 * listeners are rebound here and each section's open or closed state returns to the layout's
	 * defaults.
	 */
	private void buildLayout() {
		setContentView(R.layout.selectclipart);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		stampContainer = (LinearLayout) findViewById(R.id.stamp_grid);
		stampArrow = (ImageView) findViewById(R.id.stamp_arrow);
		stampGrid = (GridView) findViewById(R.id.grid);
		shapeContainer = (LinearLayout) findViewById(R.id.clip_shape_grid);
		shapeGrid = (GridView) findViewById(R.id.shape_grid);
		shapeArrow = (ImageView) findViewById(R.id.shape_arrow);
		continuousArrow = (ImageView) findViewById(R.id.continuous_arrow);
		continuousGrid = (GridView) findViewById(R.id.continuous_grid);
		continuousContainer = (LinearLayout) findViewById(R.id.clip_continuous_grid);

		// Only the stamp section gets an explicit height; the other two keep their layout sizes.
		stampContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight/3));

		// The int picks which id array the adapter reads, in the same 0, 1, 2 order used for the
		// result type.
		stampAdapter = new ClipArtAdapter(0);
		shapeAdapter = new ClipArtAdapter(1);
		continuousAdapter = new ClipArtAdapter(2);

		stampArrow.setOnClickListener(this);
		shapeArrow.setOnClickListener(this);
		continuousArrow.setOnClickListener(this);
		stampGrid.setAdapter(stampAdapter);
		stampGrid.setOnItemClickListener(this);
		shapeGrid.setAdapter(shapeAdapter);
		shapeGrid.setOnItemClickListener(this);
		continuousGrid.setAdapter(continuousAdapter);
		continuousGrid.setOnItemClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stamp_arrow:
			// Opening shows the section at once and plays down_in; closing plays up_out first and
			// hides section and grid only in onAnimationEnd, so the slide stays visible. The arrow
			// icon follows the state, and the other two arrows repeat this pattern.
			if (stampContainer.getVisibility() == View.GONE) {
				stampContainer.setVisibility(View.VISIBLE);
				stampGrid.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						SelectClipArtActivity.this, R.anim.down_in);
				// setAnimation lets the animation run when the newly visible grid is next drawn.
				stampGrid.setAnimation(animation);
				stampArrow.setImageResource(R.drawable.memo_arrow_outspread);
			} else {
				Animation animation = AnimationUtils.loadAnimation(
						SelectClipArtActivity.this, R.anim.up_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						stampGrid.setVisibility(View.GONE);
						stampContainer.setVisibility(View.GONE);
						stampArrow.setImageResource(R.drawable.memo_arrow_furl);
					}

				});
				stampGrid.startAnimation(animation);
			}
			break;
		case R.id.continuous_arrow:
			if (continuousContainer.getVisibility() == View.GONE) {
				continuousContainer.setVisibility(View.VISIBLE);
				continuousGrid.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						SelectClipArtActivity.this, R.anim.down_in);
				continuousGrid.setAnimation(animation);
				continuousArrow.setImageResource(R.drawable.memo_arrow_outspread);
			} else {
				Animation animation = AnimationUtils.loadAnimation(
						SelectClipArtActivity.this, R.anim.up_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						continuousGrid.setVisibility(View.GONE);
						continuousContainer.setVisibility(View.GONE);
						continuousArrow.setImageResource(R.drawable.memo_arrow_furl);
					}

				});
				continuousGrid.startAnimation(animation);
			}
			break;
			
		case R.id.shape_arrow:
			if (shapeContainer.getVisibility() == View.GONE) {
				shapeContainer.setVisibility(View.VISIBLE);
				shapeGrid.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						SelectClipArtActivity.this, R.anim.down_in);
				shapeGrid.setAnimation(animation);
				shapeArrow.setImageResource(R.drawable.memo_arrow_outspread);
			} else {
				Animation animation = AnimationUtils.loadAnimation(
						SelectClipArtActivity.this, R.anim.up_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						shapeGrid.setVisibility(View.GONE);
						shapeContainer.setVisibility(View.GONE);
						shapeArrow.setImageResource(R.drawable.memo_arrow_furl);
					}

				});
				shapeGrid.startAnimation(animation);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid's view id picks the result type; each branch sets RESULT_OK and finishes, and
		// an unknown id returns nothing.
		int viewId = parent.getId();
		Intent intent = new Intent();
		switch (viewId) {
		case R.id.grid:
			intent.putExtra("type", 0);
			int stampId = stampIds[position];
			intent.putExtra("res", stampId);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		case R.id.shape_grid:
			intent.putExtra("type", 1);
			// The position itself is returned, not shapeIds[position].
			int shapeId = position;
			intent.putExtra("res", shapeId);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		case R.id.continuous_grid:
			intent.putExtra("type", 2);
			int continuousId = continuousIds[position];
			intent.putExtra("res", continuousId);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Caches a cell's ImageView on its tag so recycled cells skip findViewById.
	 */
	private static class ViewHolder {
		ImageView image;
	}

	private class ClipArtAdapter extends BaseAdapter {

		int type;// 0: stamp; 1: shape; 2: continuous

		public ClipArtAdapter(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			// An unknown type counts as stamps here, but getView sets no image for it.
			return type == 0 ? stampIds.length
					: type == 1 ? shapeIds.length : type == 2 ? continuousIds.length : stampIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position only; onItemClick resolves the resource from the
			// arrays.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when no recycled view is offered; otherwise its holder
			// is read back from the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.clip_art,
						null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.grid_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The image is set on every call because a recycled cell still shows its previous
			// item.
			if (type == 0) {
				holder.image.setImageResource(stampIds[position]);
			} else if (type == 1) {
				holder.image.setImageResource(shapeIds[position]);
			} else if (type == 2) {
				holder.image.setImageResource(continuousIds[position]);
			}
			return convertView;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds instead of finishing, so the selector stays open after rotation and the stamp
		// section is resized to a third of the new height.
		buildLayout();
	}

}
